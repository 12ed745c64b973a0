/*
 * Shows a full-screen Google map centred on the latitude and longitude from the starting intent at
 * zoom 16, with a pin bitmap marking that point. onCreate stores the point and bitmap in fields
 * that the inner overlay reads on every draw.
 */
package com.dalnovio.virtualtour.microtourhall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.dalnovio.virtualtour.R;

public class GoogleMapActivity extends MapActivity {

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
		//去掉标题栏   
		requestWindowFeature(Window.FEATURE_NO_TITLE);                                                  
		//设置Window flag   
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		//设置Content 前设定  
		setContentView(R.layout.page_google_map);

		mapView = (MapView)findViewById(R.id.mapview);
		//使地图具有内建缩放控件 
		mapView.setBuiltInZoomControls(true);
	    //使地图可以点击 
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapController = mapView.getController();
		// Degrees are scaled to integer microdegrees, so latitude 30.25 becomes 30250000. A
		// missing extra defaults to 0 and centres the map on (0,0).
		mGeoPoint = new GeoPoint (
			    (int) (this.getIntent().getDoubleExtra("latitude", 0) * 1E6),
			    (int) (this.getIntent().getDoubleExtra("longitude", 0) * 1E6)
			    );
		mapController.animateTo(mGeoPoint);
		mapController.setZoom(16); 
		mBmpLoc = BitmapFactory.decodeResource(getResources(), R.drawable.loc_pin);
		myLocOverlay = new MyLocOverlay(); 
		mapView.getOverlays().add(myLocOverlay);
		

	}

	// 判断当前目录是否显示的路线。直接返回false就可以。
	protected boolean isRouteDisplayed() {
		// Returning false tells the map framework that no route is shown.
		return false;
	}

	class MyLocOverlay extends Overlay {

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// The pin is skipped until both the point and the bitmap exist.
			if (mGeoPoint != null && mBmpLoc != null) {
				Point myScreenCoords = new Point();
				mapView.getProjection().toPixels(mGeoPoint, myScreenCoords);
				// Offsetting by half the width and the full height puts the pin's bottom centre on
				// the point. A 40x40 pin at (100,100) is drawn from (80,60).
				canvas.drawBitmap(mBmpLoc,
						myScreenCoords.x - mBmpLoc.getWidth() / 2,
						myScreenCoords.y - mBmpLoc.getHeight(), null);
			}
		}
	}

}
