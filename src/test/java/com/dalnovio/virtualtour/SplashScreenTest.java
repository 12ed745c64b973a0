/*
 * Launches the splash screen against the stub server and checks three start-up exchanges. It
 * offers an app update when the server's version file is newer, activates the device only on the
 * first start, and flags a city package upgrade when the server's city version is above the cached
 * one. The tests change shared stub-server state, which the After method puts back. updateDialog
 * waits until the splash has either shown a dialog or moved on to the next screen.
 */
package com.dalnovio.virtualtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dalnovio.datastruct.remote.Version;
import com.dalnovio.stub.server.Store;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.DatDeal;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.promotion.PromotionActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What SplashScreen asks the server at a (later) start: app update, activation, city version. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	private Store store;

	@Before
	public void marker() {
		TestApp.start();
		store = StubServer.store();
		DataPreload.Init();
	}

	@After
	public void serverAsSeeded() {
		// The stub store is shared beyond one test, so the uploaded version file is removed and
		// the city version reset, and the next test starts from the seeded values.
		synchronized (store) {
			store.uploads.remove("/download/ver.json");
			store.table("version").get(0).addProperty("newCityVersion", "1.0");
		}
	}

	private AlertDialog updateDialog(SplashScreen splash) {
		// A one-element array lets the lambda hand the dialog out; it stays null when the splash
		// moves on without asking.
		AlertDialog[] dialog = new AlertDialog[1];
		TestApp.idleUntil(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
				|| shadowOf(splash).peekNextStartedActivity() != null);
		return dialog[0];
	}

	@Test
	public void newerAppVersionOffersTheUpdate() throws Exception {
		synchronized (store) {
			// verCode 2 has to count as newer than the installed app for the update dialog to
			// appear.
			store.uploads.put("/download/ver.json", "[{\"verCode\":\"2\",\"verName\":\"2.0\"}]".getBytes(StandardCharsets.UTF_8));
		}
		SplashScreen splash = StartProgram.launchSplash(false);
		AlertDialog dialog = updateDialog(splash);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent web = TestApp.nextStarted(splash);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://img.example/download/tour.apk", web.getDataString());

		SplashScreen later = StartProgram.launchSplash(false);
		updateDialog(later);
		// Declining the update lets the splash continue to the promotion screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(PromotionActivity.class.getName(), TestApp.nextStarted(later).getComponent().getClassName());
	}

	@Test
	public void firstStartActivatesTheDeviceOnce() throws Exception {
		// Both activation marker files are removed so that this launch counts as the first.
		new File(DataPreload.getFilePathSdcard("MobileActivation")).delete();
		new File(DataPreload.getFilePathApp("MobileActivation")).delete();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("861234567890123");

		// The first launch writes the SD card marker and sends one activation for the device id.
		// removeIf both checks for that row and clears it, so the next assertion sees only what a
		// second launch sends.
		TestApp.nextStarted(StartProgram.launchSplash(false));
		assertTrue(new File(DataPreload.getFilePathSdcard("MobileActivation")).exists());
		synchronized (store) {
			assertTrue(store.table("activations").removeIf(o -> o.get("imei").getAsString().equals("861234567890123")));
		}
		// With the marker present, the second launch sends no activation.
		TestApp.nextStarted(StartProgram.launchSplash(false));
		synchronized (store) {
			assertFalse(store.table("activations").stream().anyMatch(o -> o.get("imei").getAsString().equals("861234567890123")));
		}
	}

	@Test
	public void cityVersionFlagSaysWhetherTheCityPackageWentUp() throws Exception {
		File versionDat = new File(DataPreload.getFilePathApp("version"));
		// Without a cached version file, the first start counts as an upgrade and caches the
		// server's 1.0.
		versionDat.delete();
		Intent first = TestApp.nextStarted(StartProgram.launchSplash(false));
		assertTrue(first.getBooleanExtra("isCityVersionUpgrade", false));
		assertEquals("1.0", new DatDeal<Version>().getObjectFromCacche(versionDat.getPath()).getNewCityVersion());

		// An unchanged server version gives false; the default of true makes a missing extra fail
		// the check.
		assertFalse(TestApp.nextStarted(StartProgram.launchSplash(false)).getBooleanExtra("isCityVersionUpgrade", true));

		synchronized (store) {
			store.table("version").get(0).addProperty("newCityVersion", "1.1");
		}
		assertTrue(TestApp.nextStarted(StartProgram.launchSplash(false)).getBooleanExtra("isCityVersionUpgrade", false));
		assertEquals("1.1", new DatDeal<Version>().getObjectFromCacche(versionDat.getPath()).getNewCityVersion());

		// Version parts count as numbers: 1.10 comes after 1.9.
		synchronized (store) {
			store.table("version").get(0).addProperty("newCityVersion", "1.9");
		}
		// This launch caches 1.9, so the next one compares 1.10 against 1.9.
		TestApp.nextStarted(StartProgram.launchSplash(false));
		synchronized (store) {
			store.table("version").get(0).addProperty("newCityVersion", "1.10");
		}
		assertTrue(TestApp.nextStarted(StartProgram.launchSplash(false)).getBooleanExtra("isCityVersionUpgrade", false));
		assertEquals("1.10", new DatDeal<Version>().getObjectFromCacche(versionDat.getPath()).getNewCityVersion());
	}
}
