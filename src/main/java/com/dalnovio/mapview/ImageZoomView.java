/*
 * Draws a tiled, multi-level map and its overlays, and redraws whenever an observed ZoomState or
 * Imagestate reports a change. onDraw picks one of three paths from the ZoomState flags: a level
 * change that re-centres the origin, a pan or settle that clamps the origin to the map bounds, or
 * a continuous zoom that scales a cached composite. The first two paths keep the tile offset in
 * [-256, 0], ask the jni engine for the visible tile indices and call drawimage. drawimage paints
 * the 256-pixel tiles, then the position marker, microtour icons, route and scenic labels, and
 * clears the composite that drawzimage builds lazily and reuses while zooming.
 */
package com.dalnovio.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dalnovio.util.BitmapManager;
import com.dalnovio.util.FacilitytagManager;
import com.dalnovio.util.MyLog;
import com.dalnovio.util.jni;
import com.dalnovio.virtualtour.MyApp;
import com.dalnovio.virtualtour.tourvirtual.MainActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {
	/**
	 * Viewport source: pan offsets, origin, level and zoom flags. Both this and mImagestate must
	 * be set before onDraw paints anything.
	 */
	private ZoomState mState;
	/**
	 * Tile source: the visible tile range and the per-cell bitmap keys that BitmapManager
	 * resolves.
	 */
	private Imagestate mImagestate;
	/**
	 * Reused on every zoomed draw so drawzimage allocates no rectangles per frame.
	 */
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();

	/**
	 * Shared label paint for scenic tags. setZoomState sets its size and typeface, and each label
	 * switches its colour between the box fill and white text.
	 */
	Paint p = new Paint();
	String familyName = "宋体";
	/**
	 * Bold typeface for the family named by familyName; Typeface.create falls back to a default
	 * family when that name is not installed.
	 */
	Typeface font = Typeface.create(familyName, Typeface.BOLD);

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Moves this view's observer registration from any previous state to the new one, so old
	 * states no longer trigger redraws. It also sizes the label text to 13 density-scaled pixels.
	 * state must not be null, because it is dereferenced.
	 */
	public void setZoomState(ZoomState state) {
		if (mState != null)
			mState.deleteObserver(this);
		mState = state;
		mState.addObserver(this);
		p.setAntiAlias(true);
		p.setTypeface(font);
		p.setTextSize(13 * MyApp.getDensity());
	}

	/**
	 * Swaps the observed tile source the same way as setZoomState, then requests a redraw.
	 */
	public void setImageState(Imagestate imagestate) {
		if (mImagestate != null)
			mImagestate.deleteObserver(this);
		mImagestate = imagestate;
		mImagestate.addObserver(this);
		invalidate();
	}
	
	/**
	 * X and Y are the map-pixel coordinates of the view's top-left corner at the current level,
	 * whose map is 2^level times nWidth by nHeight pixels. panX and panY are the screen offset of
	 * the first tile.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (mState != null && mImagestate != null) {// 如果都不为空
			int ViewWidth = getWidth();
			int ViewHeight = getHeight();
			int panX = mState.getPanX();
			int panY = mState.getPanY();
			int X = mState.getOriginX();
			int Y = mState.getOriginY();
			// Tile columns needed to cover the view. For example, a width of 720 gives 3 columns
			// (768 pixels).
			int xn = ViewWidth / 256 + 1;
			int yn = ViewHeight / 256 + 1;
			float ZoomS = mState.getZoom();
			boolean zoomflag = mState.getZoomflag();
			// Level-change path: runs once per level step and clears the flag, so the origin is
			// re-centred only on the first frame after a change.
			if (mState.isStatechanged()) {// 初次放大缩小，连续放大缩小不在 进入循环内部，
				/**
				 * **************mState层级改变的时候的位置的计算**********************
				 */
				mState.setStatechanged(false);
				// Treats getZoompanX()+startX*256 as a map coordinate at the old level, doubles it
				// (flag 1) or halves it, and places it at screen offset getXh(). Example: zoompanX
				// 100, startX 3, Xh 360 gives (868*2)=1736, so origin 1736-360=1376 and pan
				// 360-1736%256=160, later folded to -96.
				if (mState.getFlag() == 1) {
					mState.setPanX((int)(mState.getXh() - (mState.getZoompanX()+mImagestate.getCurrentstartX() * 256) * 2.0F
							% 256.0F),0);
					mState.setOriginX((int) ((mState.getZoompanX()+mImagestate.getCurrentstartX() * 256) * 2.0F
							- mState.getXh()));
					mState.setPanY((int)(mState.getYh() - (mState.getZoompanY()+mImagestate.getCurrentstartY() * 256) * 2.0F
							% 256.0F),0);
					mState.setOriginY((int) ((mState.getZoompanY()+mImagestate.getCurrentstartY() * 256)* 2.0F
							- mState.getYh()));
					
				} else {
					mState.setPanX((int)(mState.getXh() - (mState.getZoompanX()+mImagestate.getCurrentstartX() * 256) / 2.0F % 256.0F),0);
					mState.setPanY((int)(mState.getYh() - (mState.getZoompanY()+mImagestate.getCurrentstartY() * 256) / 2.0F % 256.0F),0);
					mState.setOriginX((int) ((mState.getZoompanX()+mImagestate.getCurrentstartX() * 256)/ 2.0F - mState.getXh()));
					mState.setOriginY((int) ((mState.getZoompanY()+mImagestate.getCurrentstartY() * 256)/ 2.0F - mState.getYh()));
				}
				// Re-reads the values just stored so that clamping works on the new position, not
				// the one captured before the level change.
				panX = mState.getPanX();
				panY = mState.getPanY();
				X = mState.getOriginX();
				Y = mState.getOriginY();

				// Keeps the origin in [0, mapWidth - viewWidth]. At the right edge the pan is
				// chosen so the xn tiles end exactly at the view edge.
				if (X < 0) {
					X = 0;
					panX = 0;
					mState.setPanX(panX,1);
					mState.setOriginX(X);
				} else if (X > Math.pow(2, mState.getmState())
						* Imagestate.getnWidth() - ViewWidth) {
					X = (int) (Math.pow(2, mState.getmState()) * Imagestate
							.getnWidth() - ViewWidth);
					// Example: ViewWidth 720, xn 3 gives panX 720-768 = -48, so the last tile's
					// right edge meets the view edge.
					panX = ViewWidth - xn * 256;
					mState.setPanX(panX,1);
					mState.setOriginX(X);
				}
				if (Y < 0) {
					Y = 0;
					panY = 0;
					mState.setPanY(panY,1);
					mState.setOriginY(Y);
				} else if (Y > Math.pow(2, mState.getmState())
						* Imagestate.getnHeight() - ViewHeight) {
					Y = (int) (Math.pow(2, mState.getmState())
							* Imagestate.getnHeight() - ViewHeight);
					panY = ViewHeight - yn * 256;
					mState.setPanY(panY,1);
					mState.setOriginY(Y);
				}
				// Second check for maps shorter than the view: the upper clamp can make Y
				// negative, and this pins it back to 0.
				if (Y < 0) {
					Y = 0;
					panY = 0;
					mState.setPanY(panY,1);
					mState.setOriginY(Y);
				}

				// Folds both offsets into [-256, 0] in 256-pixel steps. Example: 300 becomes 44,
				// then -212. Both axes step together until both are in range.
				while (panX < -256 || panX > 0 || panY < -256 || panY > 0) {
					if (panX < -256) {
						panX += 256;
					} else if (panX > 0) {
						panX -= 256;
					}
					if (panY < -256) {
						panY += 256;
					} else if (panY > 0) {
						panY -= 256;
					}

				}
				mState.setPanX(panX,1);
				mState.setPanY(panY,1);
				/**
				 * **************mState层级改变的时候的位置的计算**********************
				 */
				jni.DrMapEngineGetIndexList(X, Y, ViewWidth, ViewHeight,
						mState.getmState());
				// Loads tiles for the new level before drawing. The flag check below repeats the
				// load when Imagestate asks for a bitmap change.
				mImagestate.changeBitmap(mState.getmState());
				if (Imagestate.isChangebitmapflag()) {
					mImagestate.changeBitmap(mState.getmState());
					Imagestate.setChangebitmapflag(false);
					// Tile counts are inclusive ranges. Example: start 2 and finish 4 gives 3
					// columns.
					drawimage(canvas, panX, panY, mImagestate
							.getCurrentfinishX()
							- mImagestate.getCurrentstartX() + 1, mImagestate
							.getCurrentfinishY()
							- mImagestate.getCurrentstartY() + 1);
				} else {
					drawimage(canvas, panX, panY, mImagestate
							.getCurrentfinishX()
							- mImagestate.getCurrentstartX() + 1, mImagestate
							.getCurrentfinishY()
							- mImagestate.getCurrentstartY() + 1);
				}
			} else if (!zoomflag) {
				// Pan or settle path: the same clamping and folding as above, but with no
				// re-centring.
				if (X < 0) {
					X = 0;
					panX = 0;
					mState.setPanX(panX,1);
					mState.setOriginX(X);
				} else if (X > Math.pow(2, mState.getmState())
						* Imagestate.getnWidth() - ViewWidth) {
					X = (int) (Math.pow(2, mState.getmState()) * Imagestate
							.getnWidth() - ViewWidth);
					panX = ViewWidth - xn * 256;
					mState.setPanX(panX,1);
					mState.setOriginX(X);
				}
				if (Y < 0) {
					Y = 0;
					panY = 0;
					mState.setPanY(panY,1);
					mState.setOriginY(Y);
				} else if (Y > Math.pow(2, mState.getmState())
						* Imagestate.getnHeight() - ViewHeight) {
					Y = (int) (Math.pow(2, mState.getmState())
							* Imagestate.getnHeight() - ViewHeight);
					panY = ViewHeight - yn * 256;
					mState.setPanY(panY,1);
					mState.setOriginY(Y);
				}
				if (Y < 0) {
					Y = 0;
					panY = 0;
					mState.setPanY(panY,1);
					mState.setOriginY(Y);
				}

				while (panX < -256 || panX > 0 || panY < -256 || panY > 0) {
					if (panX < -256) {
						panX += 256;
					} else if (panX > 0) {
						panX -= 256;
					}
					if (panY < -256) {
						panY += 256;
					} else if (panY > 0) {
						panY -= 256;
					}
				}
				mState.setPanX(panX,1);
				mState.setPanY(panY,1);
				// Sends the clamped origin, view size and level to the native engine, which
				// computes the visible tile indices before the tiles are read.
				jni.DrMapEngineGetIndexList(X, Y, ViewWidth, ViewHeight,
						mState.getmState());
				if (Imagestate.isChangebitmapflag()) {
					mImagestate.changeBitmap(mState.getmState());
					Imagestate.setChangebitmapflag(false);
					drawimage(canvas, panX, panY, mImagestate
							.getCurrentfinishX()
							- mImagestate.getCurrentstartX() + 1, mImagestate
							.getCurrentfinishY()
							- mImagestate.getCurrentstartY() + 1);
				} else {
					drawimage(canvas, panX, panY, mImagestate
							.getCurrentfinishX()
							- mImagestate.getCurrentstartX() + 1, mImagestate
							.getCurrentfinishY()
							- mImagestate.getCurrentstartY() + 1);
				}
			} else {
				// Continuous-zoom path: no clamping and no tile reload. The current tiles are
				// scaled by ZoomS from the cached composite.
				drawzimage(canvas, panX, panY, mImagestate
						.getCurrentfinishX()
						- mImagestate.getCurrentstartX() + 1, mImagestate
						.getCurrentfinishY()
						- mImagestate.getCurrentstartY() + 1, ZoomS);

			}

		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any change in either observed object only schedules a redraw; all recomputation happens
		// in onDraw.
		invalidate();
	}

	/**
	 * Composite of the visible tiles at scale 1. It is built by drawzimage and cleared by
	 * drawimage, so each zoom gesture rebuilds it once from the latest tiles.
	 */
	private Bitmap newBitmap;

	/**
	 * Width and Height count tile columns and rows. Cell (j, i) is drawn at 256*j+panX,
	 * 256*i+panY, and every overlay is then mapped onto the same grid.
	 */
	public void drawimage(Canvas canvas, int panX, int panY, int Width,
			int Height) {
		// Clearing the composite forces the next zoomed draw to rebuild it from the tiles drawn
		// here.
		newBitmap = null;
		for (int j = 0; j < Width; j++) {
			for (int i = 0; i < Height; i++) {
				// A cell with no key shows the placeholder and asks Imagestate to load bitmaps for
				// the current level.
				if (mImagestate.getmBitmap(j, i) == null
						) {
					if ((MainActivity.defaultbitmap != null)
							&& (!MainActivity.defaultbitmap.isRecycled())) {
						canvas.drawBitmap(MainActivity.defaultbitmap, 256 * j
								+ panX, 256 * i + panY, null);
						mImagestate.changeBitmap(mState.getmState());
					} else {
						// With no placeholder available, drawing stops here and every overlay is
						// skipped for this frame.
						return;
					}
				} else if(BitmapManager.getBitmap(mImagestate.getmBitmap(j, i))!=null) {
					// The key resolved to a cached bitmap, so the real tile is drawn.
					canvas.drawBitmap(
							BitmapManager.getBitmap(mImagestate.getmBitmap(j, i)),
							256 * j + panX, 256 * i + panY, null);
				}else{
					// The key exists but the cache no longer holds its bitmap. The placeholder is
					// shown and a reload is requested.
					if ((MainActivity.defaultbitmap != null)
							&& (!MainActivity.defaultbitmap.isRecycled())) {
						canvas.drawBitmap(MainActivity.defaultbitmap, 256 * j
								+ panX, 256 * i + panY, null);
						mImagestate.changeBitmap(mState.getmState());
					}
				}
			}
		}
		//绘制地图上的定位图标
		if (MainActivity.isin) {
			// Positions are stored at the deepest level (nLayers-1) and scaled by
			// 2^level/2^(nLayers-1). Example: nLayers 5, level 2, x 4096 gives 1024, which falls
			// in tile column 4; the loops find which visible cell holds it.
			for (int i = 0; i < Width; i++) {
				for (int j = 0; j < Height; j++) {
					if ((MainActivity.myposition[0]
							/ Math.pow(2, Imagestate.getnLayers() - 1) * Math
							.pow(2, mState.getmState())) >= (mImagestate
							.getCurrentstartX() + i)
							* 256
							&& (MainActivity.myposition[0]
									/ Math.pow(2, Imagestate.getnLayers() - 1) * Math
									.pow(2, mState.getmState())) < (mImagestate
									.getCurrentstartX()
									+ i + 1)
									* 256
							&& (MainActivity.myposition[1]
									/ Math.pow(2, Imagestate.getnLayers() - 1) * Math
									.pow(2, mState.getmState())) >= (mImagestate
									.getCurrentstartY() + j)
									* 256
							&& (MainActivity.myposition[1]
									/ Math.pow(2, Imagestate.getnLayers() - 1) * Math
									.pow(2, mState.getmState())) < (mImagestate
									.getCurrentstartY()
									+ 1 + j) * 256) {

						// Screen position is the cell origin plus the offset within the tile,
						// shifted 10 pixels up and left to centre the marker on the point.
						canvas.drawBitmap(
								MainActivity.maplocationbitmap,
								256
										* i
										+ panX
										+ (int) ((MainActivity.myposition[0]
												/ Math.pow(2,
														Imagestate.getnLayers() - 1) * Math
												.pow(2, mState.getmState())) % 256.0)
										- 10,
								256
										* j
										+ panY
										+ (int) ((MainActivity.myposition[1]
												/ Math.pow(2,
														Imagestate.getnLayers() - 1) * Math
												.pow(2, mState.getmState())) % 256.0)
										- 10, null);
						// Leaves only the row loop; no other cell can contain the same point.
						break;
					}
				}
			}
		}

		//绘制微游点图标
		if (Imagestate.isShowFacility() && Imagestate.getShowFacilityflag(10)
				&& MainActivity.microtourtag != null
				&& MainActivity.microtourboybitmap != null
				&& !MainActivity.microtourboybitmap.isRecycled()) {
			// For each visible cell, asks the microtour tags for points at this level and tile,
			// with x and y relative to the tile.
			for (int i = 0; i < Width; i++) {
				for (int j = 0; j < Height; j++) {
					ArrayList<Clickable_tag.pointwithsex> list = new ArrayList<Clickable_tag.pointwithsex>();
					list = MainActivity.microtourtag
							.scenic_positionwithsex(mState.getmState(),
									mImagestate.getCurrentstartX() + i,
									mImagestate.getCurrentstartY() + j);
					int count = list.size();

					try {
						if (count > 0) {
							for (int k = 0; k < list.size(); k++) {
								Clickable_tag.pointwithsex mpoint = list.get(k);
								// sex 0 selects the girl icon, any other value the boy icon. Each
								// icon is centred horizontally and shifted up by 7/8 of its size
								// so its lower part sits on the point.
								if (mpoint.sex == 0) {
									canvas.drawBitmap(
											MainActivity.microtourgirlbitmap,
											256 * i
													+ panX
													+ mpoint.x
													- MainActivity.MICROTOUR_SIZE
													/ 2,
													256 * j
													+ panY
													+ mpoint.y
													- MainActivity.MICROTOUR_SIZE
													* 7 / 8, null);
								} else {
									canvas.drawBitmap(
											MainActivity.microtourboybitmap,
											256 * i
													+ panX
													+ mpoint.x
													- MainActivity.MICROTOUR_SIZE
													/ 2,
													256 * j
													+ panY
													+ mpoint.y
													- MainActivity.MICROTOUR_SIZE
													* 7 / 8, null);
								}

							}
						}
					} catch (OutOfMemoryError e) {
						// Running out of memory while drawing icons skips the rest of this cell
						// only; the remaining cells and overlays still draw.
						Log.v("OOM", "drawmicrotourbitmap");
					}
				}
			}
		}

		//绘制路线图
		if (MainActivity.isDrawlocusPosition
				&& MainActivity.locusPositionlist != null
				&& MainActivity.locusPositionlist.size() > 0
				&& MainActivity.locusStart != null
				&& !MainActivity.locusStart.isRecycled()
				&& MainActivity.locusEnd != null
				&& !MainActivity.locusEnd.isRecycled()) {
			// Route overlay: each point is mapped to a visible cell with the same scaling as the
			// position marker.
			double[] position = null;
			float preposition_x=0,preposition_y=0;//前一个点的地图坐标
			
			// Index of the last point drawn on screen. -1 means none yet, so no line can start
			// from the stored coordinates.
			int preindex=-1;
			Paint paint = new Paint();
			// 设置画笔颜色
			paint.setColor(Color.RED);
			// 设置画笔风格
			paint.setStyle(Paint.Style.STROKE);
			// 设置画笔线条粗细
			paint.setStrokeWidth(5f);
			paint.setAntiAlias(true);
			// Points that fall outside every visible cell are skipped and do not update preindex.
			for (int index = 0; index < MainActivity.locusPositionlist.size(); index++) {
				position=MainActivity.locusPositionlist.get(index);
				boolean ishaveDraw=false;
				for (int i = 0; i < Width; i++) {
					for (int j = 0; j < Height; j++) {
						if ((position[0]
								/ Math.pow(2, Imagestate.getnLayers() - 1) * Math
								.pow(2, mState.getmState())) >= (mImagestate
								.getCurrentstartX() + i)
								* 256
								&& (position[0]
										/ Math.pow(2, Imagestate.getnLayers() - 1) * Math
										.pow(2, mState.getmState())) < (mImagestate
										.getCurrentstartX()
										+ i + 1)
										* 256
								&& (position[1]
										/ Math.pow(2, Imagestate.getnLayers() - 1) * Math
										.pow(2, mState.getmState())) >= (mImagestate
										.getCurrentstartY() + j)
										* 256
								&& (position[1]
										/ Math.pow(2, Imagestate.getnLayers() - 1) * Math
										.pow(2, mState.getmState())) < (mImagestate
										.getCurrentstartY()
										+ 1 + j) * 256) {
							// Logs every route point that lands in a visible cell.
							MyLog.d("KOP","locusPositionlist==index==>"+index);
							ishaveDraw=true;
							// The start icon is offset 20 left and 40 up, so its bottom centre
							// sits on the point. Its screen position seeds the first segment.
							if(index==0){//第一个点
								canvas.drawBitmap(
										MainActivity.locusStart,
										256
												* i
												+ panX
												+ (int) ((position[0]
														/ Math.pow(2,
																Imagestate.getnLayers() - 1) * Math
														.pow(2, mState.getmState())) % 256.0)
												- 20,
										256
												* j
												+ panY
												+ (int) ((position[1]
														/ Math.pow(2,
																Imagestate.getnLayers() - 1) * Math
														.pow(2, mState.getmState())) % 256.0)
												- 40, null);	
								preposition_x=256
										* i
										+ panX
										+ (int) ((position[0]
												/ Math.pow(2,
														Imagestate.getnLayers() - 1) * Math
												.pow(2, mState.getmState())) % 256.0);
								preposition_y=256
										* j
										+ panY
										+ (int) ((position[1]
												/ Math.pow(2,
														Imagestate.getnLayers() - 1) * Math
												.pow(2, mState.getmState())) % 256.0);
								preindex=0;
							}else{//第二个点至目的地
								
								
								// Keeps the previous point's screen position before it is
								// overwritten with this point's.
								float pre_x=preposition_x;
								float pre_y=preposition_y;
								//设置当前点的地图坐标
								preposition_x=256
										* i
										+ panX
										+ (int) ((position[0]
												/ Math.pow(2,
														Imagestate.getnLayers() - 1) * Math
												.pow(2, mState.getmState())) % 256.0);
								preposition_y=256
										* j
										+ panY
										+ (int) ((position[1]
												/ Math.pow(2,
														Imagestate.getnLayers() - 1) * Math
												.pow(2, mState.getmState())) % 256.0);
								//画线
								if(index-1==preindex){//如果不存在跨界点，画线
									// Draws a segment only when the previous point was also on
									// screen. A route that leaves the view and re-enters does not
									// connect across the gap.
									canvas.drawLine(pre_x,pre_y,preposition_x,preposition_y,paint);	
								}
								
								preindex=index;
								
							}
							// While the route is playing, the last point shows the location marker
							// instead of the end flag. A single-point route gets neither icon.
							if(MainActivity.isStartLocus){//是否在走locus，如果在播放locus，不用画出终点图标
								if(index==MainActivity.locusPositionlist.size()-1&&index!=0){
									canvas.drawBitmap(
											MainActivity.maplocationbitmap,
											256
													* i
													+ panX
													+ (int) ((position[0]
															/ Math.pow(2,
																	Imagestate.getnLayers() - 1) * Math
															.pow(2, mState.getmState())) % 256.0)
													- 10,
											256
													* j
													+ panY
													+ (int) ((position[1]
															/ Math.pow(2,
																	Imagestate.getnLayers() - 1) * Math
															.pow(2, mState.getmState())) % 256.0)
													- 10, null);
								}
							}else{
								if(index==MainActivity.locusPositionlist.size()-1&&index!=0){
									canvas.drawBitmap(
											MainActivity.locusEnd,
											256
													* i
													+ panX
													+ (int) ((position[0]
															/ Math.pow(2,
																	Imagestate.getnLayers() - 1) * Math
															.pow(2, mState.getmState())) % 256.0)
													- 20,
											256
													* j
													+ panY
													+ (int) ((position[1]
															/ Math.pow(2,
																	Imagestate.getnLayers() - 1) * Math
															.pow(2, mState.getmState())) % 256.0)
													- 40, null);
								}
							}
							break;
						}
					}
					// Stops searching cells once this point has been drawn.
					if(ishaveDraw)
						break;
				}
				
			}
			
		}

		String nodename;
		//绘制名胜古迹
		if (MainActivity.showscenictag && MainActivity.scenictag != null
				&& MainActivity.maparrow != null
				&& !MainActivity.maparrow.isRecycled())
			for (int i = 0; i < Width; i++) {
				for (int j = 0; j < Height; j++) {
					// Scenic labels: for each visible cell, fetches tag points whose tag indexes
					// attrList for the text to show.
					ArrayList<Clickable_tag.pointwithtag> list = new ArrayList<Clickable_tag.pointwithtag>();
					list = MainActivity.scenictag.scenic_positionwithtag(
							mState.getmState(), mImagestate.getCurrentstartX()
									+ i, mImagestate.getCurrentstartY() + j);
					int count = list.size();
					if (count > 0) {
						try {
							for (int k = 0; k < list.size(); k++) {

								Clickable_tag.pointwithtag mpoint = list.get(k);
								Rect rect = new Rect();
								nodename = MainActivity.attrList
										.get(mpoint.tag).getAttName();
								int px = (256 * i + panX + mpoint.x);
								int py = (256 * j + panY + mpoint.y);

								p.getTextBounds(nodename, 0, nodename.length(),
										rect);
								//定位绘制图标原点
								int right = rect.right + 6 + px;
								// The text bounds are padded by 6 pixels horizontally and 2
								// vertically around the baseline point (px, py).
								int left = rect.left - 6 + px;
								int top = rect.top - 2 + py;
								int bottom = rect.bottom + 2 + py;
								// Half the padded width, used to centre the label on the point
								// before the arrow is added. Example: bounds 0..60 give left px-6,
								// right px+66, alph 36, so the box spans px-42 to px+30 plus the
								// arrow width.
								int alph = (right - left) / 2;
								if ((MainActivity.maparrow != null)
										&& (!MainActivity.maparrow
												.isRecycled())) {
									// Widens the box to the right so the arrow fits inside it. The
									// centring has already been fixed by alph.
									right += MainActivity.maparrow.getWidth();
								}
								RectF r = new RectF(left - alph, top,
										right - alph, bottom);
								// 将圆角矩形画到画布上
								p.setColor(Color.argb(160, 51, 108, 28));
								// Translucent green box with 15-pixel corner radii, then white
								// text in the same paint.
								canvas.drawRoundRect(r, 15, 15, p);
								p.setColor(Color.WHITE);
								canvas.drawText(nodename, px - alph, py, p);
								if ((MainActivity.maparrow != null)
										&& (!MainActivity.maparrow
												.isRecycled())) {
									// The arrow sits 2 pixels inside the box's right edge and is
									// vertically centred on the box, nudged 2 pixels down.
									canvas.drawBitmap(
											MainActivity.maparrow,
											right
													- alph
													- MainActivity.maparrow
															.getWidth() - 2,
											(bottom - top)
													/ 2
													+ top
													- MainActivity.maparrow
															.getHeight() / 2
													+ 2, p);
								}
							}
						} catch (OutOfMemoryError e) {
							// Running out of memory here drops the remaining labels of this cell
							// only.
							Log.v("OOM", "scenic");
						}
					}
				}
			}
	}

	/**
	 * Zoomed draw: copies a view-sized window, divided by ZoomS, from the composite and stretches
	 * it over the view bounds.
	 */
	public void drawzimage(Canvas canvas, int panX, int panY, int Width,
			int Height, float ZoomS) {
		// Builds the composite only when drawimage has cleared it. RGB_565 uses two bytes per
		// pixel; for example, 4x3 tiles take 1024*768*2 bytes.
		if (newBitmap == null) {
			int w = Width * 256;
			int h = Height * 256;
			try {
				newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			} catch (OutOfMemoryError e) {
				// On the first allocation failure, clears the tile and tag caches and requests a
				// collection before retrying once.
				BitmapManager.cleanBitmap();
				FacilitytagManager.cleanClickable_tag();
				System.gc();
				w = Width * 256;
				h = Height * 256;
				try {
					newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
				} catch (OutOfMemoryError e2) {
					// If the retry also fails, nothing is drawn this frame and newBitmap stays
					// null, so the next zoomed draw tries again.
					return;
				}
			}
			Canvas c = new Canvas(newBitmap);

			// Tiles are placed without the pan offset. The pan is applied through the source
			// rectangle below instead.
			for (int j = 0; j < Width; j++) {
				for (int i = 0; i < Height; i++) {
					// 原始图上的位移

					if (mImagestate.getmBitmap(j, i) == null) {
						if ((MainActivity.defaultbitmap != null)
								&& (!MainActivity.defaultbitmap.isRecycled())) {
							c.drawBitmap(MainActivity.defaultbitmap, 256 * j,
									256 * i, null);
						}
					} else if(BitmapManager.getBitmap(mImagestate.getmBitmap(j, i))!=null){
						c.drawBitmap(
								BitmapManager.getBitmap(mImagestate.getmBitmap(j, i)),
								256 * j, 256 * i, null);
					}else{

						if ((MainActivity.defaultbitmap != null)
								&& (!MainActivity.defaultbitmap.isRecycled())) {
							c.drawBitmap(MainActivity.defaultbitmap, 256 * j,
									256 * i, null);
						}
					}
				}
			}
		}

		// 控件的宽和高
		final int vWidth = getWidth();
		final int vHeight = getHeight();

		// 实际的图片宽和高
		final int bWidth = newBitmap.getWidth();
		final int bHeight = newBitmap.getHeight();

		final float mPositionX = mState.getPanX();
		final float mPositionY = mState.getPanY();

		// 别被这矩形的位移弄晕了！
		// 实际上是对放大图的截图位置
		// 先确定 左上位置，同时解决当放大时候如何确定 左上角的位置
		mRectSrc.left = (int) -mPositionX;
		// The source window starts at the negated pan, within [0, 256] after folding. Example:
		// panX -100, view width 720 and ZoomS 2 give source columns 100 to 460.
		mRectSrc.top = (int) -mPositionY;
		// 大小根据viewsize决定 ZoomS 表示放大倍数
		mRectSrc.right = (int) (mRectSrc.left + vWidth / ZoomS);
		mRectSrc.bottom = (int) (mRectSrc.top + vHeight / ZoomS);

		// 屏幕上拿来显示的位置
		mRectDst.left = this.getLeft();
		// The destination starts as the view's bounds from getLeft, getTop, getRight and
		// getBottom.
		mRectDst.top = this.getTop();
		mRectDst.right = this.getRight();
		mRectDst.bottom = this.getBottom();

		// 如果超出范围重新计算 rectSrc
		// 左界面
		if (mRectSrc.left < 0) {
			// Each edge that spills past the composite is clipped on the source, and the
			// destination edge moves inward by the same number of pixels.
			mRectDst.left += -mRectSrc.left;
			mRectSrc.left = 0;
		}

		// 右界限
		if (mRectSrc.right > bWidth) {
			mRectDst.right -= mRectSrc.right - bWidth;
			mRectSrc.right = bWidth;
		}
		// 上界限
		if (mRectSrc.top < 0) {
			mRectDst.top += -mRectSrc.top;
			mRectSrc.top = 0;
		}
		// 下界限
		if (mRectSrc.bottom > bHeight) {
			mRectDst.bottom -= mRectSrc.bottom - bHeight;
			mRectSrc.bottom = bHeight;
		}

		// The clipped window is scaled to the destination rectangle; a null paint draws it with
		// default settings.
		canvas.drawBitmap(newBitmap, mRectSrc, mRectDst, null);
	}
}
