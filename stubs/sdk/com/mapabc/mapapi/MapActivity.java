package com.mapabc.mapapi;

/**
 * Stand-in for the MapABC map SDK for Android, which no registry serves: the Activity that hosts a
 * MapView.
 */
public abstract class MapActivity extends com.google.android.maps.MapActivity {
	public static final int MAP_MODE_VECTOR = 2;

	/**
	 * Picks vector or bitmap map data; this stand-in shows a plain background either way.
	 */
	public void setMapMode(int mapMode) {
	}
}
