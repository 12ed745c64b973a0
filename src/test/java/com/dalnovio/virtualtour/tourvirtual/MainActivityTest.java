package com.dalnovio.virtualtour.tourvirtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.microtourhall.EditActivity_CheckIn;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.scenic.AttractionCommentActivity;
import com.dalnovio.virtualtour.scenic.FacilitiescommentActivity;
import com.dalnovio.virtualtour.scenic.ScenicGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The area map: tags, tracks and a micro-tour post's place. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static {
		// as IndexActivity loads the engine at the program's start
		System.loadLibrary("jni");
	}

	@Before
	public void setUp() {
		TestApp.start();
	}

	/** What the area lists do before they start the map: the scene through the engine. */
	private static void loadScene(long sceId) {
		MyApp.setIsDatcreated(false);
		jni.DrAPIMgrGetSceneConfigInfo(sceId);
		assertTrue(MyApp.getIsDatcreated());
		jni.DrResetCurrentMap("" + sceId);
	}

	/** A city's areas (ScenicGridActivity, as AllCityList opens it): a tap on the area opens its map. */
	private static MainActivity openFromList(String name) {
		ScenicGridActivity grid = TestApp.launch(ScenicGridActivity.class,
				new Intent().putExtra("cityId", 1L).putExtra("cityName", "杭州"));
		GridView areas = (GridView) grid.findViewById(R.id.gv);
		TestApp.idleUntil(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 1);
		for (int i = 0; i < areas.getAdapter().getCount(); i++) {
			View item = areas.getAdapter().getView(i, null, areas);
			if (name.equals(((TextView) item.findViewById(R.id.textview1)).getText().toString())) {
				item.findViewById(R.id.ivshow).performClick();
			}
		}
		MainActivity map = TestApp.launch(MainActivity.class, TestApp.nextStarted(grid));
		TestApp.idleUntil(() -> MainActivity.microtourtag != null);
		return map;
	}

	/** The map as the screen draws it, once the engine's tiles and facility tags are in. */
	private static Bitmap draw(MainActivity map) {
		View zoomView = map.findViewById(R.id.zoomView);
		Bitmap bitmap = Bitmap.createBitmap(zoomView.getWidth(), zoomView.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 3; i++) {
			zoomView.draw(new Canvas(bitmap));
			shadowOf(Looper.getMainLooper()).idle();
		}
		return bitmap;
	}

	private static boolean hasColour(Bitmap bitmap, int rgb) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int pixel : pixels) {
			if ((pixel & 0xffffff) == rgb) {
				return true;
			}
		}
		return false;
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The area's map with its tags; a tap on an attraction opens it, on a facility its page. */
	@Test
	public void areaMapOpensTagsAndFacilities() {
		MainActivity map = openFromList("西湖");
		assertEquals("西湖", ((TextView) map.findViewById(R.id.tvtitle)).getText().toString());
		// the area's two attractions from the server
		assertEquals(2, MainActivity.attrList.size());
		// the tea-house icon (type 2) drawn on the engine's tiles
		assertTrue(hasColour(draw(map), 0x8D6E63));
		View zoomView = map.findViewById(R.id.zoomView);

		// 断桥残雪 lies at (320, 180) of the deepest of the engine's three layers: (80, 45) on the first
		tap(zoomView, 80, 45);
		Intent attraction = TestApp.nextStarted(map);
		assertEquals(AttractionCommentActivity.class.getName(), attraction.getComponent().getClassName());
		assertEquals(1001L, attraction.getLongExtra("attractionID", 0));

		// the engine puts facility 2 (type 2) at (819, 614) of the deepest layer; its icon stands above it
		tap(zoomView, 819 / 4, 614 / 4 - MainActivity.FACILITY_SIZE / 2);
		TextView name = (TextView) map.findViewById(R.id.textViewfacname);
		TestApp.idleUntil(() -> name.getText().length() > 0);
		assertEquals("湖畔茶室", name.getText().toString());
		assertEquals(View.VISIBLE, map.findViewById(R.id.rlfacility).getVisibility());
		map.findViewById(R.id.facviewbutton).performClick();
		Intent facility = TestApp.nextStarted(map);
		assertEquals(FacilitiescommentActivity.class.getName(), facility.getComponent().getClassName());
		assertEquals(2, facility.getIntExtra("facid", 0));
		assertEquals("湖畔茶室", facility.getStringExtra("facname"));
	}

	/** The scene's recorded tracks from the engine; the chosen one is drawn on the map. */
	@Test
	public void recordedTrackIsDrawnOnTheMap() {
		MainActivity map = openFromList("灵隐寺");
		jni.DrAPIMgrBeginTrack(6102);
		jni.DrAPIMgrRecordTrackPoint(30.2405, 120.1017);
		// far enough on the engine's world map for the end icon to leave the start icon seen
		jni.DrAPIMgrRecordTrackPoint(30.24, 130.0);
		jni.DrAPIMgrEndTrack();

		map.findViewById(R.id.recordLocus).performClick();
		Intent intent = TestApp.nextStarted(map);
		assertEquals(102L, intent.getLongExtra("sceID", 0));
		RecordLocuActivity tracks = TestApp.launch(RecordLocuActivity.class, intent);
		ListView list = (ListView) tracks.findViewById(R.id.locus_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("录制路线1", ((TextView) row.findViewById(R.id.text)).getText().toString());

		list.performItemClick(row, 0, 0);
		assertTrue(tracks.isFinishing());
		assertEquals(10, shadowOf(tracks).getResultCode());
		assertEquals(2, MainActivity.locusPositionlist.size());
		shadowOf(map).receiveResult(intent, 10, null);
		// the track's start icon
		assertTrue(hasColour(draw(map), 0x43A047));
	}

	/** From a micro-tour post the map opens at the post's place with the post shown. */
	@Test
	public void microTourPostOpensAtItsPlace() {
		MicroTour post = DataPreload.getMicroTourAL(1, 101L, 12, 0L).get(0);
		loadScene(101L);
		double[] pixels = jni.DrMapEngineGooglePixToMyPix(post.getLongitude().doubleValue(),
				post.getLatitude().doubleValue());
		// the intent MicroTourListforSceActivity sends
		Intent intent = new Intent().putExtra("name", post.getSceName()).putExtra("sceId", 101L)
				.putExtra("initx", (int) pixels[0]).putExtra("inity", (int) pixels[1]).putExtra("from", 1)
				.putExtra("microTour", post).putExtra("TAG", "MicroTourListforSceActivity");
		MainActivity map = TestApp.launch(MainActivity.class, intent);
		TestApp.idleUntil(() -> map.findViewById(R.id.rlmicrotour).getVisibility() == View.VISIBLE);
		assertEquals(post.getMemName() + "：" + post.getMtContent(),
				((TextView) map.findViewById(R.id.microtourTV)).getText().toString());
		// the post's icon (girl: memSex 0) is on screen at the deepest layer
		assertTrue(hasColour(draw(map), 0xD81B60));
	}

	/** The check-in pen asks a visitor to log in first, with the map as the page to go on to. */
	@Test
	public void checkInFromTheMapNeedsLogin() {
		loadScene(101L);
		Intent intent = new Intent().putExtra("name", "西湖").putExtra("sceId", 101L).putExtra("initx", -1)
				.putExtra("inity", -1);
		MainActivity map = TestApp.launch(MainActivity.class, intent);
		map.findViewById(R.id.title_text_write).performClick();
		Intent login = TestApp.nextStarted(map);
		assertEquals(LoginActivity_Two.class.getName(), login.getComponent().getClassName());
		assertEquals("MainActivity", login.getStringExtra("toPage"));
		assertEquals(101L, login.getLongExtra("sceId", 0));

		TestApp.login();
		map.findViewById(R.id.title_text_write).performClick();
		assertEquals(EditActivity_CheckIn.class.getName(), TestApp.nextStarted(map).getComponent().getClassName());
	}
}
