/*
 * Bound service wrapping one MediaPlayer that clients reach through LocalBinder. Clients load a
 * source, then call start, pause or stop. mIsInitialized gates every playback call, so calls made
 * before a source loads, after a failed load or after stop do nothing.
 */
package com.dalnovio.virtualtour.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 音频播放服务（绑定使用）：准备好后广播 com.dalnovio.musicplayerservice.prepared，播放完广播 com.dalnovio.musicplayerservice.playcompleted。
 */
public class MusicPlayerService extends Service {

	private static final String ACTION_PREPARED = "com.dalnovio.musicplayerservice.prepared";
	private static final String ACTION_PLAYCOMPLETED = "com.dalnovio.musicplayerservice.playcompleted";

	private final IBinder mBinder = new LocalBinder();
	private MediaPlayer mMediaPlayer;
	// 是否已设置音源并准备好
	private boolean mIsInitialized = false;

	public class LocalBinder extends Binder {
		public MusicPlayerService getService() {
			return MusicPlayerService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				sendBroadcast(new Intent(ACTION_PLAYCOMPLETED));
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mIsInitialized = false;
		mMediaPlayer.release();
		mMediaPlayer = null;
		super.onDestroy();
	}

	/** 设置音源（文件路径）并准备 */
	public void setDataSource(String path) {
		try {
			// reset returns the player to idle from any state, so a new source can be set while
			// another is loaded or playing.
			mMediaPlayer.reset();
			mIsInitialized = false;
			mMediaPlayer.setDataSource(path);
			prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 设置音源（文件中的一段，如 assets 中的文件）并准备 */
	public void setDataSource(FileDescriptor fd, long offset, long length) {
		try {
			mMediaPlayer.reset();
			mIsInitialized = false;
			mMediaPlayer.setDataSource(fd, offset, length);
			prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void prepare() throws IOException {
		// prepare is synchronous and blocks the calling thread until the source is ready; the
		// broadcast goes out only on success.
		mMediaPlayer.prepare();
		mIsInitialized = true;
		sendBroadcast(new Intent(ACTION_PREPARED));
	}

	public boolean isPlaying() {
		return mIsInitialized && mMediaPlayer.isPlaying();
	}

	public void start() {
		if (mIsInitialized) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mIsInitialized) {
			mMediaPlayer.pause();
		}
	}

	public void stop() {
		if (mIsInitialized) {
			mMediaPlayer.stop();
			// A stopped player must be prepared again, so start works only after another
			// setDataSource call.
			mIsInitialized = false;
		}
	}
}
