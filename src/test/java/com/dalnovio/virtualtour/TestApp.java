package com.dalnovio.virtualtour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.virtualtour.result.TouristR;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.DataPreload;
import com.dalnovio.util.MD5Code;
import com.google.gson.JsonObject;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the state that SplashScreen sets up before any other screen opens (server stand-in
 * running, SD card in, app dir and hosts set), members, posts and comments set up through the server
 * as the app sends them, and waiting for the looper and background work.
 */
public class TestApp {
	private static int members;

	/** What SplashScreen.onCreate sets before any other screen runs. */
	public static void start() {
		StubServer.startOnce();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard")); // the card the code's fixed /sdcard paths name
		MyApp.setAppDir(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());
		MyApp.setDns_photo_URI_PREFIX_POBING_SNS("http://mobile.example");
		MyApp.setDns_photo_URI_PREFIX_POBING("http://img.example");
		MyApp.setDns_UPDATE_SERVER("http://img.example/download/");
		MyApp.setHost_SERVER("mobile.example");
		MyApp.setTourist(null);
		// a new process starts with no cache flags (each test has new app files)
		MyApp.clearCacheMap();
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

	/**
	 * Registers a new member as LoginActivity_Two does, and logs it in: nickname prefix and a short
	 * number (2 to 4 digits), e-mail nickname@tour.example, password secret1.
	 */
	public static Tourist newMember(String prefix) {
		String nick = prefix + (System.nanoTime() / 1000 % 100) + (++members);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("email", nick + "@tour.example");
		map.put("nickName", nick);
		map.put("pwd", new MD5Code().getMD5ofStr("secret1"));
		Tourist tourist = DataPreload.register("JHKIHJKN", "MSUReg", map).getTourist();
		MyApp.setTourist(tourist);
		return tourist;
	}

	/** The member posts, as UploadService sends it; attrId: its scenic area (1: none), pic: "" or a picture. */
	public static void post(Tourist member, String content, long attrId, String pic) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", member.getId());
		map.put("attrId", attrId);
		map.put("pic", pic);
		map.put("Content", content);
		map.put("latitude", 30.25);
		map.put("longitude", 120.15);
		assertEquals("1", DataPreload.addMicroTour(map).getCode());
	}

	public static void post(Tourist member, String content) {
		post(member, content, 1, "");
	}

	/** The member comments on object relid of the type (1 tour log, 2 post, 3 attraction, 4 facility, 5 area), as EditActivity_Comment sends it. */
	public static void comment(Tourist member, long relid, int type, String content) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", member.getId());
		map.put("relid", relid);
		map.put("type", type);
		map.put("content", content);
		assertEquals("1", DataPreload.getSimpleMsg("JHKIHJKN", "MSCCommentAdd", map).getCode());
	}

	/** The member as the server stand-in stores it. */
	public static JsonObject member(long id) {
		synchronized (StubServer.store()) {
			return StubServer.store().find("members", id);
		}
	}

	/** Opens the home screen, taps its button and opens the screen that the tap starts. */
	public static <T extends Activity> T fromHome(int button, Class<T> type) {
		IndexActivity home = launch(IndexActivity.class, new Intent());
		home.findViewById(button).performClick();
		return launch(type, nextStarted(home));
	}

	/** Lays the screen out on a 480x800 display, as drawing it does. */
	public static void layOut(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Starts the screen of the host's tab with that tag in the host's LocalActivityManager, as
	 * TabHost does on Android (Robolectric's TabHost only records its tabs). Android 15 asks the
	 * system context's package manager for the SDK sandbox package before it starts a child
	 * screen; Robolectric has neither, so the app's own context stands in and answers it.
	 */
	public static Activity tab(TabActivity host, String tag) {
		if (ReflectionHelpers.getField(ActivityThread.currentActivityThread(), "mSystemContext") == null) {
			Context base = RuntimeEnvironment.getApplication().getBaseContext();
			Object packageManager = base.getPackageManager();
			Object original = ReflectionHelpers.getField(packageManager, "mPM");
			ReflectionHelpers.setField(packageManager, "mPM", Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
					new Class<?>[] { IPackageManager.class }, (proxy, method, args) -> method.getName()
							.equals("getSdkSandboxPackageName") ? "com.android.sdksandbox" : method.invoke(original, args)));
			ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", base);
		}
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host.getTabHost()).getSpecByTag(tag));
		// Robolectric answers getParent() from the shadow: it is set before the screen resumes.
		LocalActivityManager manager = host.getLocalActivityManager();
		manager.dispatchPause(false);
		manager.startActivity(tag, spec.getContentAsIntent());
		shadowOf(manager.getActivity(tag)).setParent(host);
		manager.dispatchResume();
		return manager.getActivity(tag);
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
