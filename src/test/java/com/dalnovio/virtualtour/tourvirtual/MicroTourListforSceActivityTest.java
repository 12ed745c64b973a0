/*
 * Robolectric test of the per-area post list, which is launched with an sceID extra. Of two posts,
 * only the one tied to area 201 may show, and a click on its row must start the detail screen
 * carrying that post.
 */
package com.dalnovio.virtualtour.tourvirtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivity;
import com.dalnovio.virtualtour.microtourhall.MicroTourListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MicroTourListforSceActivityTest {

	/** An area's posts only, as the area map opens them; a row opens the post, the pull-to-refresh header above them nothing. */
	@Test
	public void listsOneAreasPostsAndOpensThem() {
		TestApp.start();
		// The extra 201 argument ties this post to area 201. The second post gets none, so it is
		// the one the list must leave out.
		TestApp.post(TestApp.login(), "in the palace", 201, "");
		TestApp.post(TestApp.login(), "elsewhere");
		MicroTourListforSceActivity area = TestApp.launch(MicroTourListforSceActivity.class, new Intent().putExtra("sceID", 201L));
		ListView list = (ListView) area.findViewById(R.id.mListViewxml);
		// The list fills asynchronously, so the main looper is idled until the adapter exists and
		// holds a row. Asserting sooner would see an empty list.
		TestApp.idleUntil(() -> list.getAdapter() != null && MicroTourListActivityTest.rows(area).getCount() > 0);
		BaseAdapter rows = MicroTourListActivityTest.rows(area);
		assertEquals(1, rows.getCount());
		assertEquals("in the palace", MicroTourListActivityTest.text(rows, 0, R.id.tv_content));
		// List position 0 is the pull-to-refresh header, so clicking it must neither show the
		// progress dialog nor start an activity.
		list.performItemClick(null, 0, 0);
		assertFalse(area.processDialog.isShowing());
		assertNull(shadowOf(area).getNextStartedActivity());
		// Positions in the ListView run one ahead of the adapter rows because of the header.
		// Position 1 is therefore the post checked at row 0.
		list.performItemClick(null, 1, 1);
		Intent detail = TestApp.nextStarted(area);
		assertEquals(CheckInDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("wtype", 0));
		assertEquals(201, ((MicroTour) detail.getSerializableExtra("microTour")).getSceId());
	}
}
