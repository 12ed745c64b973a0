package com.mapabc.mapapi;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the MapABC map SDK for Android, which no registry serves: the Google Maps
 * stand-in's map view (a plain background with its overlays, no tiles and no network), with
 * this SDK's controller.
 */
public class MapView extends com.google.android.maps.MapView {
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public MapController getController() {
		return controller;
	}
}
