/*
 * Static helpers that read, write and remove single typed values in named private
 * SharedPreferences files. The class also holds the file and key names the app uses with them.
 * Each writer opens the file, changes one key through an editor and commits it at once. Each
 * reader returns a fallback when the context or value is missing. A value must be read with the
 * same type it was written with, because the platform getters throw ClassCastException on a type
 * mismatch.
 */
package com.dalnovio.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	
	/**
	 * File that holds the user's email and password under the two keys below.
	 */
	public final static String SP_FILE_USERINFO = "com.dalnovio.virtualtour_preferences";//用户信息sharepreference文件名称
	public final static String SP_KEY_USERINFO_USEREMAIL = "userEmail";//用户email
	public final static String SP_KEY_USERINFO_USERPWD = "userPwd";//用户密码
	
	/**
	 * File that holds the saved network-state setting under the key below.
	 */
	public final static String SP_FILE_WIFF_STADE_SETTING = "com_dalnovio_virtualtour_preferences_wiff_stade_setting";//网络状态设置sharepreference文件名称
	public final static String SP_KEY_WIFF_STADE = "wiffStade";//wiff网络状态键名
	
	//删除微游收藏的记录时间文件
	public final static String SP_FILE_DELETE_MICROTOUR_TIME = "com_dalnovio_virtualtour_preferences_microtour_time";//删除微游收藏的记录时间文件
	public final static String SP_KEY_DELETE_MICROTOUR_TIME_DOTIME = "doTime";//一次删除的时间
	
	/**
	 * sharePreference 存储string相关方法
	 */
	public static void saveStringSPValue(Context context,String spFileName,String key,String value){
		// With a null context the call does nothing, so the write is dropped without any error.
		if(context != null){
			SharedPreferences settings = context.getSharedPreferences(spFileName,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			// commit writes to disk synchronously on the calling thread, and its boolean result is
			// ignored, so a failed write is not reported.
			editor.commit();
		}		
	}
	/**
	 * sharePreference 存储整型相关方法
	 */
	public static void saveIntSPValue(Context context,String spFileName,String key,int value){
		if(context != null){
			SharedPreferences settings = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(key, value);
			editor.commit();
		}		
	}
	
	/**
	 * sharePreference 存储Long相关方法
	 */
	public static void saveLongSPValue(Context context,String spFileName,String key,long value){
		if(context != null){
			SharedPreferences settings = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(key, value);
			editor.commit();
		}		
	}
	
	
	/**
	 * 获取sharePreference存储Long相关方法
	 */
	public static long getLongSPValue(Context context,String spFileName,String key){
		// Falls back to 0 when the context or key is null or the key is absent, so a stored 0 and
		// a missing value look the same to the caller.
		long vaule = 0;
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(spFileName,Context.MODE_PRIVATE);
			if(sp != null && key != null){
				vaule = sp.getLong(key, 0);
			}
		}
		return vaule;
	}
	
	
	/**
	 * 获取sharePreference存储string相关方法
	 */
	public static String getStringSPValue(Context context,String spFileName,String key){
		// Returns null for a null context, a null key or an absent key, so callers must check for
		// null.
		String vaule = null;
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(spFileName,Context.MODE_PRIVATE);
			if(sp != null && key != null){
				vaule = sp.getString(key, null);
			}
		}
		return vaule;
	}
	
	/**
	 * 获取sharePreference存储int相关方法
	 */
	public static int getIntSPValue(Context context,String spFileName,String key,int defaultValue){
		// Unlike the long and string readers, the caller picks the fallback here, and it is
		// returned when the context is null or the key is absent.
		int vaule = defaultValue;
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(spFileName,Context.MODE_PRIVATE);
			if(sp != null){
				vaule = sp.getInt(key, defaultValue);
			}
		}
		return vaule;
	}
	
	/**
	 * 获取sharePreference存储boolean相关方法
	 */
	public static boolean getBooleanSPValue(Context context,String spFileName,String key,boolean defaultValue){
		boolean vaule = defaultValue;
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences(spFileName,Context.MODE_PRIVATE);
			if(sp != null){
				vaule = sp.getBoolean(key, defaultValue);
			}
		}
		return vaule;
	}
	
	/**
	 * sharePreference 存储boolean相关方法
	 */
	public static void saveBooleanSPValue(Context context,String spFileName,String key,boolean value){
		if(context != null){
			SharedPreferences settings = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}		
	}
     
    /**
     * sharePreference 删除一个值
     */
    public static void removeSPValue(Context context,String spFileName,String key){
    	if(context != null){
    		SharedPreferences settings = context.getSharedPreferences(spFileName,Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = settings.edit();
        	// Removing a key that is not stored changes nothing, but commit still runs.
        	editor.remove(key);
        	editor.commit();
    	}
    }
}
