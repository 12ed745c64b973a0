/*
 * Tests the follow features: follow and fan lists reached through AdmireActivity, nickname search,
 * reuse of search rows on scroll, the follow area's paged feed and the nearby list. Members are
 * made with TestApp.newMember and linked with DataPreload.changeAdmire before any screen opens.
 * Screens are chained by launching each next activity from the intent the previous one started.
 * names() and icon() read only rows that are attached to the list, so the lists are checked as
 * they appear on screen.
 */
package com.dalnovio.virtualtour.sns.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.sns.home.SnsIndexActivity;
import com.dalnovio.virtualtour.sns.personal.TouristInformationActivityfornewui;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Follow lists, member search, the admire feed in the follow area, nearby members. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

	@Before
	public void setUp() {
		TestApp.start();
	}

	/** The nicknames the screen's list shows. */
	static List<String> names(Activity a, int listId) {
		// Only attached children are read, so rows scrolled out of view are not counted.
		ListView list = (ListView) a.findViewById(listId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.usernameText)).getText().toString());
		}
		return names;
	}

	/** Taps the list's first row; the member page it opens. */
	static String tapFirst(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = TestApp.nextStarted(a);
		assertEquals(TouristInformationActivityfornewui.class.getName(), next.getComponent().getClassName());
		// Returns the opened member's id as the String extra the member page receives.
		return next.getStringExtra("curLookforTouristID");
	}

	/** AdmireActivity type 0 and 1, as my page sends it. */
	@Test
	public void followListsFilterByNicknameAndOpenTheMember() {
		Tourist first = TestApp.newMember("甲");
		Tourist second = TestApp.newMember("乙");
		Tourist me = TestApp.newMember("我");
		DataPreload.changeAdmire(me.getId(), first.getId());
		DataPreload.changeAdmire(me.getId(), second.getId());
		// me follows first and then second, and second follows me back, so me's fan list should
		// hold second alone.
		DataPreload.changeAdmire(second.getId(), me.getId());

		AdmireActivity admire = TestApp.launch(AdmireActivity.class, new Intent().putExtra("type", 0).putExtra("uid", me.getId()));
		Activity follows = TestApp.launch(AdmireListActivity.class, TestApp.nextStarted(admire));
		// The follow list shows second before first, the reverse of the order in which they were
		// followed.
		TestApp.idleUntil(() -> names(follows, R.id.mListViewxml).equals(List.of(second.getUsername(), first.getUsername())));
		((TextView) follows.findViewById(R.id.search_edittext)).setText(first.getUsername());
		follows.findViewById(R.id.search_go).performClick();
		// The nickname filter narrows the list to the one matching member.
		TestApp.idleUntil(() -> names(follows, R.id.mListViewxml).equals(List.of(first.getUsername())));
		assertEquals("" + first.getId(), tapFirst(follows, R.id.mListViewxml));

		admire = TestApp.launch(AdmireActivity.class, new Intent().putExtra("type", 1).putExtra("uid", me.getId()));
		Activity fans = TestApp.launch(AdmiredByOthersListActivity.class, TestApp.nextStarted(admire));
		TestApp.idleUntil(() -> names(fans, R.id.mListViewxml).equals(List.of(second.getUsername())));
	}

	/** A member's page → fans → a fan's page → back: the member's 关注 opens the member's list, not mine. */
	@Test
	public void aMemberPageOpensThatMembersLists() {
		Tourist followed = TestApp.newMember("丙");
		Tourist member = TestApp.newMember("甲");
		Tourist fan = TestApp.newMember("乙");
		DataPreload.changeAdmire(member.getId(), followed.getId());
		DataPreload.changeAdmire(fan.getId(), member.getId());
		TestApp.newMember("我");
		// A bare Activity serves as the caller, so toMemberDetailInformation's started intent can
		// be read from it.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		DataPreload.toMemberDetailInformation(member.getId(), caller);
		Activity page = TestApp.launch(TouristInformationActivityfornewui.class, TestApp.nextStarted(caller));
		TestApp.idleUntil(() -> TestApp.text(page.getWindow().getDecorView(), R.id.tv_name).equals(member.getUsername()));
		page.findViewById(R.id.ll_fans).performClick();
		// The fans tap goes through AdmireActivity, which in turn starts the fan list.
		Activity fans = TestApp.launch(AdmiredByOthersListActivity.class, TestApp.nextStarted(TestApp.launch(AdmireActivity.class, TestApp.nextStarted(page))));
		TestApp.idleUntil(() -> names(fans, R.id.mListViewxml).equals(List.of(fan.getUsername())));
		ListView list = (ListView) fans.findViewById(R.id.mListViewxml);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity fanPage = TestApp.launch(TouristInformationActivityfornewui.class, TestApp.nextStarted(fans));
		TestApp.idleUntil(() -> TestApp.text(fanPage.getWindow().getDecorView(), R.id.tv_name).equals(fan.getUsername()));

		// Tapping follows on the first page after a fan's page has opened checks that the page
		// still uses the member it was opened for.
		page.findViewById(R.id.ll_attention).performClick();
		Activity follows = TestApp.launch(AdmireListActivity.class, TestApp.nextStarted(TestApp.launch(AdmireActivity.class, TestApp.nextStarted(page))));
		TestApp.idleUntil(() -> names(follows, R.id.mListViewxml).equals(List.of(followed.getUsername())));
	}

	/** MemberListActivity, as my page opens it. */
	@Test
	public void memberSearchFindsByNicknameAndSaysWhenNoneMatch() {
		Tourist found = TestApp.newMember("寻");
		TestApp.newMember("我");
		MemberListActivity search = TestApp.launch(MemberListActivity.class, new Intent());
		TextView text = (TextView) search.findViewById(R.id.search_edittext);
		// An empty query is refused with a toast before any search runs.
		search.findViewById(R.id.search_go).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		text.setText(found.getUsername());
		search.findViewById(R.id.search_go).performClick();
		TestApp.idleUntil(() -> names(search, R.id.mListViewxml).equals(List.of(found.getUsername())));
		assertEquals("" + found.getId(), tapFirst(search, R.id.mListViewxml));
		text.setText("没有这个人");
		search.findViewById(R.id.search_go).performClick();
		// A name with no match ends in the str_query_no toast rather than an empty list alone.
		TestApp.idleUntil(() -> search.getString(R.string.str_query_no).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Rows scrolled out of MemberListActivity's list and reused for members without a picture show no avatar. */
	@Test
	public void memberSearchRowsReusedOnScrollKeepNoOtherAvatar() {
		for (int i = 0; i < 20; i++) {
			Tourist member = TestApp.newMember("滚");
			// 19 of the 20 members get an empty memPic, and only the last one keeps its picture.
			if (i < 19) {
				TestApp.member(member.getId()).addProperty("memPic", "");
			}
		}
		MemberListActivity search = TestApp.launch(MemberListActivity.class, new Intent());
		((TextView) search.findViewById(R.id.search_edittext)).setText("滚");
		search.findViewById(R.id.search_go).performClick();
		ListView list = (ListView) search.findViewById(R.id.mListViewxml);
		TestApp.idleUntil(() -> list.getChildCount() > 0 && icon(list, 0).getDrawable() != null
				&& shadowOf(icon(list, 0).getDrawable()).getCreatedFromResId() != R.drawable.attrcomment_girl);
		// Scrolling by one list height forces rows to be recycled for members that have no
		// picture.
		list.scrollListBy(list.getHeight());
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each recycled row must have no drawable at all, with nothing left over from the
			// row's previous member.
			assertNull(icon(list, i).getDrawable());
		}
	}

	static ImageView icon(ListView list, int row) {
		return (ImageView) list.getChildAt(row).findViewById(R.id.icon);
	}

	/**
	 * The follow area's tabs; its feed pages on with "more" (a tap on the loading row meanwhile
	 * opens nothing) and a tap opens that very post.
	 */
	@Test
	public void admireFeedPagesOnAndATapOpensThatPost() {
		Tourist followed = TestApp.newMember("友");
		for (int i = 0; i < 20; i++) {
			// Twenty posts fill exactly one page of 20, so "more" is needed to reach any further
			// post.
			TestApp.post(followed, "微游" + i);
		}
		Tourist me = TestApp.newMember("我");
		DataPreload.changeAdmire(me.getId(), followed.getId());
		Intent intent = new Intent().putExtra("TAG", SnsIndexActivity.TAG).putExtra("memid", me.getId());
		AdmireIndexActivity area = TestApp.launch(AdmireIndexActivity.class, intent);
		area.findViewById(R.id.radio_button2).performClick();
		assertEquals(AdmireIndexActivity.TAB_FANS, area.getTabHost().getCurrentTabTag());
		assertTrue(TestApp.tab(area, AdmireIndexActivity.TAB_FANS) instanceof AdmiredByOthersListActivity);
		assertTrue(TestApp.tab(area, AdmireIndexActivity.TAB_ADMIRE) instanceof AdmireListActivity);

		AdmireMsgListActivity feed = (AdmireMsgListActivity) TestApp.tab(area, AdmireIndexActivity.TAB_MSG);
		TestApp.idleUntil(() -> feed.getListAdapter() != null && feed.getListAdapter().getCount() == 20);
		List<MicroTour> posts = DataPreload.getMicroTourAL(me.getId(), 20);
		// next is the first post of the page after posts.get(19), fetched by passing that post's
		// id to the paging call.
		MicroTour next = DataPreload.getMicroTourAL(3, 0L, 20, posts.get(19).getId()).get(0);
		// Remembered so a later check can show that tapping the loading row opened no new dialog.
		Dialog loaded = ShadowDialog.getLatestDialog();
		// more, while the network is down, adds nothing and can be tapped again
		ConnectivityManager connectivity = (ConnectivityManager) feed.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Clearing the active network makes the "more" request fail, and the original info is
		// restored below.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		feed.findViewById(R.id.more).performClick();
		// After the failure the loading row hides and the "more" button is back, ready to be
		// tapped again.
		TestApp.idleUntil(() -> feed.layloading.getVisibility() == View.GONE && feed.button.getVisibility() == View.VISIBLE);
		assertEquals(20, feed.getListAdapter().getCount());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		synchronized (StubServer.store()) { // the server answers the next page once the loading row was tapped
			feed.findViewById(R.id.more).performClick();
			TestApp.idleUntil(() -> feed.layloading.getVisibility() == View.VISIBLE);
			// Position 20 is one past the 20 loaded posts, which is where the loading row sits
			// while the request is held up.
			feed.getListView().performItemClick(feed.layloading, 20, 0);
		}
		// Leaving the synchronized block lets the server answer, and the next page is appended.
		TestApp.idleUntil(() -> feed.getListAdapter().getCount() > 20);
		assertSame(loaded, ShadowDialog.getLatestDialog()); // the loading row looked no post up
		// Position 20 now holds the first post of the second page.
		feed.getListView().performItemClick(null, 20, 0);
		assertEquals(next.getId(), ((MicroTour) TestApp.nextStarted(feed).getSerializableExtra("microTour")).getId());
		// Position 19 still holds the last post of the first page, so the appended page did not
		// shift the rows above it.
		feed.getListView().performItemClick(null, 19, 0);
		assertEquals(posts.get(19).getId(), ((MicroTour) TestApp.nextStarted(feed).getSerializableExtra("microTour")).getId());
	}

	/** MemberPositionActivity, as the home screen's "nearby" button opens it. */
	@Test
	public void nearbyListsMembersNearTheDevice() {
		Tourist near = TestApp.newMember("近");
		// Stores the near member's position at 30.26, 120.15.
		DataPreload.getMemberPosition(near.getId(), 30.26, 120.15);
		TestApp.newMember("我");
		MemberPositionActivity nearby = TestApp.launch(MemberPositionActivity.class, new Intent());
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The device is placed 0.0001 degrees from the member in both latitude and longitude.
		here.setLatitude(30.2601);
		here.setLongitude(120.1501);
		shadowOf((LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// The list fills only after the simulated fix reaches the activity.
		TestApp.idleUntil(() -> names(nearby, R.id.lv).size() > 0);
		assertEquals(near.getUsername(), names(nearby, R.id.lv).get(0));
		assertEquals("" + near.getId(), tapFirst(nearby, R.id.lv));
	}
}
