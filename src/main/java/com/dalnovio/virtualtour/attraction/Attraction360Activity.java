/*
 * Shows a 360-degree view by loading a bundled Flash file in a fullscreen WebView, with JavaScript
 * and plugins enabled and one of five data files chosen at random. onDestroy releases the
 * WebView's cache and drawing resources before destroying it.
 */
package com.dalnovio.virtualtour.attraction;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dalnovio.virtualtour.R;

public class Attraction360Activity extends Activity{
	private WebView wv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView, as Android requires for window features.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attr_360);
		wv = (WebView)findViewById(R.id.wv);
		wv.freeMemory();
		wv.getSettings().setJavaScriptEnabled(true);//WebView象某些JavaScript那样，是默认禁用的
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//这个没有被加载的Layout占用。
		wv.getSettings().setPluginsEnabled(true);  //启用插件。 
		// Math.random()*10 lies in [0,10), so %5 lies in [0,5), and +1 gives 1 to 5 after the
		// cast; for example 7.3 % 5 = 2.3, plus 1 gives 3.
		int dataIndex = (int)((Math.random() * 10) % 5 + 1);
		wv.loadUrl("file:///android_asset/G360.swf?url=GData"+dataIndex+".xml");
	}

	@Override
	protected void onDestroy() {
		// The WebView is cleared and destroyed before super.onDestroy.
		wv.clearCache(false);
		wv.freeMemory();
		wv.destroyDrawingCache();
		wv.destroy();  
		wv = null;
		super.onDestroy();
	}
	
}
