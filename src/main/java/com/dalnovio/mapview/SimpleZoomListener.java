/*
 * Turns touch events on the map view into pan, pinch-zoom and tap actions on a shared ZoomState,
 * which setZoomState must supply before any touch. A one-finger drag moves the pan offset and the
 * origin by opposite amounts. A press that stays within 10 px is a tap and is tested against
 * scenic tags, then micro-tour tags, then facility icons of the tapped tile. Two fingers scale the
 * view live, and when one lifts, zoomfunction steps the layer or keeps only the translation.
 */
package com.dalnovio.mapview;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dalnovio.util.FacilitytagManager;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

public class SimpleZoomListener implements View.OnTouchListener {
	private ZoomState mState;
	/**
	 * Pinch start: midpoint mxh/myh, finger distance mGap, and disX/disY as the midpoint's offset
	 * from the pan.
	 */
	private float mxh, myh, mGap;
	private int disX, disY;
	private boolean clickflag;
	/**
	 * zoomflag is 1 after the pinch ratio passes 1.5, 2 below 0.7, 0 once back between; the pan
	 * before the pinch lets the origin follow.
	 */
	private int zoomflag = 0,panXbeforezoom,panYbeforezoom;
	private MainActivity activity;
	/**
	 * mX/mY are the last position for drag deltas; mDownX/mDownY the press point for the tap test.
	 */
	private int mX, mY, mDownX, mDownY;

	public SimpleZoomListener(MainActivity activity) {
		this.activity = activity;
	}

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	public void setMimagestate(Imagestate mimagestate) {
	
	}
	private final int TIME = 1;

	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		int pointCount = event.getPointerCount();

		if (pointCount == 1) {
			final int x = (int) event.getX(), y = (int) event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				clickflag = true;
				mX = x;
				mY = y;
				mDownX = x;
				mDownY = y;
				break;
			case MotionEvent.ACTION_UP:
				if (clickflag) {
					int j = -1;
					if (MainActivity.showscenictag && MainActivity.scenictag != null) {
						// Hit tests take map coordinates, the origin plus the screen point.
						j = MainActivity.scenictag.is_hitattr(mState.getmState(), mState.getOriginX()+x, mState.getOriginY()+y);	
					}
					if (j != -1) {
						activity.dismissfacilitylayout();
						activity.gotoAttractionCommentActivity(j);
					}else if (MainActivity.microtourtag != null&& Imagestate.getShowFacilityflag(10)) {
						j = MainActivity.microtourtag.is_hit(mState.getmState(), mState.getOriginX()+x, mState.getOriginY()+y);
						if (j != -1) {
							movepopview(x, y, false);
							activity.dismissfacilitylayout();
							activity.showmicrotour(j);
						}else{
							clickFacility(x, y);
						}
					}else{
						clickFacility(x, y);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				activity.dismissmicrotourlayout();
				activity.dismissfacilitylayout();
				int dx = x - mX;
                int dy = y - mY;
                // The 10 px threshold is measured from the down position, so it applies to the
                // whole drag.
                if((x-mDownX>=10 || y-mDownY>=10) || (x-mDownX<=-10 || y-mDownY<=-10))
                	clickflag = false;
				// A 20 px drag right adds 20 to pan and takes 20 from origin, so origin plus a
				// screen point keeps naming the same map point.
				mState.setPanX(mState.getPanX() + dx,0);
				mState.setPanY(mState.getPanY() + dy,0);
				mState.setOriginX(mState.getOriginX() - dx);
				mState.setOriginY(mState.getOriginY() - dy);
				mState.notifyObservers();
				mX = x;
				mY = y;
				break;
			}
		}
		if (pointCount == 2) {
			clickflag = false;
			float zoom, xh, yh, x0, y0, x1, y1;
			try {
				x0 = event.getX(0);
				y0 = event.getY(0);
				x1 = event.getX(1);
				y1 = event.getY(1);
			} catch (Exception e) {
				// Reading a pointer that is gone throws, and the event is then reported unhandled.
				return false;
			}
			zoom = getGap(x0, x1, y0, y1);
			xh = (x0 + x1) / 2;
			yh = (y0 + y1) / 2;

			switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
				mGap = zoom;
				mxh = xh;
				myh = yh;
				panXbeforezoom = mState.getPanX();
				panYbeforezoom = mState.getPanY();
				disX = (int) (mxh - mState.getPanX());
				disY = (int) (myh - mState.getPanY());
				break;
			// The first pointer lifted, so the drag continues from the second finger;
			// ACTION_POINTER_2_UP is the mirror case.
			case MotionEvent.ACTION_POINTER_UP:
				mX = (int) x1;
				mY = (int) y1;
				zoomfunction(xh, yh);
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				mX = (int) x0;
				mY = (int) y0;
				zoomfunction(xh, yh);
				break;
			case MotionEvent.ACTION_MOVE:	
				// Against the start gap: 200 then 320 gives 1.6 and zoomflag 1, and coming back to
				// 250 gives 1.25 and resets it, so the ratio at release decides.
				zoom = zoom / mGap;
				if (zoom > 1.5) {
					zoomflag = 1;
				} else if (zoom < 0.7) {
					zoomflag = 2;
				} else if (zoomflag != 0&&zoom >= 0.7&&zoom <= 1.5) {
					zoomflag = 0;
				}
				mState.setZoomflag(true);
				mState.setZoom(zoom);
				// Zoom 2, midpoint 400 and disX 150 give pan 50.
				mState.setPanX((int) ((xh / zoom) - disX),0);
				mState.setPanY((int) ((yh / zoom) - disY),0);
				mState.notifyObservers();		
				break;
			}
		}
		return true;
	}

	/**
	 * Outside a threshold, or at a layer limit, only the translation survives; otherwise the layer
	 * steps by one and the midpoint and offsets go to mState for the redraw.
	 */
	private void zoomfunction(float xh, float yh) {
		if (zoomflag == 0) {
			mState.setZoomflag(false);
			mState.setPanX((int) (xh - disX),0);
			mState.setPanY((int) (yh - disY),0);
			mState.setOriginX(mState.getOriginX() - (mState.getPanX() - panXbeforezoom));
			mState.setOriginY(mState.getOriginY() - (mState.getPanY() - panYbeforezoom));
			mState.notifyObservers();
		} else if (zoomflag == 1) {
			// The layer stays at most nLayers - 1 here and at least nminLayers when zooming out.
			if (mState.getmState() < Imagestate.getnLayers() - 1) {
				mState.setZoomflag(false);
				mState.setFlag(1);
				mState.setXh(xh);
				mState.setYh(yh);
				mState.setZoompanX(disX);
				mState.setZoompanY(disY);
				mState.setmState(mState.getmState() + 1);
				mState.setStatechanged(true);
				mState.notifyObservers();
				zoomflag = 0;
			} else {
				mState.setZoomflag(false);
				mState.setPanX((int) (xh - disX),0);
				mState.setPanY((int) (yh - disY),0);
				mState.setOriginX(mState.getOriginX() - (mState.getPanX() - panXbeforezoom));
				mState.setOriginY(mState.getOriginY() - (mState.getPanY() - panYbeforezoom));
				mState.notifyObservers();
			}
		} else if (zoomflag == 2) {
			if (mState.getmState() > Imagestate.getnminLayers()) {
				mState.setZoomflag(false);
				mState.setXh(xh);
				mState.setFlag(2);
				mState.setYh(yh);
				mState.setZoompanX(disX);
				mState.setZoompanY(disY);
				mState.setmState(mState.getmState() - 1);
				mState.setStatechanged(true);
				mState.notifyObservers();
				zoomflag = 0;
			} else {
				mState.setZoomflag(false);
				mState.setPanX((int) (xh - disX),0);
				mState.setPanY((int) (yh - disY),0);
				mState.setOriginX(mState.getOriginX() - (mState.getPanX() - panXbeforezoom));
				mState.setOriginY(mState.getOriginY() - (mState.getPanY() - panYbeforezoom));
				mState.notifyObservers();
			}
		}

	}

	/**
	 * Pans the given screen point onto a popup anchor set on a 480 by 800 screen and scaled to the
	 * real one: x 374 on a 1080 px screen is 1080*374/480 = 841 after integer division. b picks
	 * the facility anchor, else the micro-tour one.
	 */
	private void movepopview(int x, int y,boolean b){
		int screenx,screeny;
		if(b){
			screenx = 260;
			screeny =510;
		}else{
			screenx = 374;
			screeny =494;
		}
		mState.setPanX(mState.getPanX() + MyApp.getScreenWidth()*screenx/480 - x ,0);
		mState.setPanY(mState.getPanY() + MyApp.getScreenHeight()*screeny/800 - y,0);
		mState.setOriginX(mState.getOriginX() - MyApp.getScreenWidth()*screenx/480  + x);
		mState.setOriginY(mState.getOriginY() - MyApp.getScreenHeight()*screeny/800 + y);
		mState.notifyObservers();
	}
	private void clickFacility(int x, int y){
		// x 700 with pan -100 gives 800 / 256 = tile column 3.
		int x0 = (x-mState.getPanX())/256;
		int y0 = (y - mState.getPanY())/256;
		Clickable_tag mClickable_tag = FacilitytagManager.getClickable_tag(Imagestate.mBitmap[x0][y0]);
		if(mClickable_tag!=null){
			int index = mClickable_tag.is_hitfac(x-mState.getPanX()-x0*256, y-mState.getPanY()-y0*256);
			if(index!=-1){
				int[] point = mClickable_tag.getHitfacPointX_Y();
				if(point!=null&&point.length==2){
					// Anchors on the icon's right edge at half height, 6 px up, not on the tap
					// point.
					int calX = point[0]+mState.getPanX()+x0*256+MainActivity.FACILITY_SIZE;
					int calY = point[1]+mState.getPanY()+y0*256+MainActivity.FACILITY_SIZE/2-6;
					movepopview(calX, calY, true);
					activity.showfacility(index);
				}else{
					movepopview(x,y,true);
					activity.showfacility(index);
				}
			}else{
				activity.dismissfacilitylayout();
			}
			
		}else{
			// With no tags known for the tile, an empty entry is stored and tag info is requested
			// per enabled type; this tap shows nothing.
			activity.dismissfacilitylayout();
			FacilitytagManager.putClickable_tag(Imagestate.mBitmap[x0][y0], new Clickable_tag());
			if(Imagestate.isShowFacility()){
				for (int j = 0; j < 9; j++) {
					if(Imagestate.getShowFacilityflag(j+1)){
						// tile key is "map_<scenicid>_<zoom>_<x>_<y>"
						String[] facilityloadinfo = Imagestate.mBitmap[x0][y0].split("_");
						jni.DrMapEngineGetTagInfoListInGrid(Integer.parseInt(facilityloadinfo[3]), Integer.parseInt(facilityloadinfo[4]), Integer.parseInt(facilityloadinfo[2]), j+1);
					}
				}
			}
			Log.v("finally", "i don't want this to show");
		}
		activity.dismissmicrotourlayout();
	}
	
	/**
	 * Euclidean distance between the two pointers.
	 */
	private float getGap(float x0, float x1, float y0, float y1) {
		return (float) (Math.pow(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2),
		0.5));
	}
}
