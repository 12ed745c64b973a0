/*
 * Seeds the local upload pool with two posts for the logged-in member and opens the pool screen.
 * It deletes the first post through the long-press dialog, then runs UploadService once. The test
 * checks that the list empties and that the remaining post is the server's newest microtour.
 */
package com.dalnovio.virtualtour.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalnovio.database.MicroTourDBManager;
import com.dalnovio.service.UploadService;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.microtourhall.MicroTourListActivityTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UploadPoolListActivityTest {

	/** Queued posts listed; long-press deletes one; the list follows UploadService's broadcast. */
	@Test
	public void queueIsListedLongPressDeletesAndSendingEmptiesIt() {
		TestApp.start();
		Long me = TestApp.login().getId();
		// The rows are saved in this order, so row 0 of the list is "queued 1". The deletion below
		// removes it and leaves "queued 2" for the upload.
		for (String content : new String[] {"queued 1", "queued 2"}) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", me);
			map.put("attrId", 1);
			map.put("pic", "");
			map.put("Content", content);
			map.put("latitude", 0.0);
			map.put("longitude", 0.0);
			MicroTourDBManager.saveMicroTourInToUploadPool(RuntimeEnvironment.getApplication(), map);
		}
		ListView list = (ListView) TestApp.launch(UploadPoolListActivity.class, new Intent()).findViewById(R.id.upload_listview);
		TestApp.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("queued 1", TestApp.text(list.getAdapter().getView(0, null, list), R.id.text));
		// The listener is called directly with position 0, so the dialog acts on the first row.
		// That item 0 of the dialog deletes is shown by the count dropping to 1.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestApp.idleUntil(() -> list.getAdapter().getCount() == 1);

		// A single start command with start id 1 runs one upload pass apart from any activity. The
		// list only empties once the screen hears of it.
		Robolectric.buildService(UploadService.class, new Intent()).create().startCommand(0, 1);
		TestApp.idleUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals("queued 2", MicroTourListActivityTest.newest().get("mtContent").getAsString());
	}
}
