/*
 * Robolectric tests for a member's page, opened the way the app does it, through
 * DataPreload.toMemberDetailInformation. The `open` helper gives that call a bare activity as
 * caller and launches whatever intent it starts. The first test checks the profile fields, toggles
 * a follow twice against the stub server's follows table, and checks the screen and extra key that
 * each link uses. The second test expects the page to close for an id no member has.
 */
package com.dalnovio.virtualtour.sns.personal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.microtourhall.MicroTourListforOthersActivity;
import com.dalnovio.virtualtour.sns.follow.AdmireActivity;
import com.dalnovio.virtualtour.sns.messages.ReadMessagesActivity;
import com.dalnovio.virtualtour.tourvirtual.FootPrintActivity;
import com.dalnovio.virtualtour.travelnote.MyTravelActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A member's page, opened by DataPreload.toMemberDetailInformation. */
@RunWith(RobolectricTestRunner.class)
public class TouristInformationActivityfornewuiTest {

	/**
	 * A plain activity stands in as the caller so that the started intent, with its extras, can be
	 * taken and launched.
	 */
	private static TouristInformationActivityfornewui open(long memId) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		DataPreload.toMemberDetailInformation(memId, caller);
		return TestApp.launch(TouristInformationActivityfornewui.class, TestApp.nextStarted(caller));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheMemberFollowsUnfollowsAndLinksOn() {
		TestApp.start();
		Tourist other = TestApp.newMember("游");
		// The signature and city set here are the values expected later on the page.
		DataPreload.updateMember(Map.of("uid", other.getId(), "signature", "爱爬山", "cityName", "苏州"));
		// The member created last acts as the visitor, since the follow is recorded under me's id.
		Tourist me = TestApp.newMember("我");
		TouristInformationActivityfornewui page = open(other.getId());
		// The name field is checked for null as well as for non-empty text, so the wait covers the
		// page before its layout is ready.
		TestApp.idleUntil(() -> page.findViewById(R.id.tv_name) != null && text(page, R.id.tv_name).length() > 0);
		assertEquals(other.getUsername(), text(page, R.id.tv_name));
		assertEquals("爱爬山", text(page, R.id.tv_gengxin));
		assertEquals("苏州", text(page, R.id.tv_place));
		assertEquals("0", text(page, R.id.tv_fans_count));

		// The same button follows and unfollows: the fan count goes from 0 to 1, the label flips,
		// and one row is added to the follows table.
		page.findViewById(R.id.tv_qianbi).performClick();
		TestApp.idleUntil(() -> text(page, R.id.tv_fans_count).equals("1"));
		assertEquals("取消关注", text(page, R.id.tv_qianbi));
		assertEquals(1, follows(me.getId(), other.getId()));
		page.findViewById(R.id.tv_qianbi).performClick();
		TestApp.idleUntil(() -> text(page, R.id.tv_fans_count).equals("0"));
		assertEquals(0, follows(me.getId(), other.getId()));

		// The two arrays are parallel, so link i must open screens[i]. Both the attention and fans
		// links open AdmireActivity.
		int[] links = { R.id.iv_sendmsg, R.id.ll_attention, R.id.ll_fans, R.id.ll_jingqu, R.id.ll_dalnovio, R.id.ll_youji };
		Class<?>[] screens = { ReadMessagesActivity.class, AdmireActivity.class, AdmireActivity.class,
				FootPrintActivity.class, MicroTourListforOthersActivity.class, MyTravelActivity.class };
		for (int i = 0; i < links.length; i++) {
			page.findViewById(links[i]).performClick();
			Intent next = TestApp.nextStarted(page);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The member id travels under "sendfrom" for the message link (i = 0), "userID" for
			// link 4, and "uid" for the others. The default of 0 makes a missing extra fail.
			assertEquals(other.getId(), next.getLongExtra(i == 0 ? "sendfrom" : i == 4 ? "userID" : "uid", 0));
		}
	}

	@Test
	public void anUnknownMemberClosesThePage() {
		TestApp.start();
		TestApp.login();
		// No member was created with id 99999, so the page finds nothing and finishes.
		TouristInformationActivityfornewui page = open(99999L);
		TestApp.idleUntil(page::isFinishing);
	}

	/**
	 * Counts rows in the stub server's follows table where uid is the follower and memId is the
	 * member followed. The count is taken while holding the store's lock.
	 */
	private static long follows(long uid, long memId) {
		synchronized (StubServer.store()) {
			return StubServer.store().table("follows").stream()
					.filter(o -> o.get("uid").getAsLong() == uid && o.get("memId").getAsLong() == memId).count();
		}
	}
}
