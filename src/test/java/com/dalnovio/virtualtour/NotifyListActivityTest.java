/*
 * Drives the messages screen end to end against the stub server. One member sends another a
 * message and follows them, which gives one unread private message and one system notice. The test
 * opens the message and checks that it is marked read on the server, then switches to the system
 * tab and deletes the notice with a long press. rows reads the visible row texts, and the test
 * waits on it because each tab fills its list in the background.
 */
package com.dalnovio.virtualtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.sns.messages.ReadMessagesActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Messages from my page: received, sent and system tabs; read, delete. */
@RunWith(RobolectricTestRunner.class)
public class NotifyListActivityTest {

	/** The texts of the list's message rows (row 0 is the pull-refresh header), without the line break
	 * ReadMessagesActivity may add to a text. */
	public static List<String> rows(NotifyListActivity notify) {
		ListView list = (ListView) notify.findViewById(R.id.mListViewxml);
		List<String> rows = new ArrayList<String>();
		// Starts at 1 to skip the header; children without a tv_content view are not message rows
		// and are skipped.
		for (int i = 1; i < list.getChildCount(); i++) {
			TextView content = (TextView) list.getChildAt(i).findViewById(R.id.tv_content);
			if (content != null) {
				rows.add(content.getText().toString().trim());
			}
		}
		return rows;
	}

	@Test
	public void tabsShowUnreadCountsAMessageOpensAndIsReadAndLongPressDeletes() {
		TestApp.start();
		Tourist other = TestApp.newMember("信");
		Tourist me = TestApp.newMember("我");
		DataPreload.addMsg(other.getId(), me.getId(), "明天见");
		DataPreload.changeAdmire(other.getId(), me.getId());

		NotifyListActivity notify = TestApp.launch(NotifyListActivity.class, new Intent());
		TestApp.idleUntil(() -> rows(notify).equals(List.of("明天见")));
		TextView secnum = (TextView) notify.findViewById(R.id.secnum);
		TextView sysnum = (TextView) notify.findViewById(R.id.sysnum);
		assertEquals("1", secnum.getText().toString());
		assertEquals("1", sysnum.getText().toString());
		ListView list = (ListView) notify.findViewById(R.id.mListViewxml);
		// Two entries: the refresh header and the one message.
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent read = TestApp.nextStarted(notify);
		assertEquals(other.getId(), read.getLongExtra("sendfrom", 0));
		assertEquals(me.getId(), read.getLongExtra("memid", 0));
		// The unread badge is already hidden right after the click, before the reading screen is
		// launched.
		assertEquals(View.GONE, secnum.getVisibility());
		ReadMessagesActivity reply = TestApp.launch(ReadMessagesActivity.class, read);
		assertEquals("明天见", ((TextView) reply.findViewById(R.id.textViewMsgcontent)).getText().toString());
		long msgId = read.getLongExtra("msgId", 0);
		// Marking the message as read happens asynchronously, so the test polls the stored
		// message.
		TestApp.idleUntil(() -> StubServer.store().find("messages", msgId).get("isRead").getAsBoolean());

		notify.findViewById(R.id.bt_all).performClick();
		TestApp.idleUntil(() -> rows(notify).equals(List.of(other.getUsername() + "关注了你")));
		// The long press is fired through the listener directly, and the confirmation dialog's OK
		// button then deletes the notice.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idleUntil(() -> rows(notify).isEmpty());
		// Besides the row leaving the list, the server must hold no message for me with msgType 1.
		synchronized (StubServer.store()) {
			assertFalse(StubServer.store().table("messages").stream()
					.anyMatch(o -> o.get("memId").getAsLong() == me.getId() && o.get("msgType").getAsInt() == 1));
		}
	}
}
