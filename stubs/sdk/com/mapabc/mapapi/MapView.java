package com.mapabc.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MapABC map SDK for Android, which no registry serves. The map view shows a
 * plain background, with no tiles and no network, and draws its overlays on it. Points are placed
 * by the Web Mercator projection around the centre set through its controller.
 */
public class MapView extends ViewGroup {
	private static final int BACKGROUND_COLOR = 0xFFE8E4D8;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint mapCenter = new GeoPoint(0, 0);
	private int zoomLevel = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * This stand-in shows no zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.x = (int) Math.round(worldX(in) - worldX(mapCenter)) + getWidth() / 2;
				out.y = (int) Math.round(worldY(in) - worldY(mapCenter)) + getHeight() / 2;
				return out;
			}
		};
	}

	void setMapCenter(GeoPoint point) {
		mapCenter = point;
		invalidate();
	}

	void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
		invalidate();
	}

	/** Pixels across the whole world at the current zoom level. */
	private double worldSize() {
		return 256 * Math.pow(2, zoomLevel);
	}

	private double worldX(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360 * worldSize();
	}

	private double worldY(GeoPoint point) {
		double sinLatitude = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * worldSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND_COLOR);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}
}
