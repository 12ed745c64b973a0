/*
 * Runs the post-comment list end to end on Robolectric. It seeds a logged-in member with one post
 * and two comments, opens the hall, taps the first row's comment counter and launches the list
 * from the intent the hall started. It then checks the list header, the newest-first order, and a
 * long-press delete that removes only the newest comment. Every wait polls with TestApp.idleUntil,
 * because the adapters fill only after launch.
 */
package com.dalnovio.virtualtour.sns.checkin;

import static com.dalnovio.virtualtour.TestApp.text;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivityTest;
import com.dalnovio.virtualtour.microtourhall.MicroTourListActivity;
import com.dalnovio.virtualtour.microtourhall.MicroTourListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckInCommentListActivityTest {

	/**
	 * The hall row's comment count opens the post's comments, newest first; a long press deletes my
	 * own comment, and its progress dialog can be closed while the delete runs.
	 */
	@Test
	public void commentCountOpensThePostsComments() {
		TestApp.start();
		Tourist me = TestApp.login();
		TestApp.post(me, "commented");
		CheckInDetailActivityTest.comment(me, "first");
		CheckInDetailActivityTest.comment(me, "second");
		MicroTourListActivity hall = TestApp.launch(MicroTourListActivity.class, new Intent());
		BaseAdapter rows = MicroTourListActivityTest.rows(hall);
		// The hall adapter is empty right after launch, so reading row 0 before this wait would
		// fail.
		TestApp.idleUntil(() -> rows.getCount() > 0);
		View row = MicroTourListActivityTest.row(rows, 0);
		// Two comments were added above, so the counter reads "2".
		assertEquals("2", text(row, R.id.tv_comment));
		row.findViewById(R.id.tv_comment).performClick();

		// TestApp.nextStarted hands back the intent the counter click started, so the list gets
		// exactly the extras the hall sent.
		CheckInCommentListActivity comments = TestApp.launch(CheckInCommentListActivity.class, TestApp.nextStarted(hall));
		View screen = comments.getWindow().getDecorView();
		assertEquals(me.getUsername(), text(screen, R.id.usernameTV));
		assertEquals("commented", text(screen, R.id.regreviewsTV));
		// Once both comments are in, row 0 must be the later "second", which proves the
		// newest-first order.
		TestApp.idleUntil(() -> comments.adapter.getCount() == 2);
		assertEquals("second", text(comments.adapter.getView(0, null, comments.getListView()), R.id.text1));
		assertEquals("first", text(comments.adapter.getView(1, null, comments.getListView()), R.id.text1));

		// deleting my newest comment; 取消 closes the progress dialog while the delete goes on
		ListView list = comments.getListView();
		// Calls the list's long-click listener directly for position 0, the newest comment
		// "second", without a row view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm click leads to a ProgressDialog, and waiting until it is the latest dialog
		// makes the cast on the next line hold.
		TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both conditions are needed, because the success toast alone could come before the
		// adapter reloads down to one row.
		TestApp.idleUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()) && comments.adapter.getCount() == 1);
		assertEquals("first", text(comments.adapter.getView(0, null, list), R.id.text1));
	}
}
