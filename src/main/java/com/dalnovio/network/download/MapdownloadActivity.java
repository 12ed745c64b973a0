/*
 * Lists the scenic areas from the local database that have a map and opens MoreIndex for the one
 * tapped, passing its name, id and map size. When MoreIndex reports a deletion, the list is read
 * again from the database.
 */
package com.dalnovio.network.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalnovio.util.DataPreload;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.more.MoreIndex;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 离线地图下载界面：我的景区中有地图的景区，点一个打开 MoreIndex 下载、暂停或删除它的地图。
 * 下载进度由原生引擎通过 jnisetprogress.setprogress 写入 progress，MoreIndex 每 500 毫秒读取一次。
 */
public class MapdownloadActivity extends Activity {

	/** 当前地图下载进度，0..100 */
	public static int progress = 0;

	private static final int REQUEST_MORE_INDEX = 1;
	/** MoreIndex 删除了景区的地图 */
	private static final int RESULT_DELETE = 100;
	/**
	 * Only the 100 most recently updated scenic rows are read, and mapHave is filtered afterwards,
	 * so the list can hold fewer entries and older scenics with maps are not shown.
	 */
	private static final int MAP_COUNT = 100;

	private ListView listView;
	private ArrayList<HashMap<String, String>> mapList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadmanager);
		listView = (ListView) findViewById(R.id.DownloadListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mapList directly, which works because loadMapList always
				// replaces mapList and the adapter together.
				HashMap<String, String> map = mapList.get(position);
				// queryAll turned the Long id into a decimal string, so it parses back without
				// loss; the native size lookup receives it narrowed to int.
				long sceId = Long.parseLong(map.get("id"));
				Intent intent = new Intent(MapdownloadActivity.this, MoreIndex.class);
				intent.putExtra("sceName", map.get("ItemTitle"));
				intent.putExtra("sceId", sceId);
				intent.putExtra("mapSize", jni.GetSceneMapSizeByID((int) sceId));
				startActivityForResult(intent, REQUEST_MORE_INDEX);
			}
		});
		loadMapList();
	}

	/**
	 * 从我的景区中取出有地图的景区。
	 */
	private void loadMapList() {
		mapList = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> map : DataPreload.queryAll(this, MAP_COUNT)) {
			// Only the exact string "1" counts; a null or any other value leaves the scenic out.
			if ("1".equals(map.get("mapHave"))) {
				mapList.add(map);
			}
		}
		listView.setAdapter(new SimpleAdapter(this, mapList, R.layout.mapdownloaditem,
				new String[] { "ItemTitle" }, new int[] { R.id.scenicname }));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including the user backing out, keeps the current list.
		if (requestCode == REQUEST_MORE_INDEX && resultCode == RESULT_DELETE) {
			loadMapList();
		}
	}
}
