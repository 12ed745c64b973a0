package com.dalnovio.virtualtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.dalnovio.util.DataPreload;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.microtourhall.MicroTourListActivity;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;
import com.dalnovio.virtualtour.promotion.PromotionActivity;
import com.dalnovio.virtualtour.tourvirtual.TourVirtualIndexActivity;
import com.dalnovio.virtualtour.travelnote.TravelActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The program's start: SplashScreen as the launcher opens it, to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The guide's six pages, the splash, the home screen; a PNG of each screen. */
	@Test
	public void firstStartWalksTheGuideToTheHomeScreen() throws Exception {
		new File(StartProgram.SCREENS, "IndexActivity.png").delete();
		IndexActivity home = StartProgram.walkToHome(true);
		for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6}) {
			assertNotNull(home.findViewById(id));
		}
		assertTrue(new File(DataPreload.getFilePathApp("Init")).exists()
				|| new File(DataPreload.getFilePathSdcard("Init")).exists());
		// IndexActivity loaded the native engine and initialised it; the scene calls now reach it.
		jni.DrAPIMgrGetSceneConfigInfo(1L);
		assertTrue(new File(StartProgram.SCREENS, "SplashScreen-guide5.png").exists());
		assertTrue(new File(StartProgram.SCREENS, "IndexActivity.png").exists());
	}

	/** With the guide's marker present and the app up to date the splash goes straight on (to the server's promotion). */
	@Test
	public void laterStartSkipsTheGuide() throws Exception {
		TestApp.start();
		DataPreload.Init();
		SplashScreen splash = StartProgram.launchSplash(false);
		assertNull(splash.findViewById(R.id.vf));
		assertNotNull(splash.findViewById(R.id.loginRL));
		assertEquals(PromotionActivity.class.getName(), TestApp.nextStarted(splash).getComponent().getClassName());
		// the server's app version is this one: no update is offered
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The other home screen, which nothing in the code starts: its buttons open their screens, my page through the login. */
	@Test
	public void otherHomeScreenOpensItsScreens() {
		TestApp.start();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewIndexActivityTwo.class);
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0));
		NewIndexActivityTwo home = TestApp.launch(NewIndexActivityTwo.class, open);
		int[] buttons = { R.id.xuniyou, R.id.youji, R.id.dating, R.id.geren };
		Class<?>[] screens = { TourVirtualIndexActivity.class, TravelActivity.class, MicroTourListActivity.class, LoginActivity_Two.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), TestApp.nextStarted(home).getComponent().getClassName());
		}
	}

	/** Back on the home screen asks before it exits; OK ends the app. */
	@Test
	public void backOnTheHomeScreenAsksToExit() {
		TestApp.start();
		IndexActivity home = TestApp.launch(IndexActivity.class, new Intent());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!home.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}
}
