/*
 * Reads this app's own version code and name from PackageManager, falling back to -1 or "" when
 * the lookup throws NameNotFoundException.
 */
package com.dalnovio.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 本应用的版本号和版本名（来自PackageManager）。
 */
public class Config {

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
