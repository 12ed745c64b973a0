package com.mapabc.mapapi;

/**
 * Stand-in for the MapABC map SDK for Android, which no registry serves: moves and zooms one
 * MapView, as the Google Maps stand-in's.
 */
public class MapController extends com.google.android.maps.MapController {

	MapController(MapView mapView) {
		super(mapView);
	}
}
