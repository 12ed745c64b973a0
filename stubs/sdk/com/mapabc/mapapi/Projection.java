package com.mapabc.mapapi;

import android.graphics.Point;

/**
 * Stand-in for the MapABC map SDK for Android, which no registry serves: turns map points into
 * pixels of a MapView.
 */
public interface Projection {

	/**
	 * Pixel of the point on the view, written into out (a new Point when out is null) and
	 * returned.
	 */
	Point toPixels(GeoPoint in, Point out);
}
