package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps add-on for Android (API v1), which no registry serves: turns map
 * points into pixels of a MapView and back.
 */
public interface Projection {

	/**
	 * Pixel of the point on the view, written into out (a new Point when out is null) and
	 * returned.
	 */
	Point toPixels(GeoPoint in, Point out);

	/**
	 * The map point under a pixel of the view.
	 */
	GeoPoint fromPixels(int x, int y);
}
