package com.dalnovio.virtualtour.scenic;

import static com.dalnovio.virtualtour.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.ScenicSimpleRemoteThreee;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.component.FooterablePullRefreshGridViewTwo;
import com.dalnovio.virtualtour.db.ScenicMapDownDBHelperSdcard;
import com.dalnovio.virtualtour.db.ScenicSearchDBHelperSdcard;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.tourvirtual.FootPrintActivity;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;
import com.dalnovio.virtualtour.tourvirtual.TourVirtualIndexActivity;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Cities, an area grid, my areas, the search, the full list, an area's page and footprints. */
@RunWith(RobolectricTestRunner.class)
public class ScenicBrowseTest {

	private static final File SEARCH_DB = new File(ScenicSearchDBHelperSdcard.DATABASE_PATH);

	static {
		// as IndexActivity loads the engine at the program's start
		System.loadLibrary("jni");
	}

	@Before
	public void setUp() {
		TestApp.start();
	}

	@After
	public void tearDown() {
		for (long sceId : new long[] { 101, 102, 201 }) {
			DataPreload.deleteMapDown(sceId, RuntimeEnvironment.getApplication());
		}
		synchronized (StubServer.store()) {
			StubServer.store().table("scenics").removeIf(o -> o.get("id").getAsLong() == 9101 || o.get("id").getAsLong() == 9102);
			StubServer.store().table("attractions").removeIf(o -> o.get("id").getAsLong() == 9102);
			StubServer.store().table("cities").removeIf(o -> o.get("id").getAsLong() == 9103);
		}
	}

	private static TourVirtualIndexActivity tourTabs() {
		return TestApp.fromHome(R.id.button1, TourVirtualIndexActivity.class);
	}

	/** What a tab's screen started (a tab's screen starts others through its host; the application records them). */
	private static Intent started() {
		Intent[] next = new Intent[1];
		TestApp.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The cities with their area counts; a city opens its areas, each recorded in the local database. */
	@Test
	public void cityOpensItsAreasAndRecordsThem() {
		AllCityList cities = (AllCityList) TestApp.tab(tourTabs(), "1");
		ListView list = (ListView) cities.findViewById(R.id.ScenicListView);
		TestApp.idleUntil(() -> list.getAdapter() != null);
		// row 0 is the pull-to-refresh header
		View hangzhou = list.getAdapter().getView(1, null, list);
		assertEquals("杭州", text(hangzhou, R.id.ItemTitle));
		assertEquals("2个景区", text(hangzhou, R.id.sceNumberTextView));
		list.performItemClick(hangzhou, 1, 0);
		Intent open = started();
		assertEquals(1L, open.getLongExtra("cityId", 0));
		ScenicGridActivity grid = TestApp.launch(ScenicGridActivity.class, open);
		GridView areas = (GridView) grid.findViewById(R.id.gv);
		TestApp.idleUntil(() -> areas.getAdapter() != null);
		assertEquals(2, areas.getAdapter().getCount());
		assertEquals("杭州", text(grid.getWindow().getDecorView(), R.id.tvtitle));
		ScenicMapDownDBHelperSdcard helper = new ScenicMapDownDBHelperSdcard(grid);
		assertNotEquals(-1, DataPreload.queryScenicCityDB(101, helper));
		assertNotEquals(-1, DataPreload.queryScenicCityDB(102, helper));
		helper.close();
	}

	/** Pulling the city list down asks the server again, so a city added since the list was shown appears. */
	@Test
	public void pullToRefreshShowsANewCity() {
		AllCityList cities = (AllCityList) TestApp.tab(tourTabs(), "1");
		ListView list = (ListView) cities.findViewById(R.id.ScenicListView);
		TestApp.idleUntil(() -> list.getAdapter() != null);
		int before = list.getAdapter().getCount();
		JsonObject city = new JsonObject();
		city.addProperty("id", 9103);
		city.addProperty("cityName", "苏州");
		synchronized (StubServer.store()) {
			StubServer.store().table("cities").add(city);
		}
		// drag down from the top of the list, past the header's height, and let go
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 240, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 240, 600, 0));
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("正在刷新...", text(header, R.id.head_tipsTextView));
		TestApp.idleUntil(() -> "下拉刷新".equals(text(header, R.id.head_tipsTextView)));
		assertEquals(before + 1, list.getAdapter().getCount());
		assertEquals("苏州", text(list.getAdapter().getView(before, null, list), R.id.ItemTitle));
	}

	/** My areas come from the local database; a missing picture address is fetched and kept. */
	@Test
	public void myAreasFetchAMissingPicture() {
		ScenicMapDownDBHelperSdcard helper = new ScenicMapDownDBHelperSdcard(RuntimeEnvironment.getApplication());
		DataPreload.insertScenicCityDB(201, "故宫", "1", 1, 2, "北京", "", "", 0, helper);
		helper.close();
		MyScenicGridActivity mine = (MyScenicGridActivity) TestApp.tab(tourTabs(), "2");
		GridView grid = ((FooterablePullRefreshGridViewTwo) mine.findViewById(R.id.gv)).getGridView();
		TestApp.idleUntil(() -> grid.getAdapter() != null);
		TestApp.layOut(mine);
		TestApp.idleUntil(() -> "/pic/scenic/201.png".equals(DataPreload.queryAllTwoPage(mine, 24, 0).stream()
				.filter(row -> (Long) row.get("id") == 201).findFirst().get().get("sceUrl")));
	}

	/** The search database is downloaded, a typed name lists the areas with their cities, no match says so. */
	@Test
	public void searchListsMatchingAreasFromTheDownloadedDatabase() {
		SEARCH_DB.delete();
		AllCityList cities = (AllCityList) TestApp.tab(tourTabs(), "1");
		cities.findViewById(R.id.buttonreSearch).performClick();
		SearchScenicGridActivity search = TestApp.launch(SearchScenicGridActivity.class, started());
		// the database is whole once the download has ended and its dialog is gone
		TestApp.idleUntil(() -> SEARCH_DB.length() == 12288 && !search.processDialog.isShowing());
		TestApp.idleUntil(() -> new File(DataPreload.getFilePathSdcard("versionForScenic")).exists());
		((EditText) search.findViewById(R.id.search_edittext)).setText("湖");
		search.findViewById(R.id.search_go).performClick();
		GridView grid = (GridView) search.findViewById(R.id.gv);
		TestApp.idleUntil(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("西湖", text(row, R.id.textview1));
		assertEquals("杭州", text(row, R.id.textViewCity));

		((EditText) search.findViewById(R.id.search_edittext)).setText("没有这个景区");
		search.findViewById(R.id.search_go).performClick();
		TestApp.idleUntil(() -> "没有查询到数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The full list (long press on the home "virtual tour"), filtered by the typed text, mapped areas marked. */
	@Test
	public void allAreasAreFilteredAndMappedOnesMarked() {
		AllScenicList all = allAreas();
		((EditText) all.findViewById(R.id.search_edittext)).setText("湖");
		all.findViewById(R.id.search_go).performClick();
		ListView list = (ListView) all.findViewById(R.id.ScenicListView);
		assertEquals(1, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ItemTitle);
		assertEquals("西湖", title.getText().toString());
		assertEquals(all.getResources().getColor(R.color.bg_light_blue_two), title.getCurrentTextColor());
	}

	private static AllScenicList allAreas() {
		IndexActivity home = TestApp.launch(IndexActivity.class, new Intent().putExtra("isCityVersionUpgrade", true));
		home.findViewById(R.id.button1).performLongClick();
		Intent open = TestApp.nextStarted(home);
		assertTrue(open.getBooleanExtra("isCityVersionUpgrade", false));
		ScenicActivity scenic = TestApp.launch(ScenicActivity.class, open);
		// the list tab is added once the screen's task has read the extras
		TestApp.idleUntil(() -> shadowOf(scenic.getTabHost()).getSpecByTag("景区列表") != null);
		AllScenicList all = (AllScenicList) TestApp.tab(scenic, "景区列表");
		ListView list = (ListView) all.findViewById(R.id.ScenicListView);
		TestApp.idleUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		return all;
	}

	/** An area's page (long press in the full list): introduction, comments, attractions, write a comment. */
	@Test
	public void areaPageShowsIntroductionCommentsAndAttractions() {
		TestApp.comment(TestApp.login(), 101L, 5, "湖光山色");
		TestApp.start();

		AllScenicList all = allAreas();
		ListView list = (ListView) all.findViewById(R.id.ScenicListView);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Intent open = started();
		assertEquals(101L, open.getLongExtra("sceid", 0));
		SceIndex page = TestApp.launch(SceIndex.class, open);
		TextView intro = (TextView) page.findViewById(R.id.scenicintro);
		TestApp.idleUntil(() -> intro.getText().toString().contains("西湖三面环山"));
		assertEquals("西湖", text(page.getWindow().getDecorView(), R.id.tvtitle));

		page.findViewById(R.id.label_2).performClick();
		ListView comments = (ListView) page.findViewById(R.id.comment_list);
		TestApp.idleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 0);
		boolean shown = false;
		for (int i = 0; i < comments.getAdapter().getCount(); i++) {
			shown |= "湖光山色".equals(text(comments.getAdapter().getView(i, null, comments), R.id.text1));
		}
		assertTrue(shown);

		page.findViewById(R.id.label_3).performClick();
		ListView attractions = (ListView) page.findViewById(R.id.AttractionListView);
		assertEquals(2, attractions.getAdapter().getCount());
		View row = attractions.getAdapter().getView(0, null, attractions);
		attractions.performItemClick(row, 0, 0);
		Intent attraction = shadowOf(page).getNextStartedActivity();
		assertEquals(AttractionCommentActivity.class.getName(), attraction.getComponent().getClassName());

		page.findViewById(R.id.comment_write).performClick();
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(LoginActivity_Two.class.getName(), login.getComponent().getClassName());
		assertEquals("EditActivity_Comment", login.getStringExtra("toPage"));
	}

	/** The first tap on an attraction's map icon, while the engine still makes the area's map, opens the map at the attraction. */
	@Test
	public void attractionMapIconOpensTheMapAtTheAttraction() {
		// an area of its own, so that no other test has made its map in this process
		JsonObject area = new JsonObject();
		area.addProperty("id", 9102);
		area.addProperty("sceName", "雷峰塔");
		JsonObject attraction = new JsonObject();
		attraction.addProperty("id", 9102);
		attraction.addProperty("sceId", 9102);
		attraction.addProperty("attName", "雷峰夕照");
		attraction.addProperty("attX", 150);
		attraction.addProperty("attY", 400);
		synchronized (StubServer.store()) {
			StubServer.store().table("scenics").add(area);
			StubServer.store().table("attractions").add(attraction);
		}
		// the engine has not made this area's map yet
		assertNotEquals(0, jni.ReadConfigInfoByID("9102"));
		SceIndex page = TestApp.launch(SceIndex.class, new Intent().putExtra("sceid", 9102L).putExtra("sceName", "雷峰塔"));
		ListView attractions = (ListView) page.findViewById(R.id.AttractionListView);
		TestApp.idleUntil(() -> attractions.getAdapter() != null);
		page.findViewById(R.id.label_3).performClick();
		attractions.getAdapter().getView(0, null, attractions).findViewById(R.id.imageView2).performClick();
		Intent map = TestApp.nextStarted(page);
		assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(150, map.getIntExtra("initx", -1));
		assertEquals(400, map.getIntExtra("inity", -1));
	}

	/** A member's footprints, the areas where the member posted; an area without a list picture has it fetched. */
	@Test
	public void footprintsListTheAreasAMemberVisited() {
		JsonObject bare = new JsonObject();
		bare.addProperty("id", 9101);
		bare.addProperty("sceName", "无图景区");
		bare.addProperty("imgUrl", "/pic/scenic/102.png");
		synchronized (StubServer.store()) {
			StubServer.store().table("scenics").add(bare);
		}
		Tourist member = TestApp.newMember("足迹");
		TestApp.post(member, "到此一游", 101, "");
		TestApp.post(member, "没有图片", 9101, "");
		FootPrintActivity footprints = TestApp.launch(FootPrintActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FootPrintActivity.class).putExtra("uid", member.getId()));
		GridView grid = ((FooterablePullRefreshGridViewTwo) footprints.findViewById(R.id.gv)).getGridView();
		TestApp.idleUntil(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		// the newest first: the area without a list picture, whose row fetches it
		assertEquals("无图景区", text(grid.getAdapter().getView(0, null, grid), R.id.textview1));
		TestApp.idleUntil(() -> "/pic/scenic/102.png".equals(((ScenicSimpleRemoteThreee) grid.getAdapter().getItem(0)).getSceBigPicUrl()));
	}
}
