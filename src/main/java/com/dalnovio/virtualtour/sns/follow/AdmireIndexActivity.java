/*
 * Hosts three tabs in a TabHost: the friends' activity feed, the members being followed, and the
 * fans. A radio group switches between them through the tab tags. Each tab's Activity gets a copy
 * of every extra this screen was started with, so all three lists see the same caller data.
 */
package com.dalnovio.virtualtour.sns.follow;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.dalnovio.virtualtour.R;

/**
 * 关注: 三个页签，好友动态(AdmireMsgListActivity)、我的关注(AdmireListActivity)、我的粉丝
 * (AdmiredByOthersListActivity)。SnsIndexActivity 的 TAG 和 memid 原样传给每个页签。
 */
public class AdmireIndexActivity extends TabActivity {

	/** 页签 */
	public static final String TAB_MSG = "好友动态";
	public static final String TAB_ADMIRE = "我的关注";
	public static final String TAB_FANS = "我的粉丝";

	private TabHost mth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admire_index);
		// mth must be assigned before the addTab calls below, because addTab builds each tab spec
		// from it.
		mth = getTabHost();
		addTab(TAB_MSG, AdmireMsgListActivity.class);
		addTab(TAB_ADMIRE, AdmireListActivity.class);
		addTab(TAB_FANS, AdmiredByOthersListActivity.class);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio button id maps to exactly one tab tag. An id not listed here leaves
				// the current tab unchanged.
				switch (checkedId) {
				case R.id.radio_button0:
					mth.setCurrentTabByTag(TAB_MSG);
					break;
				case R.id.radio_button1:
					mth.setCurrentTabByTag(TAB_ADMIRE);
					break;
				case R.id.radio_button2:
					mth.setCurrentTabByTag(TAB_FANS);
					break;
				}
			}
		});
	}

	private void addTab(String tag, Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		// putExtras(Intent) copies all extras of the launching intent into the tab's intent. This
		// is how TAG and memid reach each tab.
		intent.putExtras(getIntent());
		// The tag is both the indicator text and the key that setCurrentTabByTag looks up, so the
		// TAB_ constants must stay unique.
		mth.addTab(mth.newTabSpec(tag).setIndicator(tag).setContent(intent));
	}
}
