/*
 * Opens the About screen from the home screen's button and checks its version line. It also checks
 * that the website button starts a browser view intent, that feedback opens EditActivity_FeedBack,
 * and that the introduction dialog mentions the voice guide.
 */
package com.dalnovio.virtualtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** About, from the home's about button. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsTheVersionAndOpensItsLinks() {
		TestApp.start();
		AboutActivity about = TestApp.fromHome(R.id.button6, AboutActivity.class);
		assertEquals("软件版本:1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

		about.findViewById(R.id.visit_us).performClick();
		Intent site = TestApp.nextStarted(about);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.tourapp.example", site.getDataString());
		about.findViewById(R.id.feedback).performClick();
		assertEquals(EditActivity_FeedBack.class.getName(), TestApp.nextStarted(about).getComponent().getClassName());
		about.findViewById(R.id.introduce).performClick();
		// The introduction is a dialog, not an activity, so it is read from the latest shown
		// dialog; its text is the first child of ll_dialog.
		Dialog introduction = ShadowDialog.getLatestDialog();
		assertTrue(introduction.isShowing());
		TextView text = (TextView) ((ViewGroup) introduction.findViewById(R.id.ll_dialog)).getChildAt(0);
		assertTrue(text.getText().toString().contains("语音导览"));
	}
}
