package com.google.android.maps;

/**
 * Stand-in for the Google Maps add-on for Android (API v1), which no registry serves: one marked
 * point of an ItemizedOverlay, with a title and a short text.
 */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
