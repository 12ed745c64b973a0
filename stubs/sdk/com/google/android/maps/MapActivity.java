package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps add-on for Android (API v1), which no registry serves: the Activity
 * that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Whether the screen shows a route.
	 */
	protected abstract boolean isRouteDisplayed();
}
