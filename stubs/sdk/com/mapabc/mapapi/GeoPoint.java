package com.mapabc.mapapi;

/**
 * Stand-in for the MapABC map SDK for Android, which no registry serves: a point in integer
 * micro-degrees (degrees times 1E6), as the Google Maps stand-in's.
 */
public class GeoPoint extends com.google.android.maps.GeoPoint {

	public GeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
	}
}
