/*
 * Sends a message from one member to another through ReadMessagesActivity and then checks it in
 * both members' NotifyListActivity tabs. An empty submit is refused first, and the sender's
 * received tab stays empty while the sent tab shows the text. After TestApp.login switches to the
 * receiver, the message appears in their received tab.
 */
package com.dalnovio.virtualtour.sns.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.virtualtour.NotifyListActivity;
import com.dalnovio.virtualtour.NotifyListActivityTest;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sending a message from a member's page. */
@RunWith(RobolectricTestRunner.class)
public class ReadMessagesActivityTest {

	@Test
	public void theMessageReachesTheOtherMembersReceivedTabAndMySentTab() {
		TestApp.start();
		Tourist other = TestApp.newMember("收");
		Tourist me = TestApp.newMember("我");
		// sendfrom carries the receiver's id, and memid carries the sender's id.
		Intent intent = new Intent().putExtra("sendfrom", other.getId()).putExtra("memid", me.getId());
		ReadMessagesActivity send = TestApp.launch(ReadMessagesActivity.class, intent);

		send.findViewById(R.id.submitCommImageView).performClick();
		// An empty text is refused with a toast, and the screen stays open.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());

		((TextView) send.findViewById(R.id.qiandao_content)).setText("一起去西湖");
		send.findViewById(R.id.submitCommImageView).performClick();
		TestApp.idleUntil(send::isFinishing);

		NotifyListActivity mine = TestApp.launch(NotifyListActivity.class, new Intent());
		// The received tab is read only after the loading dialog closes, so the empty list is the
		// loaded result.
		TestApp.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of(), NotifyListActivityTest.rows(mine));
		mine.findViewById(R.id.bt_from_me).performClick();
		TestApp.idleUntil(() -> NotifyListActivityTest.rows(mine).equals(List.of("一起去西湖")));

		// Logs in as the receiver with the password the test members use.
		TestApp.login(other.getMemEmail(), "secret1");
		NotifyListActivity theirs = TestApp.launch(NotifyListActivity.class, new Intent());
		TestApp.idleUntil(() -> NotifyListActivityTest.rows(theirs).equals(List.of("一起去西湖")));
	}
}
