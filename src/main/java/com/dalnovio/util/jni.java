/*
 * Declarations of native functions for scene configuration, track recording and a map engine, with
 * no Java bodies. Every member is static, and calling one before its native library is loaded
 * throws UnsatisfiedLinkError.
 */
package com.dalnovio.util;

public class jni {
	
	/**
	 * The scene id is a String here but an int or long in the other scene calls, so callers must
	 * convert it to each form.
	 */
	public static native int ReadConfigInfoByID(String lpszSceneId);
	
	public static native int GetSceneMapSizeByID(int sceneId);	
	public native static String GetSceneNameByID(int sceneId);
	public static native int DrAPIMgrGetSceneConfigInfo(long sceneId);	
	public static native void DrGetSceneAreaInfoList();
	public static native int DrAPIMgrBeginTrack(int trackId);
	public static native int DrAPIMgrRecordTrackPoint(double latitude, double longitude);
	public static native int DrAPIMgrEndTrack();
	public static native int DrAPIMgrCleanTrack(int sceneId);
	public static native int DrAPIMgrGetSceneTrackList(int sceneId);
	public static native int DrAPIMgrGetTrackItemData(int index);
	public static native int DrAPIMgrGetTrackPointList(int trackId);
	
	///Map

	public static native void DrMapEngineInit(String packageName, String dataPath, String resPath, int nCacheCount);
	public static native void DrMapEngineStartDownloadMap(String packageName);
	public static native int DrMapEngineGetIndexList(int level, int index, int idhigh, int w, int h);
	public static native int DrMapEngineGetChunkData(int x, int y, int z);
	public static native void DrMapEngineGetMapInfo();
	/**
	 * These two return Java double arrays whose length the declaration does not fix, so callers
	 * must check it before indexing.
	 */
	public static native double[] DrMapEngineGooglePixToMyPix(double x, double y);
	/**
	 * Pixel coordinates are passed as long while the zoom level is int, so int pixel values are
	 * widened on the call.
	 */
	public static native double[] DrMapEngineMappixTolatlng(long x, long y, int z);
	public static native void DrMapEngineStopDownloadMap();
	public static native float DrMapGetDownloadPercent();
	public static native void DrMapEngineSetCacheCount(int nCacheCount);
	public static native void DrMapEngineQuit();
	public static native void DrResetCurrentMap(String packageName);
	
	public static native int DrMapEngineGetTagInfoList(int x, int y, int w, int h, int z, int isgetnearestpoint);
	public static native int DrMapEngineGetTagInfoListInGrid(int row, int col, int l, int sceneId);
}
