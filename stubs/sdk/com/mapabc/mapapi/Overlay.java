package com.mapabc.mapapi;

import android.graphics.Canvas;

/**
 * Stand-in for the MapABC map SDK for Android, which no registry serves: something a MapView draws
 * over its background.
 */
public abstract class Overlay extends com.google.android.maps.Overlay {

	/**
	 * Draws nothing; subclasses draw their marks.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * The Google Maps stand-in's view draws its overlays through here.
	 */
	@Override
	public void draw(Canvas canvas, com.google.android.maps.MapView mapView, boolean shadow) {
		draw(canvas, (MapView) mapView, shadow);
	}
}
