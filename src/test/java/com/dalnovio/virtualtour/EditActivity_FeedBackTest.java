/*
 * Exercises the feedback screen reached from About. A logged-in member's text is sent and stored
 * with the member's id, a logged-out send fails and keeps the screen open, an empty text is
 * refused, and a long one is cut to 300 characters. Each test reads the stub server's feedback
 * table and compares its size before and after to tell whether a row was written.
 */
package com.dalnovio.virtualtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.stub.server.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback, opened from the About screen as the home screen's "about" button leads there. */
@RunWith(RobolectricTestRunner.class)
public class EditActivity_FeedBackTest {
	private EditActivity_FeedBack feedback;

	@Before
	public void openFromAbout() {
		TestApp.start();
		AboutActivity about = TestApp.launch(AboutActivity.class, new Intent());
		about.findViewById(R.id.feedback).performClick();
		// Each test starts from a fresh feedback screen built from the intent that About actually
		// fires.
		feedback = TestApp.launch(EditActivity_FeedBack.class, TestApp.nextStarted(about));
	}

	@Test
	public void sendsTheMembersFeedback() {
		Tourist member = TestApp.login();
		((EditText) feedback.findViewById(R.id.TL_ContentET)).setText("导览很好用，希望多些景点");
		feedback.findViewById(R.id.submitCommImageView).performClick();
		// Sending runs in the background and the screen finishes after a successful reply, so
		// waiting for it to finish waits for the send.
		TestApp.idleUntil(feedback::isFinishing);
		assertEquals("提交成功！谢谢您的反馈！", ShadowToast.getTextOfLatestToast());
		synchronized (StubServer.store()) {
			JsonObject sent = StubServer.store().table("feedback").get(StubServer.store().table("feedback").size() - 1);
			assertEquals("导览很好用，希望多些景点", sent.get("content").getAsString());
			assertEquals(member.getId(), sent.get("uid").getAsLong());
		}
	}

	@Test
	public void loggedOutFeedbackFailsAndTheScreenStays() {
		assertNull(MyApp.getTourist()); // nobody logged in on this start
		int stored = StubServer.store().table("feedback").size();
		((EditText) feedback.findViewById(R.id.TL_ContentET)).setText("导览很好用，希望多些景点");
		feedback.findViewById(R.id.submitCommImageView).performClick();
		TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(feedback.getString(R.string.alert_comment_submit_no), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals(stored, StubServer.store().table("feedback").size());
	}

	@Test
	public void emptyTextIsRefusedAndLongTextIsCutTo300() {
		TestApp.login();
		EditText text = (EditText) feedback.findViewById(R.id.TL_ContentET);
		int stored = StubServer.store().table("feedback").size();
		// There is no idling here: the empty text is refused on the click itself, before any
		// request.
		feedback.findViewById(R.id.submitCommImageView).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals(stored, StubServer.store().table("feedback").size());

		text.setText("好");
		// The counter shows the characters left: one character leaves 299, so the limit is 300.
		assertEquals("299字", ((TextView) feedback.findViewById(R.id.qiandao_char_num)).getText().toString());
		text.setText(new String(new char[310]).replace('\0', 'a'));
		// At 310 characters the counter stays at 0 rather than going negative.
		assertEquals("0字", ((TextView) feedback.findViewById(R.id.qiandao_char_num)).getText().toString());
		feedback.findViewById(R.id.submitCommImageView).performClick();
		TestApp.idleUntil(feedback::isFinishing);
		synchronized (StubServer.store()) {
			// stored is the table size before sending, so it is also the index of the row this
			// send adds.
			assertEquals(300, StubServer.store().table("feedback").get(stored).get("content").getAsString().length());
		}
	}
}
