package com.dalnovio.virtualtour.microtourhall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalnovio.database.MicroTourDBManager;
import com.dalnovio.service.UploadService;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditActivity_CheckInTest {

	/** The hall's pen opens the editor; its form is ready once the re-login is done. */
	private static EditActivity_CheckIn openEditor() {
		MicroTourListActivity hall = TestApp.launch(MicroTourListActivity.class, new Intent());
		hall.findViewById(R.id.imageViewWrite).performClick();
		EditActivity_CheckIn edit = TestApp.launch(EditActivity_CheckIn.class, TestApp.nextStarted(hall));
		// The check-in box is polled as the sign that the editor's setup has run.
		TestApp.idleUntil(() -> ((CheckBox) edit.findViewById(R.id.qiandao_checkbox)).isChecked());
		return edit;
	}

	private static int queued() {
		// Counts the posts waiting in the local upload database; a null pool counts as 0, both
		// before queueing and after sending.
		List<?> pool = MicroTourDBManager.getMicroTourParamInToUploadPool(RuntimeEnvironment.getApplication());
		return pool == null ? 0 : pool.size();
	}

	/** Text, photo and position; queued, sent by UploadService, then in my posts and the hall. */
	@Test
	public void postWithPhotoAndPositionIsQueuedSentAndListed() throws Exception {
		TestApp.start();
		TestApp.login();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off and the network provider on, the position has to come from the network
		// location given below.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		EditActivity_CheckIn edit = openEditor();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.2592);
		here.setLongitude(120.153);
		here.setTime(System.currentTimeMillis());
		// Given after the editor has opened; its latitude, 30.2592, is checked later on the stored
		// post.
		shadowOf(locations).simulateLocation(here);

		edit.findViewById(R.id.qiandao_selectPhotobtn).performClick();
		// The photo button offers a choice; item 0 starts the camera, and its intent is kept to
		// send a result back.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(edit).getNextStartedActivity();
		// An 80x60 JPEG is written at /sdcard/a.jpg before the result arrives; the file is deleted
		// once the button shows the picture.
		File shot = new File("/sdcard/a.jpg");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ImageView photo = (ImageView) edit.findViewById(R.id.qiandao_selectPhotobtn);
		Drawable placeholder = photo.getDrawable();
		// RESULT_OK with null data; the wait ends when the button's drawable is no longer the
		// placeholder.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		TestApp.idleUntil(() -> photo.getDrawable() != placeholder);
		shot.delete();

		((EditText) edit.findViewById(R.id.qiandao_content)).setText("西湖边走走");
		// Setting the text is enough to update the counter, which reads 135 after these five
		// characters.
		assertEquals("135字", TestApp.text(edit.getWindow().getDecorView(), R.id.qiandao_char_num));
		edit.findViewById(R.id.qiandao_submit_button).performClick();
		Intent[] service = new Intent[1];
		// Submitting starts UploadService; its intent is caught, then the editor finishes, leaving
		// one post in the pool.
		TestApp.idleUntil(() -> (service[0] = shadowOf(edit).getNextStartedService()) != null);
		TestApp.idleUntil(edit::isFinishing);
		assertEquals(1, queued());

		Robolectric.buildService(UploadService.class, service[0]).create().startCommand(0, 1);
		TestApp.idleUntil(() -> MicroTourListActivityTest.newest().get("mtContent").getAsString().equals("西湖边走走"));
		JsonObject post = MicroTourListActivityTest.newest();
		assertTrue(StubServer.store().uploads.containsKey(post.get("mtLink").getAsString()));
		assertEquals(30.2592, post.get("latitude").getAsDouble(), 1e-6);
		// Sending empties the pool again.
		TestApp.idleUntil(() -> queued() == 0);
		// type 1 lists my posts and no extra lists the whole hall; the new post is row 0 in both.
		for (Intent list : new Intent[] {new Intent().putExtra("type", 1), new Intent()}) {
			BaseAdapter rows = MicroTourListActivityTest.rows(TestApp.launch(MicroTourListActivity.class, list));
			TestApp.idleUntil(() -> rows.getCount() > 0);
			assertEquals("西湖边走走", MicroTourListActivityTest.text(rows, 0, R.id.tv_content));
		}
	}

	/** An empty post (no text, no photo) is refused by the screen's own check. */
	@Test
	public void emptyPostIsRefused() {
		TestApp.start();
		TestApp.login();
		EditActivity_CheckIn edit = openEditor();
		edit.findViewById(R.id.qiandao_submit_button).performClick();
		// Refused with the alert_checkin_emp toast; no service starts and the editor stays open.
		assertEquals(edit.getString(R.string.alert_checkin_emp), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedService());
		assertFalse(edit.isFinishing());
	}
}
