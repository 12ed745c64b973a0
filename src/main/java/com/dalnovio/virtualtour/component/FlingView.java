/*
 * A full-screen image pager that keeps three bitmaps, the previous (fBitmap), current (bitmap) and
 * next (nBitmap), and slides them by OffsetX. handleScroll moves OffsetX while dragging. onFling
 * then starts MyAnimation, which either carries the image a full screen width or springs it back
 * to 0, and onAnimationEnd rotates the three bitmaps, updates postion and loads the neighbor that
 * became null. Sizes come from AttractionGalActivity's screen constants.
 */
package com.dalnovio.virtualtour.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.dalnovio.virtualtour.attraction.AttractionGalActivity;

public class FlingView extends View {

	/**
	 * Index of the current bitmap in bitmaps; it is static, so it is shared by every FlingView and
	 * not reset by the constructors.
	 */
	public static int postion = 0;
	public int OffsetX = 0;
	public int OffsetY = 0;
	int mLastFlingX = 0;
	boolean OffsetRight = false;
	/**
	 * flag means a fling commits to a neighbor, flag1 selects the previous image and flag2 the
	 * next; onFling sets them and onAnimationEnd clears them.
	 */
	boolean flag = false;
	boolean flag1 = false;
	boolean flag2 = false;
	private Bitmap[] bitmaps;
	private Bitmap fBitmap;
	private Bitmap bitmap;
	private Bitmap nBitmap;

	public FlingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlingView(Context context, Bitmap[] bitmaps) {
		super(context);
		this.bitmaps = bitmaps;
		bitmap = getBitmap(0);
		nBitmap = getBitmap(1);
	}

	public void draw(Canvas canvas) {
		Paint p = new Paint();
		canvas.drawColor(Color.BLACK);
		if (OffsetX < 0) {
			if (nBitmap != null) {
				// The next image sits 15 px right of the current one: with a 480 px screen and
				// OffsetX -100 the current spans -100..380 and the next 395..875.
				Rect rectTemp = new Rect(
						AttractionGalActivity.SCREEN_WIDTH + 15 + OffsetX,
						0,
						AttractionGalActivity.SCREEN_WIDTH + 15 + OffsetX
								+ AttractionGalActivity.SCREEN_WIDTH,
						AttractionGalActivity.SCREEN_HEIGHT);
				canvas.drawBitmap(nBitmap, null, rectTemp, p);
			}
		} else if (OffsetX > 0) {
			if (fBitmap != null) {
				Rect rectTemp = new Rect(-AttractionGalActivity.SCREEN_WIDTH
						- 15 + OffsetX, 0, -AttractionGalActivity.SCREEN_WIDTH
						- 15 + OffsetX
						+ AttractionGalActivity.SCREEN_WIDTH,
						AttractionGalActivity.SCREEN_HEIGHT);
				canvas.drawBitmap(fBitmap, null, rectTemp, p);
			}
		}
		if (bitmap != null) {
			Rect rectTemp = new Rect(OffsetX, OffsetY, OffsetX
					+ AttractionGalActivity.SCREEN_WIDTH, OffsetY
					+ AttractionGalActivity.SCREEN_HEIGHT);
			canvas.drawBitmap(bitmap, null, rectTemp, p);
		}
	}

	public void handleScroll(int deltaX) {
		if (deltaX > 0) {
			// Both branches add deltaX, so a positive delta moves the image right.
			OffsetX -= (-deltaX);
		} else {
			OffsetX += deltaX;
		}
		invalidate();
	}

	@Override
	protected void onAnimationEnd() {
		if (flag1) {
			nBitmap = bitmap;
			bitmap = fBitmap;
			fBitmap = null;
			postion--;
		} else if (flag2) {
			fBitmap = bitmap;
			bitmap = nBitmap;
			nBitmap = null;
			postion++;
		}
		flag1 = false;
		flag2 = false;
		OffsetX = 0;
		// After a swap exactly one neighbor is null, so only one is reloaded; postion + 2 <=
		// length means postion + 1 is a valid index.
		if (fBitmap == null && OffsetX == 0) {
			if (postion >= 1) {
				fBitmap = getBitmap(postion - 1);
			}
		} else if (nBitmap == null && OffsetX == 0) {
			if (postion + 2 <= bitmaps.length) {
				nBitmap = getBitmap(postion + 1);
			}
		}
		this.clearAnimation();
		flag = false;
	}

	public void onFling(int velocity) {
		// A drag past a third of the screen width commits only if the neighbor on that side
		// exists; otherwise the animation springs back.
		if (OffsetX > AttractionGalActivity.SCREEN_WIDTH / 3) {
			if (fBitmap != null) {
				flag = true;
				flag1 = true;
			}
		} else if (OffsetX < -AttractionGalActivity.SCREEN_WIDTH / 3) {
			if (nBitmap != null) {
				flag = true;
				flag2 = true;
			}
		}
		this.startAnimation(new MyAnimation());
		invalidate();
	}

	class MyAnimation extends Animation {
		private int temp;

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			temp = OffsetX;
			super.initialize(width, height, parentWidth, parentHeight);
			setDuration(500);
			setFillAfter(true);
			setInterpolator(new LinearInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			if (flag) {
				// With flag the image travels from temp to +SCREEN_WIDTH or -SCREEN_WIDTH, e.g.
				// temp 200 on a 480 px screen gives 340 halfway; without it OffsetX shrinks
				// linearly to 0.
				if (temp > 0) {
					OffsetX = (int) (temp
							+ ((AttractionGalActivity.SCREEN_WIDTH - temp) * interpolatedTime));
				} else {
					OffsetX = (int) (temp - ((AttractionGalActivity.SCREEN_WIDTH + temp) * interpolatedTime));
				}
			} else {
				OffsetX = (int) (temp * (1 - interpolatedTime));
			}
			invalidate();
		}
	}

	public Bitmap getBitmap(int currentPos) {
		Bitmap bitmap = null;
		if (currentPos > bitmaps.length - 1) {
			return null;
		} else {
			bitmap = bitmaps[currentPos];
			// Loading a bitmap also resets both offsets to 0.
			OffsetX = 0;
			OffsetY = 0;
		}
		return bitmap;
	}
}
