/*
 * Robolectric tests for the tour-log lists (a member's logs and an area's logs) and for a tour
 * log's page. The native library is loaded once in a static block, and each test starts from
 * TestApp.start(). `rowText` reads a row through the adapter, and `tourLogIntent` builds the same
 * "tourLogRemote" extra that the lists put on their started intents. Rows added to the stub
 * server's tourlogs and favorites tables are changed under the store's lock. The area test removes
 * its extra row in finally, so later tests still find two logs for area 101.
 */
package com.dalnovio.virtualtour.sns.tourlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.TourLogRemote;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.MD5Code;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.sns.comment.EditActivity_Comment;
import com.dalnovio.virtualtour.sns.home.SnsIndexActivity;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;
import com.google.gson.JsonObject;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Tour-log lists and a tour log's page. */
@RunWith(RobolectricTestRunner.class)
public class TourLogTest {

	static {
		// as IndexActivity loads the engine at the program's start
		System.loadLibrary("jni");
	}

	@Before
	public void setUp() {
		TestApp.start();
	}

	/**
	 * getView with a null convertView inflates a new row, so the text comes from the adapter's
	 * data whether or not that row is on screen.
	 */
	private static String rowText(ListView list, int position, int id) {
		ListAdapter adapter = list.getAdapter();
		return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
	}

	static Intent tourLogIntent(long id) {
		// DataPreload fetches the log by id; only its TourLogRemote part goes into the extra.
		return new Intent().putExtra("tourLogRemote", DataPreload.getTourLogById(id).getTourLogRemote());
	}

	/** My tour logs from the SNS home; a tap opens the tour log's page. */
	@Test
	public void myTourLogsListTitlesAndOpenOne() {
		// The logged-in member here is the one whose two logs, and the name "旅行小编", are expected
		// below.
		Tourist me = TestApp.login();
		Intent intent = new Intent().putExtra("TAG", SnsIndexActivity.TAG).putExtra("memid", me.getId());
		TourLogListActivity_Personal screen = TestApp.launch(TourLogListActivity_Personal.class, intent);
		ListView list = screen.getListView();
		TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("故宫半日", rowText(list, 0, R.id.text));
		assertEquals("西湖一日", rowText(list, 1, R.id.text));
		assertEquals("旅行小编", ((TextView) screen.findViewById(R.id.usernameTV)).getText().toString());
		// Position 1 is the log titled "西湖一日", whose id is 1. The row view can be null because
		// only the position is used to pick the log.
		list.performItemClick(null, 1, 0);
		Intent next = TestApp.nextStarted(screen);
		assertEquals(TourLogInformationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1L, ((TourLogRemote) next.getSerializableExtra("tourLogRemote")).getId());
	}

	/** Another member's tour logs carry that member's name in the title. */
	@Test
	public void aMembersTourLogsAreTitledWithTheirName() {
		TestApp.newMember("visitor");
		// Member 1 is not the visitor, so the title carries that member's name followed by the
		// suffix seen below.
		Intent intent = new Intent().putExtra("memid", 1L);
		TourLogListActivity_Personal screen = TestApp.launch(TourLogListActivity_Personal.class, intent);
		TestApp.idleUntil(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 2);
		assertEquals("旅行小编的游记", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
	}

	/** An area's tour logs from the area map's button; refresh shows a new one; a tap opens it. */
	@Test
	public void areaTourLogsRefreshAndOpen() {
		// Scene 101 is loaded into the native engine and made the current map before MainActivity
		// is launched.
		jni.DrAPIMgrGetSceneConfigInfo(101L);
		jni.DrResetCurrentMap("101");
		MainActivity map = TestApp.launch(MainActivity.class, new Intent().putExtra("name", "西湖").putExtra("sceId", 101L));
		map.findViewById(R.id.youji).performClick();
		Intent intent = shadowOf(map).getNextStartedActivity();
		TourLogListActivity_Scenic screen = TestApp.launch(TourLogListActivity_Scenic.class, intent);
		ListView list = (ListView) screen.findViewById(R.id.mListViewxml);
		TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Before the refresh, row 1 of the area's list is "西湖一日".
		assertEquals("西湖一日", rowText(list, 1, R.id.searchStr));
		JsonObject added = new JsonObject();
		added.addProperty("id", 9001);
		added.addProperty("memId", 1);
		added.addProperty("sceId", 101);
		added.addProperty("tlTitle", "雷峰塔的黄昏时分");
		synchronized (StubServer.store()) {
			// The log is added straight into the stub server's table, so only a fresh request can
			// bring it into the list.
			StubServer.store().table("tourlogs").add(added);
		}
		try {
			screen.findViewById(R.id.bt_func).performClick();
			// The refresh button reloads the list, which grows from 2 to 3 rows.
			TestApp.idleUntil(() -> list.getAdapter().getCount() == 3);
			// The new log takes position 1 and pushes "西湖一日" to position 2, which is why the tap
			// below uses 2 and expects id 1.
			assertEquals("雷峰塔的黄昏时分", rowText(list, 1, R.id.searchStr));
			list.performItemClick(null, 2, 0);
			Intent next = TestApp.nextStarted(screen);
			assertEquals(1L, ((TourLogRemote) next.getSerializableExtra("tourLogRemote")).getId());
		} finally {
			synchronized (StubServer.store()) {
				StubServer.store().table("tourlogs").remove(added);
			}
		}
	}

	/** Leaving the area's list while a tapped tour log loads leaves no progress dialog on return. */
	@Test
	public void leavingWhileATourLogLoadsLeavesNoDialog() {
		// A controller is used instead of TestApp.launch so the test can pause and resume the
		// screen itself. The area id travels under "sceID" here, not "sceId".
		ActivityController<TourLogListActivity_Scenic> controller = Robolectric.buildActivity(TourLogListActivity_Scenic.class,
				new Intent().putExtra("sceID", 101L)).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.mListViewxml);
		TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 0);
		// The screen is paused after the tap and before the log's request has run.
		controller.pause();
		CountDownLatch requested = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks in the order they were queued, so this countDown runs only
		// after the request queued by the tap.
		AsyncTask.SERIAL_EXECUTOR.execute(requested::countDown); // runs after the tapped log's request
		TestApp.idleUntil(() -> requested.getCount() == 0);
		// The task's result is delivered while the screen is still paused.
		shadowOf(Looper.getMainLooper()).idle(); // its result
		controller.resume();
		// Dialog id 0 must not come back when the screen resumes after the load ended.
		assertNull(shadowOf(controller.get()).getDialogById(0)); // its progress dialog
	}

	/** An area without tour logs shows an empty list, not a network error. */
	@Test
	public void areaWithoutTourLogsStaysOpen() {
		TourLogListActivity_Scenic screen = TestApp.launch(TourLogListActivity_Scenic.class, new Intent().putExtra("sceID", 102L));
		ListView list = (ListView) screen.findViewById(R.id.mListViewxml);
		TestApp.idleUntil(() -> list.getAdapter() != null);
		// Area 102 has no logs, yet the adapter holds one row, and the screen stays open.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(!screen.isFinishing());
	}

	/** Author, title, date, views and body of my own log; write a comment, its comments, save as favourite. */
	@Test
	public void tourLogPageShowsItAndLeadsOn() {
		Tourist me = TestApp.login();
		TourLogInformationActivity page = TestApp.launch(TourLogInformationActivity.class, tourLogIntent(1));
		assertEquals("旅行小编", ((TextView) page.findViewById(R.id.usernameTV)).getText().toString());
		assertEquals("西湖一日", ((TextView) page.findViewById(R.id.TL_TitleTV)).getText().toString());
		assertEquals("2012-05-01 09:30:00", ((TextView) page.findViewById(R.id.TL_DatetimeTV)).getText().toString());
		assertEquals("浏览12次", ((TextView) page.findViewById(R.id.TL_ViewTV)).getText().toString());
		// The body is loaded into the WebView with loadDataWithBaseURL, and the last data passed
		// must contain "断桥".
		assertTrue(shadowOf((WebView) page.findViewById(R.id.WV_ContentWV)).getLastLoadDataWithBaseURL().data.contains("断桥"));
		// my own log's page leaves my password, which the password change checks, as it is
		assertEquals(new MD5Code().getMD5ofStr("editor2012"), me.getPassword());

		page.findViewById(R.id.comment_write).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(EditActivity_Comment.class.getName(), next.getComponent().getClassName());
		// The comment editor is told which screen it came from through the TAG extra.
		assertEquals(TourLogInformationActivity.TAG, next.getStringExtra("TAG"));
		page.findViewById(R.id.tv_comments).performClick();
		next = shadowOf(page).getNextStartedActivity();
		assertEquals(TourLogCommentListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1L, ((TourLogRemote) next.getSerializableExtra("tourLogRemote")).getId());

		synchronized (StubServer.store()) {
			// The table is emptied so that row 0 below is the one this click adds.
			StubServer.store().table("favorites").clear();
		}
		page.findViewById(R.id.favorite_number).performClick();
		TestApp.idleUntil(() -> page.getString(R.string.favorite_save_success).equals(ShadowToast.getTextOfLatestToast()));
		JsonObject favorite = StubServer.store().table("favorites").get(0);
		// Rel_Id holds the log id and Mem_Id holds the member id, both as strings.
		assertEquals("1", favorite.get("Rel_Id").getAsString());
		assertEquals("" + me.getId(), favorite.get("Mem_Id").getAsString());
		// the same favourite again is refused by the servlet
		page.findViewById(R.id.favorite_number).performClick();
		TestApp.idleUntil(() -> page.getString(R.string.favorite_save_same).equals(ShadowToast.getTextOfLatestToast()));
		// A second save of the same log shows the "same" toast and adds no row.
		assertEquals(1, StubServer.store().table("favorites").size());
	}

	/** Without a login, writing a comment or saving a favourite goes to the login screen, which returns to the job. */
	@Test
	public void writingACommentLogsInFirst() {
		// Only TestApp.start() has run, so no member is logged in when the page opens.
		TourLogInformationActivity page = TestApp.launch(TourLogInformationActivity.class, tourLogIntent(2));
		assertEquals("故宫半日", ((TextView) page.findViewById(R.id.TL_TitleTV)).getText().toString());
		page.findViewById(R.id.comment_write).performClick();
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(LoginActivity_Two.class.getName(), login.getComponent().getClassName());
		assertEquals("TourLogInformationActivity", login.getStringExtra("toPage"));
		TestApp.login();
		// Logging in and then returning RESULT_OK makes the page continue with the comment it was
		// asked for, for log 2.
		shadowOf(page).receiveResult(login, android.app.Activity.RESULT_OK, new Intent());
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(EditActivity_Comment.class.getName(), next.getComponent().getClassName());
		assertEquals(2L, ((TourLogRemote) next.getSerializableExtra("tourLogRemote")).getId());

		// Clearing the tourist logs out again, so the favourite click also goes to the login
		// screen.
		MyApp.setTourist(null);
		page.findViewById(R.id.favorite_number).performClick();
		login = shadowOf(page).getNextStartedActivity();
		assertEquals("TourLogInformationActivity", login.getStringExtra("toPage"));
		// The member created here is the one the favourite is saved for, as Mem_Id shows.
		Tourist me = TestApp.newMember("fav");
		shadowOf(page).receiveResult(login, android.app.Activity.RESULT_OK, new Intent());
		TestApp.idleUntil(() -> page.getString(R.string.favorite_save_success).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (StubServer.store()) {
			// The table is not cleared in this test, so the newest favourite is read from the last
			// row, under the store's lock.
			JsonObject favorite = StubServer.store().table("favorites").get(StubServer.store().table("favorites").size() - 1);
			assertEquals("2", favorite.get("Rel_Id").getAsString());
			assertEquals("" + me.getId(), favorite.get("Mem_Id").getAsString());
		}
	}
}
