/*
 * Shows a full-screen vector map centred on the latitude and longitude from the starting intent at
 * zoom 15, with a pin bitmap drawn over that point. onCreate fills the point and bitmap fields,
 * and the inner overlay reads them on every draw.
 */
package com.dalnovio.virtualtour.microtourhall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapActivity;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Overlay;
import com.dalnovio.virtualtour.R;

public class GMapActivity extends MapActivity {

	MapView mapView;
	MyLocOverlay myLocOverlay;
	// mapView控制器
	private MapController mapController;
	// 当前位置
	GeoPoint mGeoPoint = null;
	// 位置标记图片
	Bitmap mBmpLoc = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		setMapMode(MAP_MODE_VECTOR);
		 //去掉标题栏   
		 requestWindowFeature(Window.FEATURE_NO_TITLE);                                                  
		 //设置Window flag   
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		 //设置Content 前设定  
		 setContentView(R.layout.gmap);
		 
		mapView = (MapView)findViewById(R.id.mapview);
		//使地图具有内建缩放控件 
		mapView.setBuiltInZoomControls(true);
	    //使地图可以点击 
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapController = mapView.getController();
		// Degrees become integer microdegrees, so latitude 39.5 becomes 39500000. A missing extra
		// defaults to 0, which centres the map on (0,0).
		mGeoPoint = new GeoPoint (
			    (int) (this.getIntent().getDoubleExtra("latitude", 0) * 1E6),
			    (int) (this.getIntent().getDoubleExtra("longitude", 0) * 1E6)
			    );
		mapController.animateTo(mGeoPoint);
		mapController.setZoom(15); 
		mBmpLoc = BitmapFactory.decodeResource(getResources(), R.drawable.loc_pin);
		myLocOverlay = new MyLocOverlay(); 
		mapView.getOverlays().add(myLocOverlay);

	}

	// 判断当前目录是否显示的路线。直接返回false就可以。
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	class MyLocOverlay extends Overlay {

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// Nothing is drawn until both the point and the bitmap are set.
			if (mGeoPoint != null && mBmpLoc != null) {
				Point myScreenCoords = new Point();
				mapView.getProjection().toPixels(mGeoPoint, myScreenCoords);
				// The pin is centred horizontally with its bottom edge on the point. A 32x48 pin
				// at pixel (200,300) is drawn from (184,252).
				canvas.drawBitmap(mBmpLoc, myScreenCoords.x - mBmpLoc.getWidth() / 2,
						myScreenCoords.y - mBmpLoc.getHeight(), null);
			}
		}
	}
}
