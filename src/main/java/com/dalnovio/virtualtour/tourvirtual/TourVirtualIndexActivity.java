/*
 * Runs the app's main screen as a TabActivity with four tabs, each hosting its own activity, and
 * uses its own row of four labels in place of the stock tab widgets. mCurTab is the one index
 * shared by mTabHost and by the label view, image, text and unselected-icon arrays. Every tab
 * switch follows the same steps: restore the old label's plain icon and white text, set the new
 * index, give it its pressed icon and teal text, then tell mTabHost. A switch can come from a
 * label click, from a RESULT_OK activity result, or from the "TAG" extra at start-up. setupIntent
 * must run before initUI, because initUI may call mTabHost.setCurrentTab.
 */
package com.dalnovio.virtualtour.tourvirtual;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.scenic.AllCityList;
import com.dalnovio.virtualtour.scenic.MyScenicGridActivity;
import com.dalnovio.virtualtour.topic.TopicsListActivityTwo;

/**
 * 主界面，显示四个标签页
 */
public class TourVirtualIndexActivity extends TabActivity implements
		View.OnClickListener {
	/* TAB项 */
	private int mCurTab = 0;

	/**
	 * These arrays are indexed 0 to 3 in the same order as the tabs added in setupIntent.
	 */
	private LinearLayout[] mLabelViews;
	private ImageView[] mLabelImages;
	private TextView[] mLabelTexts;
	private TabHost mTabHost;

	/* 各项非选中情况的图标 */
	private int mLabelRes[] = { R.drawable.tab_nearby, R.drawable.tab_city,
			R.drawable.tab_me, R.drawable.tab_them };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView adds content, or Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tourvirtualindex);
		this.setupIntent();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only the first, so returning to this screen always turns
		// locating off again.
		MyApp.setNeedLocate(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.label_1:
			// The old tab is restored first, while mCurTab still points to it.
			mLabelImages[mCurTab].setImageResource(mLabelRes[mCurTab]);
			mLabelTexts[mCurTab].setTextColor(Color.rgb(255, 255, 255));
			mCurTab = 0;
			mLabelImages[mCurTab].setImageResource(R.drawable.tab_nearby_press);
			mLabelTexts[mCurTab].setTextColor(Color.rgb(0, 193, 200));
			mTabHost.setCurrentTab(mCurTab);
			break;

		case R.id.label_2:
			mLabelImages[mCurTab].setImageResource(mLabelRes[mCurTab]);
			mLabelTexts[mCurTab].setTextColor(Color.rgb(255, 255, 255));
			mCurTab = 1;
			mLabelImages[mCurTab].setImageResource(R.drawable.tab_city_press);
			mLabelTexts[mCurTab].setTextColor(Color.rgb(0, 193, 200));
			mTabHost.setCurrentTab(mCurTab);
			break;

		case R.id.label_3:
			// Labels 3 and 4 do nothing when their tab is already current; labels 1 and 2 redo the
			// styling and call setCurrentTab again.
			if (mCurTab != 2) {
				mLabelImages[mCurTab].setImageResource(mLabelRes[mCurTab]);
				mLabelTexts[mCurTab].setTextColor(Color.rgb(255, 255, 255));
				mCurTab = 2;
				mLabelImages[mCurTab].setImageResource(R.drawable.tab_me_press);
				mLabelTexts[mCurTab].setTextColor(Color.rgb(0, 193, 200));
				mTabHost.setCurrentTab(mCurTab);
			}
			break;

		case R.id.label_4:
			if (mCurTab != 3) {
				mLabelImages[mCurTab].setImageResource(mLabelRes[mCurTab]);
				mLabelTexts[mCurTab].setTextColor(Color.rgb(255, 255, 255));
				mCurTab = 3;
				mLabelImages[mCurTab]
						.setImageResource(R.drawable.tab_theme_press);
				mLabelTexts[mCurTab].setTextColor(Color.rgb(0, 193, 200));
				mTabHost.setCurrentTab(mCurTab);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK changes tabs: request code 0 selects tab 0, code 2 selects tab 2, and all
		// other codes are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				mLabelImages[mCurTab].setImageResource(mLabelRes[mCurTab]);
				mLabelTexts[mCurTab].setTextColor(Color.rgb(255, 255, 255));
				mCurTab = 0;
				mLabelImages[mCurTab].setImageResource(R.drawable.tab_nearby_press);
				mLabelTexts[mCurTab].setTextColor(Color.rgb(0, 193, 200));
				mTabHost.setCurrentTab(mCurTab);
				break;

			case 2:
				mLabelImages[mCurTab].setImageResource(mLabelRes[mCurTab]);
				mLabelTexts[mCurTab].setTextColor(Color.rgb(255, 255, 255));
				mCurTab = 2;
				mLabelImages[mCurTab].setImageResource(R.drawable.tab_me_press);
				mLabelTexts[mCurTab].setTextColor(Color.rgb(0, 193, 200));
				mTabHost.setCurrentTab(mCurTab);
				break;

			default:
				break;
			}
		}
	}

	/** 初始化各标签页 */
	private void setupIntent() {
		mTabHost = this.getTabHost();
		// The tag and indicator strings are the tab indices, and the order of addTab calls sets
		// the index that mCurTab uses.
		TabHost.TabSpec spec1 = mTabHost.newTabSpec("0").setIndicator("0")
				.setContent(new Intent(this, ScenicPositionActivity.class));
		mTabHost.addTab(spec1);
		TabHost.TabSpec spec2 = mTabHost.newTabSpec("1").setIndicator("1")
				.setContent(new Intent(this, AllCityList.class));
		mTabHost.addTab(spec2);
		TabHost.TabSpec spec3 = mTabHost.newTabSpec("2").setIndicator("2")
				.setContent(new Intent(this, MyScenicGridActivity.class));
		mTabHost.addTab(spec3);
		TabHost.TabSpec spec4 = mTabHost.newTabSpec("3").setIndicator("3")
				.setContent(new Intent(this, TopicsListActivityTwo.class));
		mTabHost.addTab(spec4);
	}

	/** 初始化UI */
	private void initUI() {
		// The label ids label_1 to label_4 map to indices 0 to 3, the same values onClick assigns
		// to mCurTab.
		mLabelViews = new LinearLayout[4];

		mLabelViews[0] = (LinearLayout) this.findViewById(R.id.label_1);
		mLabelViews[0].setOnClickListener(this);
		mLabelViews[1] = (LinearLayout) this.findViewById(R.id.label_2);
		mLabelViews[1].setOnClickListener(this);
		mLabelViews[2] = (LinearLayout) this.findViewById(R.id.label_3);
		mLabelViews[2].setOnClickListener(this);
		mLabelViews[3] = (LinearLayout) this.findViewById(R.id.label_4);
		mLabelViews[3].setOnClickListener(this);

		mLabelImages = new ImageView[4];
		mLabelImages[0] = (ImageView) this.findViewById(R.id.label_1_i);
		mLabelImages[1] = (ImageView) this.findViewById(R.id.label_2_i);
		mLabelImages[2] = (ImageView) this.findViewById(R.id.label_3_i);
		mLabelImages[3] = (ImageView) this.findViewById(R.id.label_4_i);

		mLabelTexts = new TextView[4];
		mLabelTexts[0] = (TextView) this.findViewById(R.id.label_1_t);
		mLabelTexts[1] = (TextView) this.findViewById(R.id.label_2_t);
		mLabelTexts[2] = (TextView) this.findViewById(R.id.label_3_t);
		mLabelTexts[3] = (TextView) this.findViewById(R.id.label_4_t);

		// A missing or empty "TAG" leaves tab 0 current; "PersonalActivity", matched without
		// regard to case, selects tab 2.
		String temp = getIntent().getStringExtra("TAG");
		if (!TextUtils.isEmpty(temp)) {
			// 从个人界面跳转过来时，选中‘me’项
			if (temp.equalsIgnoreCase("PersonalActivity")) {
				// mCurTab is still 0 here, so it is tab 0's label that goes back to its plain
				// look.
				mLabelImages[mCurTab].setImageResource(mLabelRes[mCurTab]);
				mLabelTexts[mCurTab].setTextColor(Color.rgb(255, 255, 255));
				mCurTab = 2;
				mLabelImages[mCurTab].setImageResource(R.drawable.tab_me_press);
				mLabelTexts[mCurTab].setTextColor(Color.rgb(0, 193, 200));
				mTabHost.setCurrentTab(mCurTab);
			}
		}
	}
}
