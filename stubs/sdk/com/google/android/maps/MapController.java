package com.google.android.maps;

/**
 * Stand-in for the Google Maps add-on for Android (API v1), which no registry serves: moves and
 * zooms one MapView.
 */
public class MapController {
	private final MapView mapView;

	protected MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Centres the map on the point at once; there is no animation in this stand-in.
	 */
	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	/**
	 * Sets the zoom level (0 shows the whole world in 256 pixels, each level doubles it) and
	 * returns it.
	 */
	public int setZoom(int zoomLevel) {
		mapView.setZoomLevel(zoomLevel);
		return zoomLevel;
	}
}
