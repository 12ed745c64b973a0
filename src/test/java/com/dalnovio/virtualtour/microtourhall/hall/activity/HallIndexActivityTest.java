/*
 * A single test covers the SNS hall list. It seeds a post, opens HallIndexActivity with the extras
 * the SNS index passes, and waits until rows arrive. It then checks that the first row shows the
 * post and that clicking that row starts the detail screen with the post attached.
 */
package com.dalnovio.virtualtour.microtourhall.hall.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivity;
import com.dalnovio.virtualtour.sns.home.SnsIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HallIndexActivityTest {

	/** As SnsIndexActivity's hall tile opens it, once its first page is in. */
	private static ListView open(Tourist me) {
		Intent intent = new Intent().putExtra("TAG", SnsIndexActivity.TAG).putExtra("memid", me.getId());
		ListView list = (ListView) TestApp.launch(HallIndexActivity.class, intent).findViewById(R.id.searchList);
		// Waits until the adapter reports more than one row; the first page loads asynchronously.
		TestApp.idleUntil(() -> list.getAdapter().getCount() > 1);
		return list;
	}

	/** The server's posts, newest first; a row opens the post. */
	@Test
	public void pagesTheServersPostsAndOpensOne() {
		TestApp.start();
		Tourist me = TestApp.login();
		TestApp.post(me, "sns hall");
		ListView list = open(me);
		assertEquals("sns hall", TestApp.text(list.getAdapter().getView(0, null, list), R.id.durationTextNormal));
		// Position 0 maps straight to the first post here, as the detail intent below confirms.
		list.performItemClick(null, 0, 0);
		// The list's context is the activity that started the detail screen.
		Intent detail = TestApp.nextStarted((HallIndexActivity) list.getContext());
		assertEquals(CheckInDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("sns hall", ((MicroTour) detail.getSerializableExtra("microTour")).getMtContent());
	}
}
