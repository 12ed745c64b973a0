/*
 * Drives a launcher-style start through the splash screen against the stub server and checks which
 * promotion is stored and which screen comes next. The first test checks the stored row and the
 * downloaded picture used as the background. It also covers the three ways out to home and the tap
 * that opens the promotion's area grid. The second raises a promotion's version on the server,
 * expects the next start to replace the stored row rather than add one, and restores the server
 * row afterwards.
 */
package com.dalnovio.virtualtour.promotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnovio.database.MicroTourDBManager;
import com.dalnovio.stub.server.StubServer;
import com.dalnovio.util.ConstantUtil;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.SplashScreen;
import com.dalnovio.virtualtour.StartProgram;
import com.dalnovio.virtualtour.TestApp;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's promotions reach the phone at start: the valid one shows full screen after the splash. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApp.start();
		DataPreload.Init();
	}

	/**
	 * Builds the splash with the launcher's action, category and explicit component, and returns
	 * the intent it starts next. Each call is therefore a new program start against the current
	 * server data.
	 */
	private Intent afterSplash() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.dalnovio.virtualtour", SplashScreen.class.getName());
		return TestApp.nextStarted(Robolectric.buildActivity(SplashScreen.class, launch).setup().get());
	}

	/**
	 * The first start fetches the server's promotions, keeps the valid one and its picture, drops the
	 * expired one; the picture fills the screen, which leaves for home on no touch, the button or a
	 * fling, and a tap opens the promotion's areas.
	 */
	@Test
	public void serverPromotionShowsAfterTheSplash() {
		// Removing the cached picture makes this start download it again, so the background width
		// checked below comes from this run's download.
		new File(ConstantUtil.PHOTO_DOWN_SDCARD_PRE_PROMOTION, "pic_promotion_1.png").delete();
		Intent shown = afterSplash();
		assertEquals(PromotionActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("畅游杭州", shown.getStringExtra("promotionName"));
		assertEquals(1, MicroTourDBManager.getLocalPromotionSimple(app).size());

		PromotionActivity waited = TestApp.launch(PromotionActivity.class, shown);
		BitmapDrawable background = (BitmapDrawable) waited.findViewById(R.id.promotion_layout).getBackground();
		assertEquals(48, background.getBitmap().getWidth());
		assertEquals(IndexActivity.class.getName(), TestApp.nextStarted(waited).getComponent().getClassName());

		// A new instance for each exit path, so every check starts from a screen nothing has been
		// done to.
		PromotionActivity tapped = TestApp.launch(PromotionActivity.class, shown);
		StartProgram.tap(tapped);
		PromotionScenicGridActivity grid = TestApp.launch(PromotionScenicGridActivity.class, shadowOf(tapped).getNextStartedActivity());
		GridView gv = (GridView) grid.findViewById(R.id.gv);
		// Counts and titles are read only once the adapter is set, since it is not checked at
		// launch.
		TestApp.idleUntil(() -> gv.getAdapter() != null);
		assertEquals("畅游杭州", ((TextView) grid.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(2, gv.getAdapter().getCount());
		assertEquals("灵隐寺", TestApp.text(gv.getAdapter().getView(1, null, gv), R.id.textview1));

		PromotionActivity clicked = TestApp.launch(PromotionActivity.class, shown);
		clicked.findViewById(R.id.btn_promotion_ad).performClick();
		assertEquals(IndexActivity.class.getName(), shadowOf(clicked).getNextStartedActivity().getComponent().getClassName());
		PromotionActivity flung = TestApp.launch(PromotionActivity.class, shown);
		StartProgram.fling(flung);
		assertEquals(IndexActivity.class.getName(), shadowOf(flung).getNextStartedActivity().getComponent().getClassName());
	}

	/** A promotion whose version went up on the server replaces the stored one at the next start. */
	@Test
	public void changedPromotionIsUpdatedAtTheNextStart() {
		// This first start stores version 1, so the next start has a stored promotion to compare
		// with.
		afterSplash();
		JsonObject promotion = StubServer.store().find("promotions", 1);
		// The stub store is also used by the server side, so edits to it are made under its lock,
		// as in the restore below.
		synchronized (StubServer.store()) {
			promotion.addProperty("version", 2);
			promotion.addProperty("name", "杭州夏日游");
		}
		try {
			assertEquals("杭州夏日游", afterSplash().getStringExtra("promotionName"));
			// Still one row: the new version overwrote the stored promotion instead of being added
			// beside it.
			assertEquals(1, MicroTourDBManager.getLocalPromotionSimple(app).size());
		} finally {
			synchronized (StubServer.store()) {
				promotion.addProperty("version", 1);
				promotion.addProperty("name", "畅游杭州");
			}
		}
	}
}
