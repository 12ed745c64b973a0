/*
 * Base activity that records whether the app has left the foreground and forwards a theme extra to
 * every activity it starts. mPaused follows onPause and onResume; mExited is set when the screen
 * is locked at pause or when the user leaves without this activity having just started another
 * one, and is cleared only when the task's root activity resumes. Every start method copies a
 * non-empty PARAM_THEME from the incoming intent and sets mStartingActivity, which onResume
 * clears. onCreate also loads default preferences and screen metrics into public fields, and the
 * popup menu is dismissed on pause and on destroy.
 */
package com.dalnovio.virtualtour;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.dalnovio.util.Tools;

import java.util.HashMap;

/**
 * 基类Activity
 */
public class BaseActivity extends Activity {

	/**
	 * Extra key copied from this activity's launch intent into every intent it starts.
	 */
	public static final String PARAM_THEME = "param_theme";

	private boolean mExited;
	private boolean mPaused = true;

	/** 是否正在开启一个新的Activity */
	private boolean mStartingActivity;
	
    /**
     * Default shared preferences; null until onCreate runs.
     */
    public SharedPreferences sp;
    
    //屏幕类型
    public int screentype = 3;
    //屏幕高度
    public int screenHeight = 800;
    //屏幕宽度
    public int screenWidth = 480;
    public float density = 1.0F;
    
    protected PopupWindow menuWindow;
	/**
	 * 在跳转的Intent中添加属性参数
	 * 
	 * @param intent
	 */
	private void addThemeIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		// An empty or missing value is not copied into the outgoing intent.
		String value = getIntent().getStringExtra(PARAM_THEME);
		if (!TextUtils.isEmpty(value)) {
			intent.putExtra(PARAM_THEME, value);
		}
	}

	/**
	 * 根据key从原Intent中获取value，并将其放入新的Intent中，便于页面的相互跳转
	 * 
	 * @param intent
	 * @param key
	 */
	protected void addValueIntentByKey(Intent intent, String key) {
		// A null intent or an empty key makes this a no-op, and an empty value is not copied.
		if (intent == null || TextUtils.isEmpty(key)) {
			return;
		}
		
		String value = getIntent().getStringExtra(key);
		if (!TextUtils.isEmpty(value)) {
			intent.putExtra(key, value);
		}
	}

	public Context getContext() {
		return this;
	}

	/**
	 * 判断当前的Activity是否处于暂停状态
	 * 
	 * @return
	 */
	public boolean isPaused() {
		return mPaused;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        screentype = Tools.getScreenMetrics(this);
        HashMap<String,Integer> screenSize = Tools.getWidth_Height(this);
        // The map must contain the keys "w" and "h": a missing key gives null, and unboxing it
        // into the int field throws NullPointerException.
        screenWidth  = screenSize.get("w");
        screenHeight = screenSize.get("h");
        density = Tools.getDensity(this);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// A popup still showing is dismissed so it is not left attached to the window being
		// destroyed.
		if ((menuWindow != null) && (menuWindow.isShowing())) {
			menuWindow.dismiss();
		}
	}

	/**
	 * 判断当前的应用是否处于退出状态
	 * 
	 * @return
	 */
	public boolean ismExited() {
		return mExited;
	}

	@Override
	protected void onPause() {
		super.onPause();

		mPaused = true;
		if ((menuWindow != null) && (menuWindow.isShowing())) {
			menuWindow.dismiss();
		}
		// 判断锁屏状态，锁屏则mExited=true,代表应用退出
		if (isScreenLocked()) {
			mExited = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mPaused = false;
		mStartingActivity = false;
		// A non-root activity resuming keeps mExited true; only the task's root activity resets
		// it.
		if (mExited) {
			if (isTaskRoot()) { // 如果当前的Activity是主窗体，则表示应用  已经从后台转到前台
				mExited = false;
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// mStartingActivity is set by every start method and cleared again in onResume. While it is
		// set, leaving does not set mExited.
		if (!mStartingActivity) {
			mExited = true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("analytics:exited", mExited);
	}

	@Override
	public void startActivity(Intent intent) {
		addThemeIntent(intent);
		super.startActivity(intent);

		// Set after super returns, which is still before the system pauses this activity, so
		// onUserLeaveHint sees the flag set.
		mStartingActivity = true;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		addThemeIntent(intent);
		super.startActivityForResult(intent, requestCode);

		mStartingActivity = true;
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		addThemeIntent(intent);

		// Here the flag is set before the call and stays set even when super returns false and
		// nothing is started.
		mStartingActivity = true;
		return super.startActivityIfNeeded(intent, requestCode);
	}

	/**
	 * 新启动一个外部Activity
	 * 
	 * @param intent
	 */
	public void startExternalActivity(Intent intent) {
		addThemeIntent(intent);
		// This goes through the startActivity override above, which repeats the theme copy with
		// the same value and already sets mStartingActivity.
		startActivity(intent);

		mStartingActivity = true;
	}

	/**
	 * 判断是否锁屏：键盘锁定或屏幕未点亮
	 * 
	 * @return true：已锁定；false:未锁定
	 */
	protected boolean isScreenLocked() {
		android.app.KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		android.os.PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// True when the keyguard restricts input or the screen is off; either case makes onPause
		// set mExited.
		return keyguardManager.inKeyguardRestrictedInputMode()
				|| !powerManager.isScreenOn();
	}
}
