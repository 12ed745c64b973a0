package com.dalnovio.virtualtour.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.stub.server.StubServer;
import com.dalnovio.virtualtour.TestApp;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The broadcast alert opens the list of the servlet's titles and texts. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

	@Before
	public void setUp() {
		TestApp.start();
	}

	@Test
	public void alertOpensTheBroadcasts() {
		BCAlarmAlert alert = TestApp.launch(BCAlarmAlert.class, new Intent());
		// The alert's positive button starts the list screen; its intent is taken from the shadow
		// without idling.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BroadCactRealtime list = TestApp.launch(BroadCactRealtime.class, shadowOf(alert).getNextStartedActivity());
		ListView lv = list.getListView();
		TestApp.idleUntil(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		// A row is a LinearLayout with the title as child 0 and the text as child 1, and the text
		// stays GONE until the row is clicked.
		LinearLayout row = (LinearLayout) lv.getAdapter().getView(1, null, lv);
		TextView title = (TextView) row.getChildAt(0);
		TextView text = (TextView) row.getChildAt(1);
		assertEquals("游船提示", title.getText().toString());
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		assertEquals(View.GONE, text.getVisibility());
		lv.performItemClick(row, 1, 1);
		// getView is asked again with the old row as convertView, to read the row's state after
		// the click.
		row = (LinearLayout) lv.getAdapter().getView(1, row, lv);
		assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
		assertTrue(((TextView) row.getChildAt(1)).getText().toString().startsWith("西湖游船"));
	}

	/** No broadcasts: a note and the screen closes. */
	@Test
	public void noBroadcastsClosesTheList() {
		// The table is shared, so its rows are copied and it is emptied under the store's lock,
		// then refilled in finally, whatever the outcome.
		List<JsonObject> kept;
		synchronized (StubServer.store()) {
			kept = new ArrayList<>(StubServer.store().table("broadcasts"));
			StubServer.store().table("broadcasts").clear();
		}
		try {
			BroadCactRealtime list = TestApp.launch(BroadCactRealtime.class, new Intent());
			// The screen finishes itself once its load finds nothing to show.
			TestApp.idleUntil(list::isFinishing);
			assertEquals("暂无广播信息", ShadowToast.getTextOfLatestToast());
		} finally {
			synchronized (StubServer.store()) {
				StubServer.store().table("broadcasts").addAll(kept);
			}
		}
	}
}
