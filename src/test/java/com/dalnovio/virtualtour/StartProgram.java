package com.dalnovio.virtualtour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.promotion.PromotionActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The program's start: starts the server stand-in, launches SplashScreen as the launcher does, walks
 * the first-run guide, follows the app's own intents to the home screen, prints each screen and saves
 * a PNG of it under target/screens/. Run with {@code mvn test -Dtest=StartProgram}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
	static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws Exception {
		walkToHome(true);
	}

	/** Launches SplashScreen (first run when firstRun) and returns the home screen it leads to. */
	static IndexActivity walkToHome(boolean firstRun) throws Exception {
		StubServer.startOnce();
		SplashScreen splash = launchSplash(firstRun);
		show(splash, "SplashScreen");
		if (firstRun) {
			for (int page = 1; page < 6; page++) {
				fling(splash);
				show(splash, "SplashScreen-guide" + page);
			}
			tap(splash);
			show(splash, "SplashScreen-splash");
		}
		// the server's promotion shows full screen first; a swipe leaves it
		PromotionActivity promotion = TestApp.launch(PromotionActivity.class, TestApp.nextStarted(splash));
		show(promotion, "PromotionActivity");
		fling(promotion);
		IndexActivity home = TestApp.launch(IndexActivity.class, TestApp.nextStarted(promotion));
		show(home, "IndexActivity");
		return home;
	}

	static SplashScreen launchSplash(boolean firstRun) throws Exception {
		File app = new File(DataPreload.getFilePathApp("Init"));
		File sd = new File(DataPreload.getFilePathSdcard("Init"));
		// The device has its SD card in (the app's files live under /sdcard).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (firstRun) {
			app.delete();
			sd.delete();
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.dalnovio.virtualtour", SplashScreen.class.getName());
		return Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
	}

	/** A left swipe across the screen, as the user's finger gives it. */
	public static void fling(Activity a) {
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(Activity a) {
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the screen and saves a PNG of its window. */
	static void show(Activity a, String name) throws Exception {
		System.out.println("screen: " + name);
		TestApp.layOut(a);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		a.getWindow().getDecorView().draw(new Canvas(bitmap));
		SCREENS.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
