package com.dalnovio.network.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.util.DataPreload;
import com.dalnovio.util.FileUtil;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.db.ScenicMapDownDBHelperSdcard;
import com.dalnovio.virtualtour.more.MoreIndex;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Offline maps: the list of my areas with a map, and one area's download screen. */
@RunWith(RobolectricTestRunner.class)
public class MapdownloadActivityTest {

	static {
		System.loadLibrary("jni");
	}

	/** MoreIndex polls the progress every 500 ms: let the clock run. */
	private static void runUntil(BooleanSupplier condition) {
		TestApp.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	private static ListView mapList(MapdownloadActivity maps) {
		return (ListView) maps.findViewById(R.id.DownloadListView);
	}

	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.scenicname)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** Opens the area's download screen from the offline-map list. */
	private static MoreIndex open(MapdownloadActivity maps, String name) {
		ListView list = mapList(maps);
		int row = rowOf(list, name);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		MoreIndex area = TestApp.launch(MoreIndex.class, TestApp.nextStarted(maps));
		assertEquals(name, ((TextView) area.findViewById(R.id.tvscenicname)).getText().toString());
		return area;
	}

	private static String progress(MoreIndex area) {
		return ((TextView) area.findViewById(R.id.tvprocess)).getText().toString();
	}

	/** From the map to the offline maps, then download, pause and delete each area's map on its own. */
	@Test
	public void areaMapsAreDownloadedPausedAndDeletedEachOnItsOwn() throws IOException {
		TestApp.start();
		// an SD card with room for the map (1 GB free), the map engine started by the home screen,
		// and no maps on the card (it is the machine's own)
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
		TestApp.launch(IndexActivity.class, new Intent());
		FileUtil.deleteFile("/sdcard/gongwan/maps/");
		MainActivity map = TestApp.launch(MainActivity.class, new Intent().putExtra("name", "故宫")
				.putExtra("sceId", 201L).putExtra("initx", -1).putExtra("inity", -1));
		// areas with a map that the area lists recorded in my areas (the SD card's database is the
		// machine's own: the rows are written afresh)
		DataPreload.deleteMapDown(201L, map);
		DataPreload.deleteMapDown(101L, map);
		ScenicMapDownDBHelperSdcard helper = new ScenicMapDownDBHelperSdcard(map);
		DataPreload.insertScenicCityDB(201L, "故宫", "1", 1, 2L, "北京", "/pic/scenic/201.png", "", 0, helper);
		DataPreload.insertScenicCityDB(101L, "西湖", "1", 1, 1L, "杭州", "/pic/scenic/101.png", "", 0, helper);
		map.findViewById(R.id.downBtn).performClick();
		MapdownloadActivity maps = TestApp.launch(MapdownloadActivity.class, TestApp.nextStarted(map));
		MoreIndex area = open(maps, "故宫");
		assertEquals(201L, area.getIntent().getLongExtra("sceId", 0));
		assertTrue(area.getIntent().getIntExtra("mapSize", 0) > 0);
		ImageView cover = (ImageView) area.findViewById(R.id.scenicImageView);
		Drawable placeholder = cover.getDrawable();
		runUntil(() -> cover.getDrawable() != placeholder);

		TextView state = (TextView) area.findViewById(R.id.tvstate);
		View button = area.findViewById(R.id.button1);
		button.performClick();
		assertEquals("正在下载", state.getText().toString());
		button.performClick();
		assertEquals(View.GONE, state.getVisibility());
		// the engine had finished before the pause: its progress is shown
		runUntil(() -> "100%".equals(progress(area)));
		assertEquals("下载完成", state.getText().toString());

		// another area's map is not downloaded yet
		MoreIndex other = open(maps, "西湖");
		assertEquals("0%", progress(other));
		other.findViewById(R.id.button1).performClick();
		runUntil(() -> "100%".equals(progress(other)));

		MoreIndex again = open(maps, "故宫");
		assertEquals("100%", progress(again));
		again.findViewById(R.id.delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
		assertEquals(100, shadowOf(again).getResultCode());
		shadowOf(maps).receiveResult(again.getIntent(), 100, null);
		assertEquals(-1, rowOf(mapList(maps), "故宫"));
		assertEquals(-1, DataPreload.queryScenicCityDB(201L, helper));
		// added to my areas again, its map is to be downloaded afresh
		DataPreload.insertScenicCityDB(201L, "故宫", "1", 1, 2L, "北京", "/pic/scenic/201.png", "", 0, helper);
		helper.close();
		map.findViewById(R.id.downBtn).performClick();
		assertEquals("0%", progress(open(TestApp.launch(MapdownloadActivity.class, TestApp.nextStarted(map)), "故宫")));
	}
}
