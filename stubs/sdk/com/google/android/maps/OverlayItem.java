package com.google.android.maps;

/**
 * Stand-in for the Google Maps add-on for Android (API v1), which no registry serves: one marked
 * point of an ItemizedOverlay; this stand-in shows no title or text.
 */
public class OverlayItem {
	private final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
