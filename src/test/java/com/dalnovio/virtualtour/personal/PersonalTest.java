/*
 * These tests cover the member's own page, the settings screen and the weibo binding against the
 * stub server. @Before creates a fresh member for each test. Screens are opened through TestApp,
 * and their clicks start intents that the tests inspect or launch in turn. Results are checked in
 * the stub store's member row, its uploads map and the latest toast or dialog. Edits that reach
 * the server finish asynchronously, so the tests wait with TestApp.idleUntil before asserting.
 */
package com.dalnovio.virtualtour.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovio.datastruct.ConfigUtil;
import com.dalnovio.datastruct.OAuth;
import com.dalnovio.datastruct.Tourist;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.SharedPreferencesUtil;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.PhoFullScream;
import com.dalnovio.virtualtour.PortraitViewScreanActivity;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.TestApp;
import com.dalnovio.virtualtour.WeIboDemo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My page, the settings, the weibo binding. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	/**
	 * The member created for the current test; its id and name are checked against the server's
	 * member row.
	 */
	private Tourist tourist;

	@Before
	public void setUp() {
		TestApp.start();
		tourist = TestApp.newMember("me"); // my page shows 6 characters
	}

	/** The server's member with counts and the unread badge; signature and avatar edits; portrait and links. */
	@Test
	public void myPageShowsAndEditsTheMember() throws Exception {
		DataPreload.changeAdmire(1, tourist.getId()); // the editor follows: a fan and an unread message
		PersonalActivity mine = TestApp.launch(PersonalActivity.class, new Intent());
		// The member's data arrives asynchronously, and the name showing marks that it is in.
		TestApp.idleUntil(() -> text(mine, R.id.tv_name).equals(tourist.getUsername()));
		assertEquals("1", text(mine, R.id.tv_fans));
		// The unread badge loads separately from the name, so it gets its own wait.
		TestApp.idleUntil(() -> text(mine, R.id.xiaoxinum).equals("1"));

		mine.findViewById(R.id.tv_gengxin).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.qiandao_content)).setText("山水之间");
		// Submitting saves the signature on the server and shows it on the page, as the two checks
		// below confirm.
		dialog.findViewById(R.id.qiandao_submit_button).performClick();
		TestApp.idleUntil(() -> text(mine, R.id.tv_gengxin).equals("山水之间"));
		assertEquals("山水之间", TestApp.member(tourist.getId()).get("memSignature").getAsString());

		mine.findViewById(R.id.zhaoxiang).performClick();
		// Picks the dialog's second item. The picture is read from the fixed path once the result
		// comes back.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = TestApp.nextStarted(mine);
		AccountTest.writePicture("/sdcard/gongwan_175.jpg");
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent());
		ImageView portrait = (ImageView) mine.findViewById(R.id.miv_portrait);
		// A width of 60 matches the picture AccountTest.writePicture writes, so the upload's image
		// is now on screen.
		TestApp.idleUntil(() -> portrait.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 60);
		String pic = TestApp.member(tourist.getId()).get("memPic").getAsString();
		assertTrue(pic.startsWith("/photo/upload/"));

		portrait.performClick();
		Intent toPortrait = TestApp.nextStarted(mine);
		PortraitViewScreanActivity view = TestApp.launch(PortraitViewScreanActivity.class, toPortrait);
		assertEquals(tourist.getUsername(), text(view, R.id.username_view));
		assertEquals(1, ((Gallery) view.findViewById(R.id.gallery)).getAdapter().getCount());
		// Deletes the portrait file named in the intent and the written picture, so later runs
		// start without them.
		new File(toPortrait.getStringExtra("filePath")).delete();
		new File("/sdcard/gongwan_175.jpg").delete();

		// The two arrays are parallel: link i must start screens[i], so both keep the same length
		// and order.
		int[] links = { R.id.ll_fans, R.id.ll_dalnovio, R.id.ll_youji, R.id.ll_jingqu, R.id.rl_search, R.id.tv_xiaoxi, R.id.modifyImageView };
		String[] screens = { "sns.follow.AdmireActivity", "microtourhall.MicroTourListActivity", "travelnote.MyTravelActivity",
				"tourvirtual.FootPrintActivity", "sns.follow.MemberListActivity", "NotifyListActivity", "personal.MoreSetActivity" };
		for (int i = 0; i < links.length; i++) {
			mine.findViewById(links[i]).performClick();
			assertEquals("com.dalnovio.virtualtour." + screens[i], TestApp.nextStarted(mine).getComponent().getClassName());
		}
	}

	/** The full-screen head photo, which nothing in the code starts, opened with the photo's folder and name. */
	@Test
	public void fullScreenHeadPhotoShowsTheServersPicture() throws Exception {
		synchronized (StubServer.store()) {
			// Copies a seeded head picture into the stub's uploads under the path the screen
			// requests.
			StubServer.store().uploads.put("/img_head/head/1.png", Files.readAllBytes(new File(StubServer.store().dataDir, "files/pic/head/1.png").toPath()));
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PhoFullScream.class).putExtra("photoPath", "head").putExtra("photoName", "1.png");
		// Shows that the manifest declares the screen, even though the code never starts it.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0));
		PhoFullScream photo = TestApp.launch(PhoFullScream.class, open);
		TestApp.idleUntil(() -> ((ImageView) photo.findViewById(R.id.allscream)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) photo.findViewById(R.id.allscream)).getDrawable() instanceof BitmapDrawable);
	}

	/** Version check (latest, then a newer ver.json), invite, Wi-Fi-only switch, log out. */
	@Test
	public void settingsCheckTheVersionInviteSwitchAndLogOut() {
		MoreSetActivity settings = TestApp.launch(MoreSetActivity.class, new Intent());
		settings.findViewById(R.id.rLcheckinRefresh).performClick();
		// With no newer version on the server, the check reports the latest-version message.
		TestApp.idleUntil(() -> settings.getString(R.string.refresh_no).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (StubServer.store()) {
			// Publishes a newer version, so the next check offers an update.
			StubServer.store().uploads.put("/download/ver.json", "[{\"verCode\":\"2\",\"verName\":\"2.0\"}]".getBytes(StandardCharsets.UTF_8));
		}
		try {
			settings.findViewById(R.id.rLcheckinRefresh).performClick();
			// the check's progress dialog is an AlertDialog too
			TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(update).getMessage().toString().contains("发现新版本:2.0"));
		} finally {
			synchronized (StubServer.store()) {
				StubServer.store().uploads.remove("/download/ver.json");
			}
		}

		settings.findViewById(R.id.rLinvent).performClick();
		// The invite is a share chooser, and the shared intent is wrapped in EXTRA_INTENT.
		Intent invite = TestApp.nextStarted(settings).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.tourapp.example/appdownload.htm"));

		View wifi = settings.findViewById(R.id.button_wiffset);
		wifi.performClick();
		// The switch saves its state in this preferences file under the given key.
		assertTrue(SharedPreferencesUtil.getBooleanSPValue(settings, "com_dalnovio_virtualtour_preferences_wiff_stade_setting", "wiffStade", false));
		assertEquals(R.drawable.switch_on_ad, shadowOf(wifi.getBackground()).getCreatedFromResId());

		settings.findViewById(R.id.rl_logout).performClick();
		// Logging out sets RESULT_OK for the screen that opened settings.
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		MyApp.setTourist(null); // the next start reads isloading.dat again
		assertNull(MyApp.getTourist());
		IndexActivity home = TestApp.launch(IndexActivity.class, new Intent());
		home.findViewById(R.id.button4).performClick();
		// As a guest, the personal button opens login instead of the personal page.
		assertEquals(LoginActivity_Two.class.getName(), TestApp.nextStarted(home).getComponent().getClassName());
	}

	/** Bind Sina and QQ weibo through the provider's redirect, unbind Sina, bind it again and unbind QQ. */
	@Test
	public void weiboBindingIsStoredAndShown() {
		MoreSetActivity settings = TestApp.launch(MoreSetActivity.class, new Intent());
		settings.findViewById(R.id.sharesetting).performClick();
		WeiboShareSetting share = TestApp.launch(WeiboShareSetting.class, TestApp.nextStarted(settings));
		View sina = share.findViewById(R.id.button_sina);
		View qq = share.findViewById(R.id.button_qq);
		// A new member starts with no binding, so the Sina switch is off.
		assertEquals(R.drawable.switch_off_ad, shadowOf(sina.getBackground()).getCreatedFromResId());

		bind(share, sina, "#access_token=SINATOKEN&expires_in=3600&uid=5501");
		assertEquals(R.drawable.switch_on_ad, shadowOf(sina.getBackground()).getCreatedFromResId());
		bind(share, qq, "#access_token=QQTOKEN&expires_in=7200&openid=QQ88");
		// The member row lists both bindings in this order.
		assertEquals("qq_weibo,sina", TestApp.member(tourist.getId()).get("thirdbind").getAsString());

		sina.performClick();
		// Unbinding completes asynchronously; the switch turning off marks that it is done.
		TestApp.idleUntil(() -> shadowOf(sina.getBackground()).getCreatedFromResId() == R.drawable.switch_off_ad);
		assertEquals("qq_weibo", TestApp.member(tourist.getId()).get("thirdbind").getAsString());
		// Unbinding Sina leaves the QQ binding in place.
		assertEquals(R.drawable.switch_on_ad, shadowOf(qq.getBackground()).getCreatedFromResId());

		// Sina again, then QQ off: Sina stays on when the screen opens again.
		bind(share, sina, "#access_token=SINATOKEN&expires_in=3600&uid=5501");
		qq.performClick();
		TestApp.idleUntil(() -> shadowOf(qq.getBackground()).getCreatedFromResId() == R.drawable.switch_off_ad);
		assertEquals("sina", TestApp.member(tourist.getId()).get("thirdbind").getAsString());
		settings.findViewById(R.id.sharesetting).performClick();
		WeiboShareSetting again = TestApp.launch(WeiboShareSetting.class, TestApp.nextStarted(settings));
		assertEquals(R.drawable.switch_on_ad, shadowOf(again.findViewById(R.id.button_sina).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.switch_off_ad, shadowOf(again.findViewById(R.id.button_qq).getBackground()).getCreatedFromResId());
	}

	/** Stands in for the weibo sign-in provider: its redirect to ConfigUtil.callBackUrl with a token, to WeIboDemo's WebView client. */
	private void bind(WeiboShareSetting share, View button, String token) {
		// Clicking a switch that is off starts WeIboDemo to sign in.
		button.performClick();
		Intent toDemo = TestApp.nextStarted(share);
		WeIboDemo demo = TestApp.launch(WeIboDemo.class, toDemo);
		WebView web = (WebView) demo.findViewById(R.id.browser);
		// The demo screen first loads the sign-in URL from OAuth.
		assertEquals(OAuth.getInstance().getOAuth2AuthorizUrl(), shadowOf(web).getLastLoadedUrl());
		// Starting a page at the callback URL with a token in its fragment is what the WebView
		// client treats as a finished sign-in.
		shadowOf(web).getWebViewClient().onPageStarted(web, ConfigUtil.callBackUrl + token, null);
		TestApp.idleUntil(demo::isFinishing);
		assertEquals(WeIboDemo.resultCode, shadowOf(demo).getResultCode());
		// Passes the demo's result code back to the share screen, with no data, for the intent it
		// started.
		shadowOf(share).receiveResult(toDemo, shadowOf(demo).getResultCode(), null);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
