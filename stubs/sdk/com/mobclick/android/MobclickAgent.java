package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent, which no registry serves. It records
 * nothing and sends nothing; only the members the app calls are here.
 */
public class MobclickAgent {

	public static void setDebugMode(boolean debugMode) {
	}

	public static void setAutoLocation(boolean autoLocation) {
	}

	public static void setDefaultReportPolicy(Context context, int reportPolicy) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
