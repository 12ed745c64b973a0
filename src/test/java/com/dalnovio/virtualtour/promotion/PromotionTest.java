package com.dalnovio.virtualtour.promotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnovio.database.MicroTourDBManager;
import com.dalnovio.datastruct.Promotion;
import com.dalnovio.datastruct.Scenic;
import com.dalnovio.util.DataPreload;
import com.dalnovio.virtualtour.IndexActivity;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.SplashScreen;
import com.dalnovio.virtualtour.StartProgram;
import com.dalnovio.virtualtour.TestApp;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A saved valid promotion shows full screen after the splash and leads on to home or its areas. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApp.start();
	}

	/** A promotion valid from fromDays to toDays after today (UTC, as SQLite's date('now')) with area 101. */
	private void save(long id, String name, int fromDays, int toDays) {
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		Scenic scenic = new Scenic();
		scenic.setId(101);
		scenic.setSceName("西湖");
		Promotion promotion = new Promotion();
		promotion.setId(id);
		promotion.setName(name);
		promotion.setPicUrl("/pic/promotion/" + id + ".png");
		promotion.setEffectTime(today.plusDays(fromDays).toString());
		promotion.setExpireTime(today.plusDays(toDays).toString());
		promotion.setScenicList(Collections.singletonList(scenic));
		MicroTourDBManager.savePromotion(app, promotion);
	}

	private Intent afterSplash() {
		DataPreload.Init();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.dalnovio.virtualtour", SplashScreen.class.getName());
		return TestApp.nextStarted(Robolectric.buildActivity(SplashScreen.class, launch).setup().get());
	}

	/** The splash drops the expired promotion and shows the valid one; a tap opens its areas, the button goes home. */
	@Test
	public void validPromotionShowsAfterTheSplash() {
		save(7, "春季特惠", -1, 1);
		save(8, "去年活动", -30, -2);
		Intent shown = afterSplash();
		assertEquals(PromotionActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(7L, shown.getLongExtra("activityId", 0));
		assertEquals("春季特惠", shown.getStringExtra("promotionName"));
		assertEquals(1, MicroTourDBManager.getLocalPromotionSimple(app).size());

		PromotionActivity promotion = TestApp.launch(PromotionActivity.class, shown);
		StartProgram.tap(promotion);
		Intent areas = shadowOf(promotion).getNextStartedActivity();
		PromotionScenicGridActivity grid = TestApp.launch(PromotionScenicGridActivity.class, areas);
		GridView gv = (GridView) grid.findViewById(R.id.gv);
		TestApp.idleUntil(() -> gv.getAdapter() != null);
		assertEquals("春季特惠", ((TextView) grid.findViewById(R.id.titleTextView)).getText().toString());
		assertEquals("西湖", ((TextView) gv.getAdapter().getView(0, null, gv).findViewById(R.id.textview1)).getText().toString());

		PromotionActivity again = TestApp.launch(PromotionActivity.class, shown);
		again.findViewById(R.id.btn_promotion_ad).performClick();
		Intent home = shadowOf(again).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(7L, home.getLongExtra("activityId", 0));
	}

	/** A promotion not yet in effect is kept but not shown; a left fling leaves a shown one for home. */
	@Test
	public void futurePromotionWaitsAndAFlingGoesHome() {
		save(9, "国庆活动", 2, 9);
		assertEquals(IndexActivity.class.getName(), afterSplash().getComponent().getClassName());
		assertEquals(1, MicroTourDBManager.getLocalPromotionSimple(app).size());

		PromotionActivity promotion = TestApp.launch(PromotionActivity.class, new Intent().putExtra("activityId", 9L));
		StartProgram.fling(promotion);
		assertEquals(IndexActivity.class.getName(), shadowOf(promotion).getNextStartedActivity().getComponent().getClassName());
	}
}
