package com.dalnovio.virtualtour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.virtualtour.result.TouristR;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.MD5Code;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: the state that SplashScreen sets up before any other screen opens (server stand-in
 * running, SD card in, app dir and hosts set), a login as LoginActivity_Two does it, and waiting for
 * the looper and background work.
 */
public class TestApp {

	/** What SplashScreen.onCreate sets before any other screen runs. */
	public static void start() {
		StubServer.startOnce();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyApp.setAppDir(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
		MyApp.setDns_photo_URI_PREFIX_POBING_SNS("http://mobile.example");
		MyApp.setDns_photo_URI_PREFIX_POBING("http://img.example");
		MyApp.setDns_UPDATE_SERVER("http://img.example/download/");
		MyApp.setHost_SERVER("mobile.example");
		MyApp.setTourist(null);
	}

	/** Logs the seeded editor account in through the server, as LoginActivity_Two does. */
	public static Tourist login() {
		return login("editor@tour.example", "editor2012");
	}

	public static Tourist login(String email, String password) {
		TouristR r = DataPreload.login(email, new MD5Code().getMD5ofStr(password), "127.0.0.1");
		Tourist tourist = r.getTourist();
		MyApp.setTourist(tourist);
		return tourist;
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper and waits for background work until the condition holds (20 s at most). */
	public static void idleUntil(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not reached");
	}

	/** The next screen the activity started, after the looper and background work ran. */
	public static Intent nextStarted(Activity a) {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}
}
