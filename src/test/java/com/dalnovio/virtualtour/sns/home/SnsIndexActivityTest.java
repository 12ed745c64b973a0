/*
 * Opens the SNS home from the personal screen's name tap as the logged-in member. It checks the
 * name and signature header, then taps each of the six grid tiles in turn and matches the started
 * intent against the expected screen and a memid of 1. It ends by opening the personal-data tile's
 * page and checking that it shows the member and stays open.
 */
package com.dalnovio.virtualtour.sns.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnovio.virtualtour.EditActivity_FeedBack;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.microtourhall.hall.activity.HallIndexActivity;
import com.dalnovio.virtualtour.personal.PersonalActivity;
import com.dalnovio.virtualtour.sns.follow.AdmireIndexActivity;
import com.dalnovio.virtualtour.sns.microtour.MicroTourPersonalListActivity;
import com.dalnovio.virtualtour.sns.personal.TouristInformationActivityfornewui;
import com.dalnovio.virtualtour.sns.tourlog.TourLogListActivity_Personal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SNS home, opened from my page (a tap on my name). */
@RunWith(RobolectricTestRunner.class)
public class SnsIndexActivityTest {

	@Test
	public void showsMeAndTheSixTilesOpenTheirScreens() {
		TestApp.start();
		TestApp.login();
		PersonalActivity personal = TestApp.launch(PersonalActivity.class, new Intent());
		personal.findViewById(R.id.tv_name).performClick();
		SnsIndexActivity home = TestApp.launch(SnsIndexActivity.class, TestApp.nextStarted(personal));
		// These are the logged-in member's name and signature.
		assertEquals("旅行小编", ((TextView) home.findViewById(R.id.touristname)).getText().toString());
		assertEquals("带你看遍好风景", ((TextView) home.findViewById(R.id.signatureTV)).getText().toString());
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// The grid's tiles appear only after the adapter fills, so a fixed index would fail before
		// this wait.
		TestApp.idleUntil(() -> grid.getChildCount() == 6);
		// The order follows the grid positions, from tile 0 to tile 5.
		Class<?>[] screens = { MicroTourPersonalListActivity.class, TourLogListActivity_Personal.class,
				AdmireIndexActivity.class, HallIndexActivity.class, TouristInformationActivityfornewui.class,
				EditActivity_FeedBack.class };
		for (int i = 0; i < 6; i++) {
			grid.getChildAt(i).performClick();
			Intent next = TestApp.nextStarted(home);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Each tile passes the logged-in member's id, which is 1 here, as memid.
			assertEquals(1L, next.getLongExtra("memid", 0));
		}
		// The "personal data" tile's page shows me and stays open.
		grid.getChildAt(4).performClick();
		TouristInformationActivityfornewui page = TestApp.launch(TouristInformationActivityfornewui.class,
				TestApp.nextStarted(home));
		TestApp.idleUntil(() -> page.findViewById(R.id.tv_name) != null
				&& ((TextView) page.findViewById(R.id.tv_name)).getText().toString().equals("旅行小编"));
		assertFalse(page.isFinishing());
	}
}
