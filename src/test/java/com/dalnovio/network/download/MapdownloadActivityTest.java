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
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.db.ScenicMapDownDBHelperSdcard;
import com.dalnovio.virtualtour.more.MoreIndex;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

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

	/** From the map to the offline maps, then download, pause and delete an area's map. */
	@Test
	public void areaMapIsDownloadedPausedAndDeleted() {
		TestApp.start();
		// an SD card with room for the map (1 GB free)
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
		MainActivity map = TestApp.launch(MainActivity.class, new Intent().putExtra("name", "故宫")
				.putExtra("sceId", 201L).putExtra("initx", -1).putExtra("inity", -1));
		// an area with a map that the area lists recorded in my areas (the SD card's database is the
		// machine's own: the row is written afresh)
		DataPreload.deleteMapDown(201L, map);
		ScenicMapDownDBHelperSdcard helper = new ScenicMapDownDBHelperSdcard(map);
		DataPreload.insertScenicCityDB(201L, "故宫", "1", 1, 2L, "北京", "/pic/scenic/201.png", "", 0, helper);
		map.findViewById(R.id.downBtn).performClick();
		MapdownloadActivity maps = TestApp.launch(MapdownloadActivity.class, TestApp.nextStarted(map));
		ListView list = mapList(maps);
		int row = rowOf(list, "故宫");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		Intent intent = TestApp.nextStarted(maps);
		assertEquals(201L, intent.getLongExtra("sceId", 0));
		assertTrue(intent.getIntExtra("mapSize", 0) > 0);

		MoreIndex area = TestApp.launch(MoreIndex.class, intent);
		assertEquals("故宫", ((TextView) area.findViewById(R.id.tvscenicname)).getText().toString());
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
		runUntil(() -> "100%".equals(((TextView) area.findViewById(R.id.tvprocess)).getText().toString()));
		assertEquals("下载完成", state.getText().toString());

		area.findViewById(R.id.delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(area.isFinishing());
		assertEquals(100, shadowOf(area).getResultCode());
		shadowOf(maps).receiveResult(intent, 100, null);
		assertEquals(-1, rowOf(mapList(maps), "故宫"));
		assertEquals(-1, DataPreload.queryScenicCityDB(201L, helper));
		helper.close();
	}
}
