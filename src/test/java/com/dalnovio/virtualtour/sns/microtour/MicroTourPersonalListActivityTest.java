/*
 * Robolectric tests for a member's own post list and for the picture chooser. The first test seeds
 * 13 posts and checks that the list shows 12 of them. It then drives the list's scroll listener to
 * load the rest, and follows a row tap and the pen icon to the intents they start. The second test
 * writes a PNG, finds its path among the chooser's grid items, and taps that cell to check the
 * returned result. The `picture` helper writes the image files that both tests read.
 */
package com.dalnovio.virtualtour.sns.microtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivity;
import com.dalnovio.virtualtour.microtourhall.EditActivity_CheckIn;
import com.dalnovio.virtualtour.sns.home.SnsIndexActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My posts (the SNS home's first tile), and picking a picture from the card. */
@RunWith(RobolectricTestRunner.class)
public class MicroTourPersonalListActivityTest {

	@Test
	public void myPostsPageOnOpenAndThePenOpensTheEditor() throws IOException {
		TestApp.start();
		Tourist me = TestApp.newMember("我");
		// Thirteen posts is one more than the 12 rows the first page shows, so the scroll-driven
		// load has exactly one row left to add.
		for (int i = 0; i < 13; i++) {
			TestApp.post(me, "我的微游" + i);
		}
		// My avatar is on the card already, so the header and the rows show it without a download.
		picture(new File(DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/", DataPreload.getMem_Pic_url(me, 64), 1)));
		Intent intent = new Intent().putExtra("TAG", SnsIndexActivity.TAG).putExtra("memid", me.getId());
		MicroTourPersonalListActivity posts = TestApp.launch(MicroTourPersonalListActivity.class, intent);
		ListView list = (ListView) posts.findViewById(R.id.mymicrotourlist);
		// Footer views are left out of the count, so a loading footer does not pass as a post row.
		TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 12);
		assertEquals(me.getUsername(), ((TextView) posts.findViewById(R.id.usernameTV)).getText().toString());

		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Reporting first visible 0 and 13 of 13 visible puts the end of the list on screen; the
		// idle state change that follows then asks for the next page.
		scroll.onScroll(list, 0, 13, 13);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestApp.idleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 13);

		// Row 0 holds the last post made (i = 12), so the list runs newest first.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = TestApp.nextStarted(posts);
		assertEquals(CheckInDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("我的微游12", ((MicroTour) detail.getSerializableExtra("microTour")).getMtContent());

		// The pen starts the check-in editor, naming this screen as the page to return to.
		posts.findViewById(R.id.icon).performClick();
		Intent edit = TestApp.nextStarted(posts);
		assertEquals(EditActivity_CheckIn.class.getName(), edit.getComponent().getClassName());
		assertEquals("MicroTourPersonalListActivity", edit.getStringExtra("toPage"));
	}

	@Test
	public void choosePicReturnsThePictureTappedOnTheCard() throws Exception {
		File picture = picture(new File("/sdcard/gongwan/choose.png"));
		try {
			MicroTourChoosePicActivity choose = TestApp.launch(MicroTourChoosePicActivity.class, new Intent());
			GridView grid = (GridView) choose.findViewById(R.id.gv);
			TestApp.idleUntil(() -> grid.getAdapter() != null);
			int position = 0;
			// The loop has no upper bound, so it relies on the chooser listing the file written
			// above.
			while (!picture.getAbsolutePath().equals(grid.getAdapter().getItem(position))) {
				position++;
			}
			grid.setSelection(position);
			int tapped = position;
			// getChildAt only indexes laid-out cells, so the tap waits until the chosen position
			// is visible. For example, position 5 with first visible 3 is child 2.
			TestApp.idleUntil(() -> grid.getFirstVisiblePosition() <= tapped && tapped <= grid.getLastVisiblePosition());
			grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
			assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
			assertEquals("file://" + picture.getAbsolutePath(), shadowOf(choose).getResultIntent().getAction());
		} finally {
			// Removing the file in finally keeps it out of later chooser listings even when an
			// assertion fails.
			picture.delete();
		}
	}

	/**
	 * Creates the parent folders, writes an 8×8 ARGB PNG to the given file, and returns the same
	 * File. The stream is closed by try-with-resources even when compress fails.
	 */
	private static File picture(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
