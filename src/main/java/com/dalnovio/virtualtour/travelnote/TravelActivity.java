/*
 * Shows three child activities as tabs in a TabActivity, under a custom bar of three clickable
 * layouts, each with an icon and a label. onCreate builds the tabs first and then binds the bar
 * views. Tapping the first label switches to it straight away. The other two labels go through
 * getLogin, which switches at once if a tourist is found in memory or in a cached file. Otherwise
 * getLogin opens the login screen for a result, and onActivityResult completes the switch. mCurTab
 * keeps the bar highlight and the TabHost page in step.
 */
package com.dalnovio.virtualtour.travelnote;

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

import com.dalnovio.datastruct.Tourist;
import com.dalnovio.util.DatDeal;
import com.dalnovio.util.FileUtil;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.R;
import com.dalnovio.virtualtour.personal.LoginActivity_Two;

import java.io.File;

/**
 * 
 * 游记
 *
 */
public class TravelActivity extends TabActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this must
		// stay above setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel);
		setupIntent();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MyApp.setNeedLocate(false);
	}

	/** 当前页签 */
	private int mCurTab = 0;
	private TabHost mTabHost;

	/**
	 * 页签LAYOUT
	 */
	private LinearLayout[] mLabelViews;
	/**
	 * Each bar array is indexed by tab number 0 to 2, so label_1 to label_3 map to tabs 0 to 2.
	 */
	private ImageView[] mLabelImages;
	private TextView[] mLabelTexts;

	/**
	 * 页签图标
	 */
	private int[] mLabelRes = new int[] { R.drawable.tab_square,
			 R.drawable.tab_travel_note, R.drawable.tab_me };

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.label_1:
			// Tapping the tab already shown does nothing.
			if (mCurTab != 0) {
				// Resets the old tab to its normal icon from mLabelRes and white text, then marks
				// the new tab with its pressed icon and teal text.
				mLabelImages[mCurTab].setImageResource(mLabelRes[mCurTab]);
				mLabelTexts[mCurTab].setTextColor(Color.rgb(255, 255, 255));
				mCurTab = 0;
				mLabelImages[mCurTab]
						.setImageResource(R.drawable.tab_square_press);
				mLabelTexts[mCurTab].setTextColor(Color.rgb(0, 193, 200));
				mTabHost.setCurrentTab(mCurTab);

			}
			break;
		case R.id.label_2:
			if (mCurTab != 1) {
				// Tab 1 is not switched here; getLogin either switches or asks for login first.
				getLogin("TravelActivity",1);
			}

			break;
		case R.id.label_3:
			if (mCurTab != 2) {
				getLogin("TravelActivity",2);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If login was cancelled, the bar and the page stay as they were. The request code is the
		// tab index that getLogin passed in.
		if(resultCode==RESULT_OK){
		switch (requestCode) {
		case 1:
			mLabelImages[mCurTab].setImageResource(mLabelRes[mCurTab]);
			mLabelTexts[mCurTab].setTextColor(Color.rgb(255, 255, 255));
			mCurTab = 1;
			mLabelImages[mCurTab]
					.setImageResource(R.drawable.tab_travel_note_press);
			mLabelTexts[mCurTab].setTextColor(Color.rgb(0, 193, 200));
			mTabHost.setCurrentTab(mCurTab);
			break;
		case 2:
			mLabelImages[mCurTab].setImageResource(mLabelRes[mCurTab]);
			mLabelTexts[mCurTab].setTextColor(Color.rgb(255, 255, 255));
			mCurTab = 2;
			mLabelImages[mCurTab]
					.setImageResource(R.drawable.tab_me_press);
			mLabelTexts[mCurTab].setTextColor(Color.rgb(0, 193, 200));
			mTabHost.setCurrentTab(mCurTab);
			break;
		default:
			break;
		}
		}
	}

	private void setupIntent() {

		mTabHost = getTabHost();
		// Tabs are added in order, so the tags "0", "1" and "2" match the indices given to
		// setCurrentTab.
		mTabHost.addTab(mTabHost
				.newTabSpec("0")
				.setIndicator("0")
				.setContent(new Intent(this, SquareActivity.class)));

		// Tab 1 shows a map-based notes screen only when MyApp reports the Google map is
		// available; otherwise it shows the plain notes screen.
		if(MyApp.isExistGoogleMap()){
			 mTabHost.addTab(mTabHost .newTabSpec("1") .setIndicator("1")
			 .setContent(new Intent(this, GoogleNoteMapActivity.class)));
		}else{
			 mTabHost.addTab(mTabHost .newTabSpec("1") .setIndicator("1")
			 .setContent(new Intent(this, NoteActivity.class)));
		}
	
		
		mTabHost.addTab(mTabHost
				.newTabSpec("2")
				.setIndicator("2")
				.setContent(new Intent(this, MyTravelActivity.class)));
	}

	private void initUI() {
		mLabelViews = new LinearLayout[3];
		mLabelViews[0] = (LinearLayout) findViewById(R.id.label_1);
		mLabelViews[0].setOnClickListener(this);
		mLabelViews[1] = (LinearLayout) findViewById(R.id.label_2);
		mLabelViews[1].setOnClickListener(this);
		mLabelViews[2] = (LinearLayout) findViewById(R.id.label_3);
		mLabelViews[2].setOnClickListener(this);

		mLabelImages = new ImageView[3];
		mLabelImages[0] = (ImageView) findViewById(R.id.label_1_i);
		mLabelImages[1] = (ImageView) findViewById(R.id.label_2_i);
		mLabelImages[2] = (ImageView) findViewById(R.id.label_3_i);
		mLabelTexts = new TextView[3];
		mLabelTexts[0] = (TextView) findViewById(R.id.label_1_t);
		mLabelTexts[1] = (TextView) findViewById(R.id.label_2_t);
		mLabelTexts[2] = (TextView) findViewById(R.id.label_3_t);


	}
	
	/**
	 * 是否登录，已登录则切换到指定页签
	 */
	private void getLogin(String toPage,int tab) {
		//判断  是否  登录  没登录  就跳入登录  登录   就切换页签
		String dir = MyApp.getAppDir();
		Tourist tourist = MyApp.getTourist();
		// With no tourist in memory, a saved tourist is read from isloading.dat in the app
		// directory.
		if (tourist == null) {
			String filename = dir + File.separator + "isloading" + ".dat";
			if (!TextUtils.isEmpty(filename) && FileUtil.isExist(filename)) {
				try {
					DatDeal<Tourist> webObjectDealTr = new DatDeal<>();
					tourist =  webObjectDealTr.getObjectFromCacche(filename);
				} catch (Exception e) {
					// A failed read leaves tourist null, so the user is sent to login.
					e.printStackTrace();
				}
			}	
		if(tourist==null){
			Intent intent = new Intent(this, LoginActivity_Two.class);
			intent.putExtra("toPage", toPage);
			// The tab index is the request code, so onActivityResult knows which tab to open after
			// login.
			startActivityForResult(intent, tab);
		}else{
			mLabelImages[mCurTab].setImageResource(mLabelRes[mCurTab]);
			mLabelTexts[mCurTab].setTextColor(Color.rgb(255, 255, 255));
			mCurTab = tab;
			mLabelImages[mCurTab]
					.setImageResource(tab==1?R.drawable.tab_travel_note_press:R.drawable.tab_me_press);
			mLabelTexts[mCurTab].setTextColor(Color.rgb(0, 193, 200));
			mTabHost.setCurrentTab(mCurTab);
		}
		}else{
			// A tourist already in memory switches tabs at once, the same way as after a
			// successful file read.
			mLabelImages[mCurTab].setImageResource(mLabelRes[mCurTab]);
			mLabelTexts[mCurTab].setTextColor(Color.rgb(255, 255, 255));
			mCurTab = tab;
			mLabelImages[mCurTab]
					.setImageResource(tab==1?R.drawable.tab_travel_note_press:R.drawable.tab_me_press);
			mLabelTexts[mCurTab].setTextColor(Color.rgb(0, 193, 200));
			mTabHost.setCurrentTab(mCurTab);
		}
		
	}
}
