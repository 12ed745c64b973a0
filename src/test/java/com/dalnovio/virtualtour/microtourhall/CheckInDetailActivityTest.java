/*
 * Follows a hall post into its detail screen. A new member posts with a photo and comments on it,
 * then the editor account logs in, and the hall's item at position 1 opens the detail. The test
 * checks the header, info and comment rows, then follows the links to write, reply, message the
 * commenter and message the author. The helper comment() is what ties the comment to the post the
 * hall shows.
 */
package com.dalnovio.virtualtour.microtourhall;

import static com.dalnovio.virtualtour.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.MicroTour;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.sns.comment.CommReplyActivity;
import com.dalnovio.virtualtour.sns.comment.EditActivity_Comment;
import com.dalnovio.virtualtour.sns.messages.ReadMessagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckInDetailActivityTest {

	/** The member comments on the hall's newest post (as the comment editor sends it); returns the post. */
	public static MicroTour comment(Tourist member, String content) {
		// Asks the server for a one-item hall list and takes its first post; type 2 in the comment
		// call marks the target as a post.
		MicroTour tour = DataPreload.getMicroTourAL(3, 0, 1, 0).get(0);
		TestApp.comment(member, tour.getId(), 2, content);
		return tour;
	}

	/**
	 * Position 2 is the first comment (0 is the post header, 1 the info row); clicking it opens a
	 * choice dialog, where 0 leads to the reply screen and 1 to the message screen.
	 */
	private static Intent chooseOnComment(ListView list, int choice) {
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		return TestApp.nextStarted((CheckInDetailActivity) list.getContext());
	}

	/** Author, text, photo, time; its comments; write, reply and message from a comment; message the author. */
	@Test
	public void postShowsItsCommentsAndLeadsOn() {
		TestApp.start();
		Tourist friend = TestApp.newMember("walker");
		// The post carries a picture path, so the detail has a photo to load.
		TestApp.post(friend, "detail", 1, "/pic/microtour/1.png");
		MicroTour tour = comment(friend, "first comment");
		// The viewer is the editor account, not the post's author.
		TestApp.login();
		MicroTourListActivity hall = TestApp.launch(MicroTourListActivity.class, new Intent());
		TestApp.idleUntil(() -> MicroTourListActivityTest.rows(hall).getCount() > 0);
		((ListView) hall.findViewById(R.id.mListViewxml)).performItemClick(null, 1, 1);
		CheckInDetailActivity detail = TestApp.launch(CheckInDetailActivity.class, TestApp.nextStarted(hall));
		ListView list = (ListView) detail.findViewById(R.id.section_list_view);
		// Three rows: header, info, one comment. The title carries the author's nickname only once
		// the post has loaded, hence the second wait.
		TestApp.idleUntil(() -> list.getAdapter().getCount() == 3);
		TestApp.idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.tvtitle).equals(friend.getUsername() + "的微游"));
		View head = list.getAdapter().getView(0, null, list);
		assertEquals(friend.getUsername(), text(head, R.id.tv_nick));
		assertEquals("detail", text(head, R.id.tv_content));
		// The info row is the post's creation time followed by " android".
		assertEquals(tour.getCreateTime() + " android", text(list.getAdapter().getView(1, null, list), R.id.tv_info));
		assertEquals("first comment", text(list.getAdapter().getView(2, null, list), R.id.text1));
		// getChildAt(0) is the header row as laid out, whose photo loads in the background, unlike
		// a fresh getView.
		TestApp.idleUntil(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.iv_photo)).getDrawable() != null);

		detail.findViewById(R.id.microtour_comment_write).performClick();
		Intent write = TestApp.nextStarted(detail);
		assertEquals(EditActivity_Comment.class.getName(), write.getComponent().getClassName());
		assertEquals(tour.getId(), write.getLongExtra("relid", 0));
		// TAG tells the comment editor which screen opened it.
		assertEquals(CheckInDetailActivity.TAG, write.getStringExtra("TAG"));
		Intent reply = chooseOnComment(list, 0);
		assertEquals(CommReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(friend.getId(), reply.getLongExtra("cMemId", 0));
		Intent message = chooseOnComment(list, 1);
		assertEquals(ReadMessagesActivity.class.getName(), message.getComponent().getClassName());
		assertEquals(friend.getId(), message.getLongExtra("sendfrom", 0));
		// The location line in the header starts a message to the post's author, whose id arrives
		// as sendfrom.
		head.findViewById(R.id.tv_location).performClick();
		Intent toAuthor = TestApp.nextStarted(detail);
		assertEquals(friend.getId(), toAuthor.getLongExtra("sendfrom", 0));
	}
}
