/*
 * Device helpers that report screen density and pixel size, a code for a few fixed screen
 * resolutions, and whether Wi-Fi is connected. Each method is static, reads from the context or
 * activity it is passed, and keeps no state.
 */
package com.dalnovio.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.HashMap;

public class Tools {
	
	/**
	 * 获取屏幕的密度
	 * 
	 * @param act
	 *            Activity，表示应用中的当前活动窗口
	 * @return float, 屏幕密度
	 */
	public static float getDensity(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		Display dis = act.getWindowManager().getDefaultDisplay();

		// Stays at 1.0 when the window has no default display.
		float ret = 1.0f;

		if (dis != null) {
			dis.getMetrics(dm);
			ret = dm.density;
		}

		return ret;
	}
	/** 
     * 获取屏幕的宽和高，并放置到HashMap中返回,
     * 通过key为"w"和"h"进行获取值
     * 
     * @param context
     *            上下文对象
     * @return HashMap<String, Integer>,屏幕的宽和高
     */
    public static HashMap<String, Integer> getWidth_Height(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getApplicationContext().getResources().getDisplayMetrics();                                       //获取屏幕信息
                          
        // Sizes are in pixels as reported by the application resources, and callers read them with
        // the keys "w" and "h".
        HashMap<String, Integer> hm = new HashMap<String, Integer>();
        hm.put("w", dm.widthPixels);
        hm.put("h", dm.heightPixels);

        return hm;
    }
    
	/**
	 * 获取手机屏幕分辨率
	 * 
	 * @param context
	 *            上下文对象
	 * 
	 * @return int, 根据手机屏幕分辨率不同返回不同分辨率类型，未识别的分辨率返回0。
	 */
	public static int getScreenMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics(); // 获取屏幕信息
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int screenMetrics = 0;
		// Only exact sizes match, so orientation matters: 480x800 gives 3, but the same screen
		// reported as 800x480 gives 0.
		if (width == 480 && height == 800) {
			screenMetrics = 3;
		} else if (width == 320 && height == 480) {
			screenMetrics = 2;
		} else if (width == 240 && height == 320) {
			screenMetrics = 1;
		} else if (width == 640 && height == 960) {
			screenMetrics = 4;
		} else if (width == 720) {
			screenMetrics = 5;
		} 

		return screenMetrics;
	}
	
	/**
	 * 判断当前网络是否是wiff
	 */
	public static boolean checkNetworkStatusIsWiff(Context context)
	  {
	    NetworkInfo.State state;
	    boolean isWiff = false;
	    ConnectivityManager connectivityManager = (ConnectivityManager)context.
	        getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Wi-Fi is checked only when there is no active network or its state is CONNECTED or
	    // UNKNOWN; any other active state, such as CONNECTING or DISCONNECTED, leaves the result
	    // false.
	    if (connectivityManager != null)
	    {
	      NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
	      if (activeInfo != null)
	      {
	        state = activeInfo.getState();
	        if (state == NetworkInfo.State.CONNECTED)
	        {
	          // The result follows the Wi-Fi network's own connected flag, not the active
	          // network's, so an active mobile link with Wi-Fi down returns false.
	          NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	          if (wifiInfo != null)
	          {
	            isWiff = wifiInfo.isConnected(); // wiff
	          }
	          
	        }
	        else if (state == NetworkInfo.State.UNKNOWN)
	        {
	        	NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        if (wifiInfo != null)
		        {
		          isWiff = wifiInfo.isConnected(); // wiff
		        }
	        } 
	      }
	      else
	      {
	    	  NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	          if (wifiInfo != null)
	          {
	            isWiff = wifiInfo.isConnected(); // wiff
	          }
	      }
	    }
	    return isWiff;
	  }

}
