package com.dalnovio.network.download;

import android.app.Activity;

/**
 * 离线地图下载界面。只保留下载进度：原生引擎下载地图时通过 jnisetprogress.setprogress 写入，
 * MoreIndex 每 500 毫秒读取一次。
 */
public class MapdownloadActivity extends Activity {

	/** 当前地图下载进度，0..100 */
	public static int progress = 0;
}
