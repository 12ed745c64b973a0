/*
 * These Robolectric tests drive the micro-tour list screens against the stub server. Each test
 * seeds posts through TestApp and opens a screen, either directly or from the home screen's
 * button. It then waits with TestApp.idleUntil until the list's wrapped adapter has rows. Only
 * then does it check row text, the title, the started intents or a drawn map. The public static
 * helpers reach past the ListView's header wrapper to the screen's own BaseAdapter and build rows
 * on demand. The current tourist lives in MyApp and is shared across screens, so several tests
 * call setTourist(null) to look at a screen as a guest.
 */
package com.dalnovio.virtualtour.microtourhall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;
import com.dalnovio.stub.server.StubServer;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hall, someone's posts, and a post's place on a map. */
@RunWith(RobolectricTestRunner.class)
public class MicroTourListActivityTest {

	/**
	 * Returns the last row of the stub store's microtours table, which is the post appended most
	 * recently. Holding the store's lock keeps size() and get() reading the same list. On an empty
	 * table get(-1) throws, so call it only after at least one post exists.
	 */
	public static JsonObject newest() {
		synchronized (StubServer.store()) {
			List<JsonObject> posts = StubServer.store().table("microtours");
			return posts.get(posts.size() - 1);
		}
	}

	/**
	 * The list carries header views, so getAdapter returns a HeaderViewListAdapter. Unwrapping it
	 * gives the screen's own adapter, where position 0 is the first post rather than a header.
	 */
	public static BaseAdapter rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.mListViewxml);
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds a fresh row with no convertView and a throwaway ListView as parent. This lets a row
	 * be read or clicked even when it is off screen or the list was never laid out.
	 */
	public static View row(BaseAdapter rows, int position) {
		return rows.getView(position, null, new ListView(RuntimeEnvironment.getApplication()));
	}

	public static String text(BaseAdapter rows, int position, int id) {
		return TestApp.text(row(rows, position), id);
	}

	/** The hall as the home screen's button opens it (the home screen loads the map engine). */
	private static MicroTourListActivity hallFromHome() {
		// Waits for at least one row, because the first page arrives asynchronously after the
		// screen opens.
		MicroTourListActivity hall = TestApp.fromHome(R.id.button3, MicroTourListActivity.class);
		TestApp.idleUntil(() -> rows(hall).getCount() > 0);
		return hall;
	}

	/**
	 * Clicking the title opens a popup menu. The given row id is then clicked inside the popup
	 * window Robolectric recorded last, so the title must be clicked first.
	 */
	private static void menu(MicroTourListActivity hall, int row) {
		hall.findViewById(R.id.tvtitle).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
	}

	/**
	 * Switching lists completes asynchronously, so the new title text marks the point where the
	 * rows belong to the chosen list.
	 */
	private static void titled(MicroTourListActivity hall, String title) {
		TestApp.idleUntil(() -> title.equals(TestApp.text(hall.getWindow().getDecorView(), R.id.tvtitle)));
	}

	/** Everyone's posts, newest first, 12 a page, the next page on scrolling. */
	@Test
	public void hallPagesEveryonesPostsNewestFirst() {
		TestApp.start();
		Tourist me = TestApp.login();
		// Thirteen posts fill one page of 12 and leave exactly one post for the second page.
		for (int i = 1; i <= 13; i++) {
			TestApp.post(me, "hall " + i);
		}
		// Clearing the tourist makes the hall load as a guest sees it.
		MyApp.setTourist(null);
		MicroTourListActivity hall = hallFromHome();
		BaseAdapter rows = rows(hall);
		assertEquals(12, rows.getCount());
		// Newest first means the last post, "hall 13", is row 0.
		assertEquals("hall 13", text(rows, 0, R.id.tv_content));
		ListView list = (ListView) hall.findViewById(R.id.mListViewxml);
		// With firstVisible 0 and visible count equal to total count, the last item counts as
		// visible. The screen answers by loading the next page, as the wait below expects.
		hall.onScroll(list, 0, list.getCount(), list.getCount());
		TestApp.idleUntil(() -> rows.getCount() > 12);
		// Row index 12 is the thirteenth row, and it holds the oldest post.
		assertEquals("hall 1", text(rows, 12, R.id.tv_content));
	}

	/** The title menu switches to my posts (login first) and to followed members' posts. */
	@Test
	public void titleMenuSwitchesToMyAndFollowedPosts() {
		TestApp.start();
		Tourist friend = TestApp.newMember("walker");
		TestApp.post(friend, "friend's");
		Tourist me = TestApp.login();
		TestApp.post(me, "mine");
		// Makes me follow the friend; the followed-posts list below depends on this.
		DataPreload.changeAdmire(me.getId(), friend.getId());
		// As a guest, the my-posts choice cannot load directly and must go through login.
		MyApp.setTourist(null);
		MicroTourListActivity hall = TestApp.launch(MicroTourListActivity.class, new Intent());
		BaseAdapter rows = rows(hall);
		TestApp.idleUntil(() -> rows.getCount() > 0);
		menu(hall, R.id.row3);
		Intent login = TestApp.nextStarted(hall);
		assertEquals(LoginActivity_Two.class.getName(), login.getComponent().getClassName());
		// The toPage extra names this screen, so login comes back here instead of going elsewhere.
		assertEquals("MicroTourListActivity", login.getStringExtra("toPage"));
		TestApp.login();
		// Logs in, then hands the hall a RESULT_OK for the login intent it started, which makes it
		// load my posts.
		shadowOf(hall).receiveResult(login, Activity.RESULT_OK, new Intent());
		titled(hall, "我的微游");
		assertEquals("mine", text(rows, 0, R.id.tv_content));
		menu(hall, R.id.row2);
		titled(hall, "好友动态");
		// Only the friend's post appears, not mine, so this list holds followed members' posts
		// only.
		assertEquals(1, rows.getCount());
		assertEquals("friend's", text(rows, 0, R.id.tv_content));
	}

	/** A menu choice while the list loads is refused: the list that loads keeps its title. */
	@Test
	public void menuChoiceWhileLoadingKeepsTheLoadingList() {
		TestApp.start();
		TestApp.post(TestApp.login(), "in the hall");
		MicroTourListActivity hall = TestApp.launch(MicroTourListActivity.class, new Intent());
		View button = hall.findViewById(R.id.bt_func);
		// bt_func is visible only between loads, as this wait relies on, so waiting for it means
		// the first load has finished.
		TestApp.idleUntil(() -> rows(hall).getCount() > 0 && button.getVisibility() == View.VISIBLE);
		// Clicking the button starts a reload, and the menu choice that follows arrives while that
		// reload runs.
		button.performClick();
		menu(hall, R.id.row3);
		TestApp.idleUntil(() -> button.getVisibility() == View.VISIBLE);
		// The title is still the hall's, so the refused choice did not switch lists.
		assertEquals("微游大厅", TestApp.text(hall.getWindow().getDecorView(), R.id.tvtitle));
	}

	/** The list scrolls while a refresh, from the button or a pull, reloads it. */
	@Test
	public void listScrollsWhileARefreshReloadsIt() {
		TestApp.start();
		Tourist me = TestApp.newMember("scroller");
		// Eleven posts stay under one page of 12, so each reload should end with exactly 11 rows,
		// not more or fewer.
		for (int i = 1; i <= 11; i++) {
			TestApp.post(me, "mine " + i);
		}
		MicroTourListActivity mine = TestApp.launch(MicroTourListActivity.class, new Intent().putExtra("type", 1));
		BaseAdapter rows = rows(mine);
		ListView list = (ListView) mine.findViewById(R.id.mListViewxml);
		View button = mine.findViewById(R.id.bt_func);
		// The first pass reloads with the button; the second uses a pull gesture.
		for (boolean pull : new boolean[] {false, true}) {
			TestApp.idleUntil(() -> rows.getCount() == 11 && button.getVisibility() == View.VISIBLE);
			// Laying the screen out gives the views real sizes, so touch events and scrolling
			// reach the list.
			TestApp.layOut(mine);
			if (pull) {
				// Dragging down from y 10 to y 700 at the top of the list is the pull that starts
				// a refresh.
				list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
				list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, 700, 0));
				list.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 100, 700, 0));
			} else {
				button.performClick();
			}
			// Scrolling 400 px while the reload runs is the case under test; the waits after it
			// check that the list ends with all 11 rows and the button back.
			list.scrollListBy(400);
		}
		TestApp.idleUntil(() -> rows.getCount() == 11 && button.getVisibility() == View.VISIBLE);
	}

	/** A member's posts only, as the member's page opens them; a guest's tap asks for login first. */
	@Test
	public void othersListShowsOneMembersPostsAndOpensThem() {
		TestApp.start();
		Tourist walker = TestApp.newMember("walker");
		TestApp.post(walker, "his 1");
		TestApp.post(walker, "his 2");
		TestApp.post(TestApp.login(), "other");
		// The first pass views as a guest. The second uses the tourist that the login on the line
		// above stored in MyApp.
		for (Tourist viewer : new Tourist[] {null, MyApp.getTourist()}) {
			MyApp.setTourist(viewer);
			MicroTourListforOthersActivity others = TestApp.launch(MicroTourListforOthersActivity.class,
					new Intent().putExtra("userID", walker.getId()));
			BaseAdapter rows = rows(others);
			TestApp.idleUntil(() -> rows.getCount() == 2);
			// Newest first: "his 2" was posted after "his 1".
			assertEquals("his 2", text(rows, 0, R.id.tv_content));
			((ListView) others.findViewById(R.id.mListViewxml)).performItemClick(null, 2, 2);
			// The click above used ListView position 2, which counts one header row and lands on
			// the adapter's second post, "his 1". A guest is sent to login carrying the post; a
			// member goes to its detail.
			Intent next = TestApp.nextStarted(others);
			assertEquals((viewer == null ? LoginActivity_Two.class : CheckInDetailActivity.class).getName(),
					next.getComponent().getClassName());
			assertEquals("his 1", ((MicroTour) next.getSerializableExtra("microTour")).getMtContent());
		}
	}

	/** With a scene the area map at the post; without, its city as the place and GMapActivity or GoogleMapActivity with the pin at the post. */
	@Test
	public void postsPlaceOpensTheAreaMapOrAMapWithThePin() {
		TestApp.start();
		// This post gets the extra arguments, so its place opens the area map, unlike the plain
		// post added later.
		TestApp.post(TestApp.login(), "at the lake", 101, "");
		MicroTourListActivity hall = hallFromHome();
		row(rows(hall), 0).findViewById(R.id.tv_scene).performClick();
		Intent area = TestApp.nextStarted(hall);
		assertEquals(MainActivity.class.getName(), area.getComponent().getClassName());
		assertEquals("at the lake", ((MicroTour) area.getSerializableExtra("microTour")).getMtContent());
		// initx and inity default to -1 here, so values of 0 or more mean the screen passed a
		// position on the area map.
		assertTrue(area.getIntExtra("initx", -1) >= 0 && area.getIntExtra("inity", -1) >= 0);

		// The plain post is now the newest, so row 0 below is this one.
		TestApp.post(MyApp.getTourist(), "roadside");
		for (boolean google : new boolean[] {false, true}) {
			// The MyApp flag chooses which map screen the place label starts, and the launch below
			// uses the matching class.
			MyApp.setExistGoogleMap(google);
			hall = hallFromHome();
			// the place label: the city of the nearest area
			assertEquals("杭州", text(rows(hall), 0, R.id.tv_scene));
			row(rows(hall), 0).findViewById(R.id.tv_scene).performClick();
			Intent intent = TestApp.nextStarted(hall);
			Activity map = google ? TestApp.launch(GoogleMapActivity.class, intent) : TestApp.launch(GMapActivity.class, intent);
			// centred on the post: the pin's head is just above the centre
			View mapView = map.findViewById(R.id.mapview);
			// Draws the map view into a bitmap so the colour 16 px above its centre can be read.
			Bitmap shot = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
			mapView.draw(new Canvas(shot));
			assertEquals(0xFFE53935, shot.getPixel(mapView.getWidth() / 2, mapView.getHeight() / 2 - 16));
		}
		// The flag is static application state, so it is reset for the tests that run afterwards.
		MyApp.setExistGoogleMap(false);
	}
}
