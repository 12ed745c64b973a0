/*
 * Only builds the Intent; the caller still has to start it.
 */
package com.dalnovio.util.net;

import android.content.Intent;
import android.provider.Settings;

/**
 * 网络设置相关。
 */
public class NetworkUtil {

	/**
	 * 打开系统无线和网络设置的Intent
	 */
	public static Intent getWirelessSettingsIntent() {
		return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	}
}
