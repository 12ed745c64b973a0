/*
 * These tests cover registration, the avatar page, login and the lost-password screen against the
 * stub server, which @Before resets. Forms are filled by setting EditText text and clicking
 * buttons. The outcome is read from the stub store's tables, the latest toast, started intents and
 * the tourist held by MyApp. writePicture and type have package access, and PersonalTest uses
 * writePicture.
 */
package com.dalnovio.virtualtour.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.MD5Code;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register (with the avatar page), log in, lost password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		TestApp.start();
	}

	/** The register form stores the member, the avatar page uploads a picture, then toPage opens. */
	@Test
	public void registerStoresTheMemberAndUploadsTheAvatar() throws Exception {
		// nanoTime makes the nickname and e-mail unique, so registration is not refused as a taken
		// name.
		String nick = "reg" + System.nanoTime();
		LoginActivity_Two login = loginScreen();
		login.findViewById(R.id.registerButton).performClick();
		fillRegister(login, nick + "@tour.example", nick);
		// The avatar view appears in the same activity once registration succeeds, which marks the
		// end of the request.
		TestApp.idleUntil(() -> login.findViewById(R.id.imageViewhead) != null);
		JsonObject member = TestApp.member(MyApp.getTourist().getId());
		assertEquals(nick, member.get("memName").getAsString());
		// The stored password is the MD5 hex string of what was typed, not the plain text.
		assertEquals(new MD5Code().getMD5ofStr("secret1"), member.get("memPassword").getAsString());

		login.findViewById(R.id.imageViewhead).performClick();
		// Picks the dialog's second item. The picture written to the fixed path below is what the
		// app reads back when the result arrives.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		writePicture("/sdcard/gongwan_175.jpg"); // the gallery's crop
		// The result carries an empty intent, so the picture comes from the file at the fixed path
		// and not from the intent's data.
		shadowOf(login).receiveResult(TestApp.nextStarted(login), Activity.RESULT_OK, new Intent());
		ImageView head = (ImageView) login.findViewById(R.id.imageViewhead);
		// The upload finishes asynchronously; the head stops showing the default avatar resource
		// once it is done.
		TestApp.idleUntil(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.avatar);
		String pic = TestApp.member(MyApp.getTourist().getId()).get("memPic").getAsString();
		assertTrue(pic.startsWith("/photo/upload/"));

		login.findViewById(R.id.buttonok).performClick();
		assertEquals(PersonalActivity.class.getName(), TestApp.nextStarted(login).getComponent().getClassName());
		// Removes the written crop and the head picture cached on the card, so later runs start
		// without them.
		new File("/sdcard/gongwan_175.jpg").delete();
		new File(DataPreload.convertRemoteUrlToSdPath("/sdcard/gongwan/picture/headpic/", DataPreload.initUri(pic, 64), 1)).delete();
	}

	/** A taken nickname or e-mail gets the screen's message and stores nothing. */
	@Test
	public void registerWithATakenNameOrEmailIsRefused() {
		// Records the member count before both attempts so the test can show that nothing was
		// stored.
		int members = StubServer.store().table("members").size();
		LoginActivity_Two login = loginScreen();
		login.findViewById(R.id.registerButton).performClick();
		// An e-mail already registered, paired with a fresh nickname, gets the same-e-mail
		// message.
		fillRegister(login, "editor@tour.example", "new" + System.nanoTime());
		TestApp.idleUntil(() -> login.getString(R.string.register_email_same).equals(ShadowToast.getTextOfLatestToast()));
		// A fresh e-mail with a nickname already taken gets the same-name message instead.
		fillRegister(login, "new" + System.nanoTime() + "@tour.example", "旅行小编");
		TestApp.idleUntil(() -> login.getString(R.string.register_username_same).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(members, StubServer.store().table("members").size());
	}

	/** From the home's personal button: right password saves the member and opens my page; a later start is logged in. */
	@Test
	public void loginFromTheHomeKeepsTheMember() throws Exception {
		LoginActivity_Two login = TestApp.fromHome(R.id.button4, LoginActivity_Two.class);
		type(login, R.id.userEditText, "editor@tour.example");
		// The seeded member's correct password.
		type(login, R.id.pwdEditText, "editor2012");
		login.findViewById(R.id.loginButton).performClick();
		assertEquals(PersonalActivity.class.getName(), TestApp.nextStarted(login).getComponent().getClassName());
		// Logging in writes the isloading file, which keeps the member for a later start.
		assertTrue(new File(DataPreload.getFilePathApp("isloading")).exists());

		MyApp.setTourist(null); // a later start: the member comes back from isloading.dat
		// MyApp reloads the member from the file, and the id is that of the seeded member who
		// logged in above.
		assertEquals(1, MyApp.getTourist().getId());
		IndexActivity later = TestApp.launch(IndexActivity.class, new Intent());
		later.findViewById(R.id.button4).performClick();
		assertEquals(PersonalActivity.class.getName(), TestApp.nextStarted(later).getComponent().getClassName());
	}

	/** A wrong password gets login_error and nobody is logged in. */
	@Test
	public void loginWithAWrongPasswordIsRefused() {
		LoginActivity_Two login = loginScreen();
		type(login, R.id.userEditText, "editor@tour.example");
		// One character off the correct password.
		type(login, R.id.pwdEditText, "editor2013");
		login.findViewById(R.id.loginButton).performClick();
		TestApp.idleUntil(() -> login.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(MyApp.getTourist());
		// The screen stays open so the user can try again.
		assertFalse(login.isFinishing());
	}

	/** A registered e-mail gets the mail; an unregistered or malformed one the screen's message. */
	@Test
	public void lostPasswordSendsTheMailToRegisteredAddressesOnly() {
		LoginActivity_Two login = loginScreen();
		login.findViewById(R.id.getPwd_tv).performClick();
		PwdGetActivity get = TestApp.launch(PwdGetActivity.class, TestApp.nextStarted(login));
		type(get, R.id.emailEditText, "editor-at-tour.example");
		get.findViewById(R.id.submitButton).performClick();
		// A malformed address is rejected before any request, so the toast is there with no
		// waiting.
		assertEquals("邮箱不合法", ShadowToast.getTextOfLatestToast());
		type(get, R.id.emailEditText, "nobody@tour.example");
		get.findViewById(R.id.submitButton).performClick();
		TestApp.idleUntil(() -> "该邮箱未被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(get.isFinishing());
		// Records the mail count so the check below shows that exactly one mail was added.
		int mails = StubServer.store().table("pwdmails").size();
		type(get, R.id.emailEditText, "editor@tour.example");
		get.findViewById(R.id.submitButton).performClick();
		TestApp.idleUntil(() -> "邮件已经发出请及时查看".equals(ShadowToast.getTextOfLatestToast()));
		// Success closes the screen, unlike the unregistered case above.
		assertTrue(get.isFinishing());
		synchronized (StubServer.store()) {
			assertEquals(mails + 1, StubServer.store().table("pwdmails").size());
		}
	}

	/** The login screen as the home's personal button opens it. */
	private static LoginActivity_Two loginScreen() {
		// These extras match what the home screen's personal button sends, so success opens the
		// personal page.
		return TestApp.launch(LoginActivity_Two.class, new Intent().putExtra("toPage", "PersonalActivity").putExtra("TAG", "IndexActivity"));
	}

	private static void fillRegister(LoginActivity_Two login, String email, String nick) {
		type(login, R.id.emailEditText, email);
		type(login, R.id.regUserEditText, nick);
		type(login, R.id.regPwdEditText, "secret1");
		type(login, R.id.regRepeatPwdEditText, "secret1");
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.regRepeatPwdEditText)); // the field typed in last
		// The test's earlier click on registerButton showed the form; this click submits it.
		login.findViewById(R.id.registerButton).performClick();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void writePicture(String path) throws IOException {
		// A solid 60×40 JPEG. PersonalTest waits for a bitmap 60 px wide to confirm that this
		// picture was loaded.
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 140, 200));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
