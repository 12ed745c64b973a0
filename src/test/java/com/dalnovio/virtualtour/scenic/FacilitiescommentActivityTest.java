/*
 * Opens the facility comment page with the extras the map's facility popup sends and follows three
 * paths. In the first, a camera photo is uploaded and linked to facility 6 in the stub server's
 * relations table, then a written comment shows after the page resumes. In the second, a gallery
 * pick whose content address resolves to no file ends in a failure toast while the page stays
 * open. In the third, an upload attempt without a login goes to the login screen.
 */
package com.dalnovio.virtualtour.scenic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.PhotoUtil;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.sns.comment.EditActivity_Comment;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The facility page that the map opens: photos and comments from the server. */
@RunWith(RobolectricTestRunner.class)
public class FacilitiescommentActivityTest {

	/** A camera photo is uploaded, stored for the facility and shown; a comment is written. */
	@Test
	public void photoUploadAndCommentShowOnTheFacilityPage() throws Exception {
		TestApp.start();
		// Logged in first, because without a login the upload button opens the login screen
		// instead of the source dialog.
		Tourist tourist = TestApp.login();
		// the intent the map's facility popup sends
		Intent intent = new Intent().putExtra("facid", 6).putExtra("facname", "湖滨游客中心");
		ActivityController<FacilitiescommentActivity> controller = Robolectric
				.buildActivity(FacilitiescommentActivity.class, intent).setup();
		FacilitiescommentActivity page = controller.get();
		assertEquals("湖滨游客中心", ((TextView) page.findViewById(R.id.titleTextView)).getText().toString());

		page.findViewById(R.id.tvupload).performClick();
		// Item 0 of the source dialog starts the camera; item 1, used in the next test, opens the
		// gallery picker.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent camera = TestApp.nextStarted(page);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The photo is written as /sdcard/a.jpg before the result returns. The camera result
		// carries no data intent, so the page must find the picture on storage.
		File photo = new File("/sdcard/a.jpg");
		PhotoUtil.saveMyBitmap("a", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		try {
			shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
			Gallery gallery = (Gallery) page.findViewById(R.id.myGallery01);
			TestApp.idleUntil(() -> gallery.getAdapter().getCount() == 1);
		} finally {
			photo.delete();
			new File("/sdcard/gongwan_" + page.getWindowManager().getDefaultDisplay().getHeight() + ".jpg").delete();
		}
		List<JsonObject> relations;
		// The store is read under its lock. objId 6 matches the facid passed in, and exactly one
		// matching link must carry the logged-in tourist as creator.
		synchronized (StubServer.store()) {
			relations = StubServer.store().table("relations").stream()
					.filter(o -> o.get("objId").getAsLong() == 6 && o.get("objType").getAsLong() == 1).toList();
		}
		assertEquals(1, relations.size());
		assertEquals(tourist.getId(), relations.get(0).get("createId").getAsLong());

		page.findViewById(R.id.microtour_comment_write).performClick();
		Intent editor = TestApp.nextStarted(page);
		assertEquals(EditActivity_Comment.class.getName(), editor.getComponent().getClassName());
		assertEquals(6L, editor.getLongExtra("relid", 0));
		assertEquals("FacilitiescommentActivity", editor.getStringExtra("TAG"));
		// what the editor sends for this TAG
		TestApp.comment(tourist, 6L, 4, "问询处很热情");
		// back from the editor: the comments are asked for again
		controller.pause().resume();
		ListView list = page.getListView();
		TestApp.idleUntil(() -> list.getAdapter().getCount() == 1);
		TextView text = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1);
		assertEquals("问询处很热情", text.getText().toString());
	}

	/**
	 * A gallery picture that the media store cannot resolve to a file is not uploaded; the page
	 * stays open and says the upload failed.
	 */
	@Test
	public void galleryPictureWithoutAFileEndsWithAFailureMessage() {
		TestApp.start();
		TestApp.login();
		FacilitiescommentActivity page = TestApp.launch(FacilitiescommentActivity.class,
				new Intent().putExtra("facid", 6).putExtra("facname", "湖滨游客中心"));
		page.findViewById(R.id.tvupload).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent pick = TestApp.nextStarted(page);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The address names a media row with no file behind it in this environment, so the page
		// cannot get a path to upload.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The failure arrives as a toast some time after the result, so the test waits for its
		// text rather than checking at once.
		TestApp.idleUntil(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
	}

	/** A visitor who is not logged in is sent to log in before uploading a photo. */
	@Test
	public void photoUploadNeedsLogin() {
		TestApp.start();
		FacilitiescommentActivity page = TestApp.launch(FacilitiescommentActivity.class,
				new Intent().putExtra("facid", 6).putExtra("facname", "湖滨游客中心"));
		page.findViewById(R.id.tvupload).performClick();
		// Nobody logged in during this test, so the upload button goes to login, which is told
		// which page to return to.
		Intent login = TestApp.nextStarted(page);
		assertEquals(LoginActivity_Two.class.getName(), login.getComponent().getClassName());
		assertEquals("FacilitiescommentActivity", login.getStringExtra("toPage"));
	}
}
