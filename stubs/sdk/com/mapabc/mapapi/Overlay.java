package com.mapabc.mapapi;

import android.graphics.Canvas;

/**
 * Stand-in for the MapABC map SDK for Android, which no registry serves: something a MapView draws
 * over its background.
 */
public abstract class Overlay {

	/**
	 * Draws nothing; subclasses draw their marks.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
