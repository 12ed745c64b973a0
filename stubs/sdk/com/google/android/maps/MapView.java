package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps add-on for Android (API v1), which no registry serves. The map view
 * shows a plain background, with no tiles and no network, and draws its overlays on it. Points are
 * placed by the Web Mercator projection around the centre set through its controller. A tap goes
 * to the overlays, topmost first, until one handles it.
 */
public class MapView extends View {
	private static final int BACKGROUND_COLOR = 0xFFE8E4D8;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint mapCenter = new GeoPoint(0, 0);
	private int zoomLevel = 1;
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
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

			public GeoPoint fromPixels(int x, int y) {
				double worldX = worldX(mapCenter) + x - getWidth() / 2;
				double worldY = worldY(mapCenter) + y - getHeight() / 2;
				double longitude = worldX / worldSize() * 360 - 180;
				double latitude = Math.toDegrees(
						Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize()))));
				return new GeoPoint((int) Math.round(latitude * 1E6),
						(int) Math.round(longitude * 1E6));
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
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(point, this)) {
						break;
					}
				}
			}
		}
		return true;
	}
}
