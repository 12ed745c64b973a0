package com.dalnovio.virtualtour.tourvirtual;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalnovio.datastruct.remote.ScenicSimpleRemoteTwo;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.component.FooterablePullRefreshGridViewTwo;
import com.dalnovio.virtualtour.component.MyGridView;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The virtual-tour screen from the home screen: nearby areas, an area's map, the topics tab. */
@RunWith(RobolectricTestRunner.class)
public class ScenicPositionActivityTest {

	@Before
	public void setUp() {
		TestApp.start();
		// 27 more areas near Beijing, so that from Hangzhou the nearby list has two pages.
		synchronized (StubServer.store()) {
			for (int i = 1; i <= 27; i++) {
				JsonObject scenic = new JsonObject();
				scenic.addProperty("id", 9000 + i);
				scenic.addProperty("sceName", "远方" + i);
				scenic.addProperty("latitude", 40 + i * 0.1);
				scenic.addProperty("longitude", 116.4);
				StubServer.store().table("scenics").add(scenic);
			}
		}
	}

	@After
	public void tearDown() {
		synchronized (StubServer.store()) {
			StubServer.store().table("scenics").removeIf(o -> o.get("id").getAsLong() > 9000);
		}
	}

	/** The nearby tab; the device's GPS finds it there. */
	private ScenicPositionActivity nearbyAt(double latitude, double longitude) {
		ScenicPositionActivity nearby = (ScenicPositionActivity) TestApp.tab(TestApp.fromHome(R.id.button1, TourVirtualIndexActivity.class), "0");
		locate(nearby, latitude, longitude);
		return nearby;
	}

	private static void locate(ScenicPositionActivity nearby, double latitude, double longitude) {
		locate(nearby, LocationManager.GPS_PROVIDER, latitude, longitude);
	}

	private static void locate(ScenicPositionActivity nearby, String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setAccuracy(10);
		shadowOf((LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** 24 areas by distance from the device, more on scrolling to the end; a refresh asks again. */
	@Test
	public void nearbyAreasArePagedByDistance() {
		ScenicPositionActivity nearby = nearbyAt(30.25, 120.14);
		TestApp.idleUntil(() -> grid(nearby).getAdapter() != null && grid(nearby).getCount() == 24);
		assertEquals("西湖", area(nearby, 0).getSceName());
		assertEquals("灵隐寺", area(nearby, 1).getSceName());
		assertEquals(2, MyApp.getScenicPositionRequestPageIndex());

		TestApp.layOut(nearby);
		grid(nearby).setSelection(23);
		TestApp.layOut(nearby);
		TestApp.idleUntil(() -> grid(nearby).getCount() == 30);
		assertEquals("远方27", area(nearby, 29).getSceName());

		View refresh = nearby.findViewById(R.id.buttonRefresh);
		// the user taps again while a load is still running, and the GPS reports once a second
		TestApp.idleUntil(() -> {
			if (refresh.getVisibility() == View.VISIBLE) {
				refresh.performClick();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			locate(nearby, 39.92, 116.40);
			return grid(nearby).getCount() == 24 && "故宫".equals(area(nearby, 0).getSceName());
		});
	}

	/**
	 * A refresh a few seconds after a GPS fix: the ten seconds given to that fix are over, and the refresh still
	 * listens. The network places the device first; the GPS then lists again from the start.
	 */
	@Test
	public void aRefreshAfterAGpsFixListsByTheNetworkThenTheGps() {
		ScenicPositionActivity nearby = nearbyAt(39.92, 116.40);
		TestApp.idleUntil(() -> grid(nearby).getAdapter() != null && !footer(nearby).isIsrefresh());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		shadowOf((LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		nearby.findViewById(R.id.buttonRefresh).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		locate(nearby, LocationManager.NETWORK_PROVIDER, 30.25, 120.14);
		TestApp.idleUntil(() -> "西湖".equals(area(nearby, 0).getSceName()) && !footer(nearby).isIsrefresh());
		locate(nearby, 39.92, 116.40);
		TestApp.idleUntil(() -> "故宫".equals(area(nearby, 0).getSceName()) && !footer(nearby).isIsrefresh());
		assertEquals(24, grid(nearby).getCount());
	}

	/** A pull to refresh with no location source on closes its header. */
	@Test
	public void pullWithoutLocationClosesTheHeader() {
		// among the areas without pictures, so that no finished download closes the header
		ScenicPositionActivity nearby = nearbyAt(42.7, 116.4);
		TestApp.idleUntil(() -> grid(nearby).getAdapter() != null);
		// all shown, so the rest load at once
		TestApp.layOut(nearby);
		TestApp.idleUntil(() -> !footer(nearby).isIsrefresh());
		shadowOf((LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		long now = SystemClock.uptimeMillis();
		// drag down from the top past the header's height and let go, as the grid sees it once it takes the drag from the cells
		grid(nearby).onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		grid(nearby).onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		grid(nearby).onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 600, 0));
		View header = grid(nearby).getView();
		assertEquals("请打开GPS以确定您的位置", ShadowToast.getTextOfLatestToast());
		assertEquals("下拉刷新", TestApp.text(header, R.id.head_tipsTextView));
	}

	/** A tap on an area loads its scene natively and opens its map with the area's extras. */
	@Test
	public void tapOnAnAreaOpensItsMap() {
		ScenicPositionActivity nearby = nearbyAt(30.25, 120.14);
		TestApp.idleUntil(() -> grid(nearby).getAdapter() != null);
		TestApp.layOut(nearby);
		grid(nearby).getChildAt(0).findViewById(R.id.ivshow).performClick();
		// a tab's screen starts others through its tab host, which the application records
		Intent[] started = new Intent[1];
		TestApp.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		Intent map = started[0];
		assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(101L, map.getLongExtra("sceId", 0));
		assertEquals("西湖", map.getStringExtra("name"));
		assertEquals("/pic/scenic/101.png", map.getStringExtra("scePic"));
		assertEquals(-1, map.getIntExtra("initx", 0));
	}

	/** Two areas whose pictures the server lacks: each picture is downloaded once, not in turn for ever. */
	@Test
	public void missingPicturesAreNotAskedForAgainAndAgain() throws Exception {
		synchronized (StubServer.store()) {
			StubServer.store().find("scenics", 9001).addProperty("sceBigPicUrl", "/pic/scenic/9001.png");
			StubServer.store().find("scenics", 9002).addProperty("sceBigPicUrl", "/pic/scenic/9002.png");
		}
		ScenicPositionActivity nearby = nearbyAt(40.15, 116.4);
		TestApp.idleUntil(() -> grid(nearby).getAdapter() != null);
		// the grid is drawn again after each download
		TestApp.idleUntil(() -> {
			TestApp.layOut(nearby);
			return StubServer.fileRequests("/pic/scenic/9001.png") > 0 && StubServer.fileRequests("/pic/scenic/9002.png") > 0;
		});
		for (int i = 0; i < 20; i++) {
			TestApp.layOut(nearby);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// one download each: the length, then five parts
		assertEquals(6, StubServer.fileRequests("/pic/scenic/9001.png"));
		assertEquals(6, StubServer.fileRequests("/pic/scenic/9002.png"));
	}

	private static FooterablePullRefreshGridViewTwo footer(ScenicPositionActivity a) {
		return (FooterablePullRefreshGridViewTwo) a.findViewById(R.id.gv);
	}

	private static MyGridView grid(ScenicPositionActivity a) {
		return footer(a).getGridView();
	}

	private static ScenicSimpleRemoteTwo area(ScenicPositionActivity a, int position) {
		return (ScenicSimpleRemoteTwo) grid(a).getAdapter().getItem(position);
	}
}
