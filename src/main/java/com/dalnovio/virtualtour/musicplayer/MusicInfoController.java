/*
 * Lazily creates one shared instance. The synchronized getInstance keeps concurrent first calls
 * from creating two, and the private constructor blocks any other creation.
 */
package com.dalnovio.virtualtour.musicplayer;

import android.content.Context;

/**
 * 音乐播放器控制器，整个应用只有一个（由 MyApp 创建）。
 */
public class MusicInfoController {

	private static MusicInfoController mInstance = null;

	private MusicInfoController() {
	}

	public static synchronized MusicInfoController getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MusicInfoController();
		}
		return mInstance;
	}
}
