/*
 * Keeps the map view's shared tile state and moves tile loading between the native map engine and
 * BitmapManager. Almost every field is static, so all instances share the boundary, key grid,
 * layer limits and facility toggles. changeBitmap turns the range from setCurrentBoundary into
 * keys map_<scenicid>_<zoom>_<x>_<y> and requests uncached chunks. setBitmap caches decoded tile
 * bytes and asks for tag info, and setFacility paints facility icons onto the cached tile and
 * records their hit boxes.
 */
package com.dalnovio.mapview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.FacilitytagManager;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.util.Observable;

public class Imagestate extends Observable {

	private static int currentstartX = 0;
	private static int currentstartY = 0;
	private static int currentfinishX = 0;
	private static int currentfinishY = 0;
	private static int nWidth = 0;
	private static int nHeight = 0;
	public static int xn = 0;
	public static int yn = 0;
	private static int nLayers = 0;
	private static int nminLayers = 0;
	static String[][] mBitmap;
	private static long scenicid;
	private static boolean showFacility = false;
	private int flag;
	private boolean forceReload = false;
	/**
	 * Indexed by facility type 0 to 10: setBitmap reads 1 to 9 and the touch listener reads 10 for
	 * micro-tour tags.
	 */
	private static boolean showFacilityflag[] = new boolean[11];
	private static boolean changebitmapflag = false;

	public Imagestate() {
	}

	/**
	 * Writes the static xn, yn and scenicid, so a new instance resizes the key grid for all
	 * instances; setmapinfo reads xn and yn.
	 */
	public Imagestate(int xn, int yn, long id) {
		Imagestate.xn = xn;
		Imagestate.yn = yn;
		mBitmap = new String[xn][yn];
		Imagestate.scenicid = id;
	}

	/**
	 * Rebuilds the key grid for the current boundary and asks the native engine for every tile not
	 * in the cache, or for every tile when forceReload is set. Observers are notified only
	 * when no chunk had to be requested.
	 */
	public void changeBitmap(int state) {
		boolean needchange = true;
		// Both bounds are inclusive: start 3 and finish 5 give i 0..2 for tiles 3..5. The key is
		// written before the i < xn check, so the range must fit in xn by yn or the write throws.
		for (int i = 0; i <= currentfinishX - currentstartX; i++) {
			int x = currentstartX + i;
			for (int j = 0; j <= currentfinishY - currentstartY; j++) {
				int y = currentstartY + j;
				mBitmap[i][j] = "map_" + scenicid + "_" + state + "_" + x + "_" + y;	
				
				flag = 0;
				if (!forceReload && BitmapManager.getBitmap("map_"+scenicid+"_"+state+"_"+x+"_"+y)!=null){
					flag = 1;
				}
				// Any requested tile clears needchange, so observers are not notified on this
				// pass.
				if (flag != 1 && i < xn && j < yn) {
					needchange = false;
					jni.DrMapEngineGetChunkData(x, y, state);
				}
			}
		}
		// A forced reload lasts for one pass only.
		if (forceReload)
			forceReload = false;
		if (needchange) {
			setChanged();
			notifyObservers(this);
		}
	}

	/**
	 * x and y are tile indices and z the layer; nPx and nPy arrive in layer pixels and are
	 * rewritten in place to tile-local icon corners. An uncached tile is requested again instead
	 * of painted, and the handler message is posted even when nCount is 0.
	 */
	public void setFacility(int x, int y, int z, int[] nPx, int[] nPy,
			int[] nTagType, int[] nTagID, int nCount) {
		if (nCount > 0) {
			try {
				Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				if(BitmapManager.getBitmap("map_" + scenicid + "_" + z + "_" + x + "_" + y)!=null)
				{
					Clickable_tag mClickable_tag = FacilitytagManager.getClickable_tag("map_"+ scenicid + "_" + z + "_" + x + "_" + y);
					if(mClickable_tag==null){
						mClickable_tag = new Clickable_tag();
					}
					c.drawBitmap(BitmapManager.getBitmap("map_" + scenicid + "_" + z + "_" + x + "_" + y), 0, 0,null);
					for (int i = 0; i < nCount; i++) {
						if(Imagestate.getShowFacilityflag(nTagType[i]))
						{
							// Tile-local and anchored with the point under the icon's bottom
							// centre: tile x 2 and nPx 600 give 600 - 512 = 88, less half an icon
							// width.
							nPx[i] = nPx[i] - x * 256 - MainActivity.FACILITY_SIZE/2;
							nPy[i] = nPy[i] - y *256 - MainActivity.FACILITY_SIZE;
							// Only the left, top and right edges are clamped to the 256 px tile.
							if(nPx[i]<0){nPx[i]=0;}
							if(nPy[i]<0){nPy[i]=0;}
							if(nPx[i]+MainActivity.FACILITY_SIZE>256){nPx[i]=256-MainActivity.FACILITY_SIZE;}
							// The hit box is recorded for every enabled type, including types the
							// switch draws nothing for.
							mClickable_tag.addfacilitytag(nPx[i], nPy[i], nTagID[i]);
							switch(nTagType[i]) {
								case 1:
									c.drawBitmap(MainActivity.entrancebitmap,nPx[i],nPy[i],null);
									break;
								case 2:
									c.drawBitmap(MainActivity.teahousebitmap,nPx[i],nPy[i],null);
									break;
								case 3:
									c.drawBitmap(MainActivity.restaurantbitmap,nPx[i],nPy[i],null);
									break;
								case 4:
									c.drawBitmap(MainActivity.toiletbitmap,nPx[i],nPy[i],null);
									break;
								case 5:
									c.drawBitmap(MainActivity.pierbitmap,nPx[i],nPy[i],null);
									break;
								case 6:
									c.drawBitmap(MainActivity.serviceCenterbitmap,nPx[i],nPy[i],null);
									break;
								case 7:
									c.drawBitmap(MainActivity.parkbitmap,nPx[i],nPy[i],null);
									break;
								case 8:
									c.drawBitmap(MainActivity.bikebitmap,nPx[i],nPy[i],null);
									break;
								case 9:
									c.drawBitmap(MainActivity.ticketbitmap,nPx[i],nPy[i],null);
									break;
							}
						}
					}
					// The painted copy replaces the cached tile, so a later call paints over these
					// icons.
					FacilitytagManager.putClickable_tag("map_" + scenicid + "_" + z + "_" + x + "_" + y,mClickable_tag);	
					BitmapManager.putBitmap("map_" + scenicid + "_" + z + "_" + x + "_" + y, b);
				}else{
					jni.DrMapEngineGetChunkData(x, y, z);
				}
			} catch (Exception e) {
			} catch (Error e) {
				// An Error such as OutOfMemoryError empties both caches and leaves the tile
				// unpainted; other exceptions are dropped.
				BitmapManager.cleanBitmap();
				FacilitytagManager.cleanClickable_tag();
				System.gc();
			}
		}
		MainActivity.sHandler.sendEmptyMessage(0);
	}

	/**
	 * On an Error both caches are emptied and the decode is retried once; a second Error
	 * propagates. The tile's tags are then reset to an empty Clickable_tag, to be refilled by
	 * setFacility.
	 */
	public void setBitmap(int x, int y, int z, byte[] b, int length) {
		try {
			BitmapManager.putBitmap("map_" + scenicid + "_" + z + "_" + x + "_"
					+ y, BitmapFactory.decodeByteArray(b, 0, length));
		} catch (Error e) {
			BitmapManager.cleanBitmap();
			FacilitytagManager.cleanClickable_tag();
			System.gc();
			BitmapManager.putBitmap("map_" + scenicid + "_" + z + "_" + x + "_"
					+ y, BitmapFactory.decodeByteArray(b, 0, length));
		}
		FacilitytagManager.putClickable_tag("map_" + scenicid + "_" + z + "_" + x + "_"+ y, new Clickable_tag()); 
		if(showFacility){
			for (int j = 0; j < 9; j++) {
				if(showFacilityflag[j+1]){
					jni.DrMapEngineGetTagInfoListInGrid(x, y, z, j+1);
				}
			}
		}
		MainActivity.sHandler.sendEmptyMessage(0);
	}

	/**
	 * The boundary, layer limits and showFacility keep their values.
	 */
	public void recycle() {
		mBitmap = new String[xn][yn];

		
		showFacilityflag = new boolean[11];
	}

	public String getmBitmap(int layer, int row) {
		return mBitmap[layer][row];
	}

	/**
	 * changebitmapflag is raised only on a real change and never cleared here.
	 */
	public void setCurrentBoundary(int startx, int starty, int finishx,int finishy) {
		if (currentstartX != startx || currentstartY != starty
				|| currentfinishX != finishx || currentfinishY != finishy) {
			currentstartX = startx;
			currentstartY = starty;
			currentfinishX = finishx;
			currentfinishY = finishy;
			setChangebitmapflag(true);
		}
	}

	public void setCurrentstartX(int currentstartX) {
		Imagestate.currentstartX = currentstartX;
	}

	public int getCurrentstartX() {
		return currentstartX;
	}

	public void setCurrentstartY(int currentstartY) {
		Imagestate.currentstartY = currentstartY;
	}

	public int getCurrentstartY() {
		return currentstartY;
	}

	public void setCurrentfinishX(int currentfinishX) {
		Imagestate.currentfinishX = currentfinishX;
	}

	public int getCurrentfinishX() {
		return currentfinishX;
	}

	public void setCurrentfinishY(int currentfinishY) {
		Imagestate.currentfinishY = currentfinishY;
	}

	public int getCurrentfinishY() {
		return currentfinishY;
	}
	
	
	/**
	 * Marks the observable changed without notifying, so the next notifyObservers delivers it.
	 */
	public void setShowFacility(boolean showFacility){
		Imagestate.showFacility = showFacility;
		setChanged();
	}
	
	public static boolean isShowFacility(){
		return showFacility;
	}

	
	public void setShowFacilityflag(int i,boolean b) {
		showFacilityflag[i] = b;
	}
	
	public static boolean getShowFacilityflag(int i) {
		return showFacilityflag[i];
	}
	
	
	public static void setChangebitmapflag(boolean b) {
		changebitmapflag = b;
	}

	public static boolean isChangebitmapflag() {
		return changebitmapflag;
	}
	
	
	public static int getnLayers()     {
	     return nLayers;
	}
	public static int getnminLayers()     {
	     return nminLayers;
	}
	/**
	 * With xn 5 and yn 4 the map must reach 768 px high and 1024 px wide; a 1000 by 600 map fails
	 * at layer 0 (600 < 768) and passes at layer 1 (1200, 2000), so nminLayers is 1. Width and
	 * height must be positive when xn or yn exceeds 1, or the loop does not end.
	 */
	public void setmapinfo(int nLayers,int nWidth,int nHeight)     {
		Imagestate.nLayers = nLayers;
		Imagestate.nHeight = nHeight;
		Imagestate.nWidth = nWidth;
		nminLayers = 0;
		// smallest layer whose map still covers the visible tile grid
		while(nHeight*Math.pow(2, nminLayers)<(yn-1)*256 || nWidth*Math.pow(2, nminLayers)<(xn-1)*256){
			nminLayers = nminLayers + 1;
		}
	}
	
	 public static int getnWidth()     {
	 	return nWidth;
	 }
	 
	 public static int getnHeight()     {
	 	return nHeight;
	}
	 
	 
	public void setForceReload(boolean forceReload) {
		this.forceReload = forceReload;
	}
}
