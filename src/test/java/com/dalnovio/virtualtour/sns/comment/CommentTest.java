/*
 * Covers the comment editor, the tour-log and post comment lists, replies and the comment detail
 * page, all against the in-process StubServer store. Each test makes fresh members with
 * TestApp.newMember, and commentOn posts as whichever member is current, so the order of those
 * calls decides who wrote what. Every comment text ends in System.nanoTime, so stored() can find a
 * comment by its text alone. The tests submit through the real screens, read the result back from
 * the store's comments table and then walk on to the list or detail screen through the intent each
 * screen started.
 */
package com.dalnovio.virtualtour.sns.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.datastruct.remote.CommentRemote;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.MD5Code;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.microtourhall.CheckInDetailActivity;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.sns.checkin.CheckInCommentListActivity;
import com.dalnovio.virtualtour.sns.personal.TouristInformationActivityfornewui;
import com.dalnovio.virtualtour.sns.tourlog.TourLogCommentListActivity;
import com.dalnovio.virtualtour.sns.tourlog.TourLogInformationActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The comment editor, comment lists, comment detail, replies. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@Before
	public void setUp() {
		TestApp.start();
	}

	/**
	 * Returns the first row in the comments table whose comContent equals text, or null if none
	 * matches. It holds the store's lock during the scan, so the read does not overlap other code
	 * that locks the same store.
	 */
	private static JsonObject stored(String text) {
		synchronized (StubServer.store()) {
			return StubServer.store().table("comments").stream()
					.filter(o -> o.get("comContent").getAsString().equals(text)).findFirst().orElse(null);
		}
	}

	/**
	 * Types text into the editor field and taps submit. Callers check the result themselves, such
	 * as a toast or the stored row.
	 */
	private static void write(EditActivity_Comment editor, String text) {
		((EditText) editor.findViewById(R.id.qiandao_content)).setText(text);
		editor.findViewById(R.id.submitCommImageView).performClick();
	}

	/**
	 * Builds a fresh row view from the adapter rather than reading the list's on-screen children,
	 * so any position can be read whether or not it is laid out.
	 */
	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Posts as MyApp's current tourist, then returns entry 0 of up to 50 comments for this relid
	 * and type. The tests treat that entry as the comment just added.
	 */
	private static CommentRemote commentOn(long relid, int type, String text) {
		TestApp.comment(MyApp.getTourist(), relid, type, text);
		return DataPreload.getCommentRemoteALById(relid, type, 50).get(0);
	}

	/** A comment on a tour log is stored and shows in its list, which opens its detail. */
	@Test
	public void commentOnATourLogIsStoredAndListed() {
		Tourist me = TestApp.newMember("visitor");
		Intent intent = new Intent().putExtra("TAG", TourLogInformationActivity.TAG)
				.putExtra("tourLogRemote", DataPreload.getTourLogById(2).getTourLogRemote());
		EditActivity_Comment editor = TestApp.launch(EditActivity_Comment.class, intent);
		String text = "午门很壮观" + System.nanoTime();
		write(editor, text);
		// Read right after submit, this is the intent the editor started once the comment was
		// sent.
		Intent next = TestApp.nextStarted(editor);
		JsonObject comment = stored(text);
		assertEquals(2, comment.get("relid").getAsLong());
		// A comment on tour log 2 is stored with relid 2 and type 1.
		assertEquals(1, comment.get("type").getAsInt());
		assertEquals(me.getId(), comment.get("comMemId").getAsLong());
		assertTrue(editor.isFinishing());

		assertEquals(TourLogCommentListActivity.class.getName(), next.getComponent().getClassName());
		TourLogCommentListActivity list = TestApp.launch(TourLogCommentListActivity.class, next);
		ListView rows = list.getListView();
		// Tour log 2 has more than one comment once the list loads, and the new one is expected at
		// row 0.
		TestApp.idleUntil(() -> rows.getAdapter().getCount() > 1);
		// The list shows the first 8 characters of the author's name followed by "...".
		assertEquals(me.getUsername().substring(0, 8) + "...", rowText(rows, 0, R.id.text));
		assertEquals(text, rowText(rows, 0, R.id.text1));
		// The time column shows the stored createTime string unchanged.
		assertEquals(comment.get("createTime").getAsString(), rowText(rows, 0, R.id.text2));
		rows.performItemClick(null, 0, 0);
		Intent detail = TestApp.nextStarted(list);
		assertEquals(CommentDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(text, ((CommentRemote) detail.getSerializableExtra("commentRemote")).getComContent());
	}

	/** Each source sends its object and type (post 2, attraction 3, facility 4, area 5). */
	@Test
	public void eachSourceStoresItsObjectAndType() {
		TestApp.newMember("visitor");
		// Each row holds the TAG extra, the extra key for the id, the id and the expected type.
		// The attraction source sends its id under attractionID, yet it must still land in the
		// stored relid.
		Object[][] sources = { { CheckInDetailActivity.TAG, "relid", 1L, 2 }, { "AttractionCommentActivity", "attractionID", 11L, 3 },
				{ "FacilitiescommentActivity", "relid", 21L, 4 }, { "SceIndex", "relid", 101L, 5 } };
		for (Object[] source : sources) {
			Intent intent = new Intent().putExtra("TAG", (String) source[0]).putExtra((String) source[1], (Long) source[2]);
			EditActivity_Comment editor = TestApp.launch(EditActivity_Comment.class, intent);
			String text = source[0] + " " + System.nanoTime();
			write(editor, text);
			// Both must hold before the asserts: the row is in the store and the editor has
			// closed.
			TestApp.idleUntil(() -> stored(text) != null && editor.isFinishing());
			// source[2] is a boxed Long and getAsLong boxes to Long, so assertEquals(Object,
			// Object) finds them equal. source[3] is compared the same way as an Integer.
			assertEquals(source[2], stored(text).get("relid").getAsLong());
			assertEquals(source[3], stored(text).get("type").getAsInt());
		}
	}

	/** An empty text is refused by the screen's own check; nothing is sent. */
	@Test
	public void emptyCommentIsRefused() {
		TestApp.newMember("visitor");
		// Counting rows before and after shows that the refused text stored nothing.
		int before = StubServer.store().table("comments").size();
		EditActivity_Comment editor = TestApp.launch(EditActivity_Comment.class, new Intent().putExtra("TAG", "SceIndex").putExtra("relid", 101L));
		write(editor, "");
		assertEquals(editor.getString(R.string.alert_checkin_emp), ShadowToast.getTextOfLatestToast());
		assertEquals(before, StubServer.store().table("comments").size());
		// The editor stays open, so the member can correct the text.
		assertTrue(!editor.isFinishing());
	}

	/** The author deletes a comment through the long-press dialog; another member may not. */
	@Test
	public void onlyTheAuthorDeletesAComment() {
		Tourist other = TestApp.newMember("visitor");
		String text = "别人的评论" + System.nanoTime();
		commentOn(1, 1, text);
		Tourist me = TestApp.newMember("visitor");
		String mine = "我的评论" + System.nanoTime();
		// The current member is now "me", so this comment is by a different author than the one
		// above.
		commentOn(1, 1, mine);
		Intent intent = new Intent().putExtra("tourLogRemote", DataPreload.getTourLogById(1).getTourLogRemote());
		TourLogCommentListActivity list = TestApp.launch(TourLogCommentListActivity.class, intent);
		ListView rows = list.getListView();
		TestApp.idleUntil(() -> rows.getAdapter().getCount() > 1);
		// mine was posted last, so it leads the list.
		assertEquals(mine, rowText(rows, 0, R.id.text1));

		// Row 1 is the other member's comment. The current member gets the no-permission toast,
		// and the stored row stays.
		confirmDelete(list, rows, 1);
		assertEquals(list.getString(R.string.message_delete_no_permission), ShadowToast.getTextOfLatestToast());
		assertNotNull(stored(text));

		confirmDelete(list, rows, 0);
		// After the delete, the list reloads and the other member's comment moves up to row 0.
		TestApp.idleUntil(() -> stored(mine) == null && rows.getAdapter().getCount() > 1
				&& rowText(rows, 0, R.id.text1).equals(text));
		// Makes sure the two newMember calls produced distinct members, without which the
		// permission check above would prove nothing.
		assertTrue(other.getId() != me.getId());
	}

	/**
	 * Long-presses the row and taps the positive button on the latest alert. The idleUntil
	 * condition is already true, so this does not wait for the delete to finish, and callers poll
	 * for its effect.
	 */
	private static void confirmDelete(ListActivity list, ListView rows, int position) {
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idleUntil(() -> true);
	}

	/** A reply to a post's comment is stored for that member and shows in the post's comment list. */
	@Test
	public void replyToAPostCommentShowsInItsList() {
		Tourist other = TestApp.newMember("visitor");
		commentOn(2, 2, "飞来峰不错" + System.nanoTime());
		Tourist me = TestApp.newMember("visitor");
		// cMemId and cMemName name the member being answered, and memid names the replier.
		Intent intent = new Intent().putExtra("relid", 2L).putExtra("cMemId", other.getId())
				.putExtra("memid", me.getId()).putExtra("cMemName", other.getUsername());
		CommReplyActivity reply = TestApp.launch(CommReplyActivity.class, intent);
		String text = "同感" + System.nanoTime();
		((EditText) reply.findViewById(R.id.qiandao_content)).setText(text);
		reply.findViewById(R.id.submitCommImageView).performClick();
		TestApp.idleUntil(reply::isFinishing);
		// The stored reply carries the answered member's id and the post comment type 2.
		assertEquals(other.getId(), stored(text).get("cMemId").getAsLong());
		assertEquals(2, stored(text).get("type").getAsInt());

		Intent post = new Intent().putExtra("microTour", DataPreload.getMicroTourById(2).getMicroTour());
		CheckInCommentListActivity list = TestApp.launch(CheckInCommentListActivity.class, post);
		ListView rows = list.getListView();
		TestApp.idleUntil(() -> rows.getAdapter().getCount() > 1);
		assertEquals(text, rowText(rows, 0, R.id.text1));
		// Unlike the tour-log list above, this list shows the full username.
		assertEquals(me.getUsername(), rowText(rows, 0, R.id.text));
		rows.performItemClick(null, 0, 0);
		assertEquals(CommentDetailActivity.class.getName(), TestApp.nextStarted(list).getComponent().getClassName());
		// the author deletes the reply; the list loads again without it
		confirmDelete(list, rows, 0);
		// After the author deletes it, the reply is gone from the store and from row 0, while the
		// list still has other rows.
		TestApp.idleUntil(() -> stored(text) == null && rows.getAdapter().getCount() > 1
				&& !rowText(rows, 0, R.id.text1).equals(text));
	}

	/** The commenter, text and time; the avatar opens the member's page, or the login first. */
	@Test
	public void commentDetailShowsTheCommenter() {
		Tourist other = TestApp.newMember("visitor");
		String text = "湖边很美" + System.nanoTime();
		CommentRemote comment = commentOn(1, 1, text);
		// my own comment's page leaves my password, which the password change checks, as it is
		TestApp.launch(CommentDetailActivity.class, new Intent().putExtra("commentRemote", comment));
		assertEquals(new MD5Code().getMD5ofStr("secret1"), other.getPassword());
		// With no current tourist, the avatar tap below must lead to login instead of the member
		// page.
		MyApp.setTourist(null);
		CommentDetailActivity detail = TestApp.launch(CommentDetailActivity.class, new Intent().putExtra("commentRemote", comment));
		assertEquals(other.getUsername(), ((TextView) detail.findViewById(R.id.usernameTV)).getText().toString());
		// The content is shown with eight leading spaces.
		assertEquals("        " + text, ((TextView) detail.findViewById(R.id.TL_ContentTV)).getText().toString());
		assertEquals(comment.getCreateTime(), ((TextView) detail.findViewById(R.id.TL_DatetimeTV)).getText().toString());
		detail.findViewById(R.id.touristHeadPic).performClick();
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity_Two.class.getName(), login.getComponent().getClassName());

		TestApp.login();
		detail = TestApp.launch(CommentDetailActivity.class, new Intent().putExtra("commentRemote", comment));
		detail.findViewById(R.id.touristHeadPic).performClick();
		Intent page = shadowOf(detail).getNextStartedActivity();
		assertEquals(TouristInformationActivityfornewui.class.getName(), page.getComponent().getClassName());
		// The member id travels as a String extra, hence the "" + id comparison.
		assertEquals("" + other.getId(), page.getStringExtra("curLookforTouristID"));
	}
}
