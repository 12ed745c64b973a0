package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for the Google Maps add-on for Android (API v1), which no registry serves: something a
 * MapView draws over its background.
 */
public abstract class Overlay {

	/**
	 * Draws nothing; subclasses draw their marks.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Called when the map is tapped at the point; true when this overlay handled the tap.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
