/*
 * Robolectric tests for the password change and the profile editor, both reached from the settings
 * screen. Each test begins from a fresh TestApp.start() and creates its own member. The tests then
 * read the server's member record back as JSON. Passwords are compared as MD5 hashes from MD5Code,
 * and the `md5` helper gives the same hash that the stored record and DataPreload.login expect.
 * Results between screens are handed over by hand with receiveResult, in the order the screens
 * finish.
 */
package com.dalnovio.virtualtour.sns.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.MD5Code;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.personal.MoreSetActivity;
import com.dalnovio.virtualtour.personal.PersonalActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change password, edit profile (with the city picker), both from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		TestApp.start();
	}

	/** A wrong old password or a mismatch is refused; then the server's password changes. */
	@Test
	public void changePasswordReplacesTheStoredOne() {
		// The new member's password is "secret1", as the stored hash checked below shows.
		Tourist tourist = TestApp.newMember("pwd");
		MoreSetActivity settings = TestApp.launch(MoreSetActivity.class, new Intent());
		settings.findViewById(R.id.rLresetpsw).performClick();
		// Launching from the intent that settings started keeps the extras the row click put on
		// it.
		PwdChangeActivity change = TestApp.launch(PwdChangeActivity.class, TestApp.nextStarted(settings));
		fillPassword(change, "secret9", "secret22", "secret22");
		assertEquals("旧密码输入错误", ShadowToast.getTextOfLatestToast());
		fillPassword(change, "secret1", "secret22", "secret23");
		assertEquals("两次输入不一致", ShadowToast.getTextOfLatestToast());
		// Both refusals left the stored hash as the hash of "secret1", so neither of them wrote to
		// the server.
		assertEquals(md5("secret1"), TestApp.member(tourist.getId()).get("memPassword").getAsString());

		fillPassword(change, "secret1", "secret22", "secret22");
		// Only the accepted change closes the screen, so the wait marks the point after which the
		// store is updated.
		TestApp.idleUntil(change::isFinishing);
		assertEquals(md5("secret22"), TestApp.member(tourist.getId()).get("memPassword").getAsString());
		// Login code "0" refuses the old hash and "1" accepts the new one, so the change took
		// effect on the server and not only in the record.
		assertEquals("0", DataPreload.login(tourist.getMemEmail(), md5("secret1"), "").getCode());
		assertEquals("1", DataPreload.login(tourist.getMemEmail(), md5("secret22"), "").getCode());
	}

	/**
	 * Settings → editor → city picker and an unreadable gallery picture; the changed fields are
	 * stored and shown on my page.
	 */
	@Test
	public void editProfileStoresTheFieldsAndMyPageShowsThem() {
		Tourist tourist = TestApp.newMember("mod");
		MoreSetActivity settings = TestApp.launch(MoreSetActivity.class, new Intent());
		settings.findViewById(R.id.rLinformationmodify).performClick();
		Intent toEditor = TestApp.nextStarted(settings);
		TouristModifyActivityNew_New editor = TestApp.launch(TouristModifyActivityNew_New.class, toEditor);

		editor.findViewById(R.id.city_TV).performClick();
		Intent toCities = TestApp.nextStarted(editor);
		CityChoiceActivity cities = TestApp.launch(CityChoiceActivity.class, toCities);
		ListView list = (ListView) cities.findViewById(R.id.lv);
		TestApp.idleUntil(() -> list.getAdapter() != null);
		// Row 1 of the city list is the city that is stored and shown later as "北京".
		shadowOf(list).performItemClick(1);
		assertTrue(cities.isFinishing());
		// Robolectric does not pass results between activities, so the picker's result code and
		// intent are delivered to the editor by hand.
		shadowOf(editor).receiveResult(toCities, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

		// a gallery picture the media store cannot resolve to a file is ignored; the editor stays open
		editor.findViewById(R.id.uploadPicLinearLayout).performClick();
		Intent pick = TestApp.nextStarted(editor);
		assertEquals("android.intent.action.GET_CONTENT", pick.getAction());
		// This content URI has no file behind it in the media store, so the editor has nothing to
		// load and must stay open.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertFalse(editor.isFinishing());

		// The nickname changes from run to run (nanoTime % 10000, up to four digits), so a stored
		// name left from another run cannot satisfy the wait below.
		String nick = "游客" + System.nanoTime() % 10000;
		((EditText) editor.findViewById(R.id.nicknameEditText)).setText(nick);
		((EditText) editor.findViewById(R.id.msgm_signatureEditText)).setText("爱旅行");
		((RadioButton) editor.findViewById(R.id.girlRadioButton)).setChecked(true);
		((EditText) editor.findViewById(R.id.telephoneEditText)).setText("12345");
		editor.findViewById(R.id.submitButton).performClick();
		// "12345" fails the phone check, which shows a toast and keeps the editor open without
		// saving.
		assertEquals("手机号码不合法！", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		((EditText) editor.findViewById(R.id.telephoneEditText)).setText("13800138000");
		editor.findViewById(R.id.submitButton).performClick();
		assertTrue(editor.isFinishing());
		// The editor's result goes back to settings as the real flow would do.
		shadowOf(settings).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// The member record is polled until the new name appears, and only then are the other
		// fields read.
		TestApp.idleUntil(() -> TestApp.member(tourist.getId()).get("memName").getAsString().equals(nick));
		JsonObject stored = TestApp.member(tourist.getId());
		assertEquals("爱旅行", stored.get("memSignature").getAsString());
		assertEquals("北京", stored.get("cityName").getAsString());
		assertEquals("13800138000", stored.get("memMobile").getAsString());
		// memSex 0 is the value stored after the girl button was checked.
		assertEquals(0, stored.get("memSex").getAsInt());

		// My page loads its fields separately, so the name is awaited before the city and
		// signature are compared.
		PersonalActivity mine = TestApp.launch(PersonalActivity.class, new Intent());
		TextView name = (TextView) mine.findViewById(R.id.tv_name);
		TestApp.idleUntil(() -> name.getText().toString().equals(nick));
		assertEquals("北京", ((TextView) mine.findViewById(R.id.tv_place)).getText().toString());
		assertEquals("爱旅行", ((TextView) mine.findViewById(R.id.tv_gengxin)).getText().toString());
	}

	/**
	 * Fills the old, new and repeated password fields and taps submit; the caller checks the toast
	 * or the store afterwards.
	 */
	private static void fillPassword(PwdChangeActivity change, String old, String password, String repeat) {
		((EditText) change.findViewById(R.id.oldEditText)).setText(old);
		((EditText) change.findViewById(R.id.newPwdEditText)).setText(password);
		((EditText) change.findViewById(R.id.newPwdRepeatEditText)).setText(repeat);
		change.findViewById(R.id.pwdSubmitImageView).performClick();
	}

	/**
	 * Hashes a password the same way the stored memPassword is kept, so the test can compare
	 * hashes and log in with them.
	 */
	private static String md5(String password) {
		return new MD5Code().getMD5ofStr(password);
	}
}
