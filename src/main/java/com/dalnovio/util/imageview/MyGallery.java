/*
 * A Gallery that hands every touch event to a GestureDetector before its normal handling, so a
 * confirmed single tap, one not followed by a second tap, reaches an optional listener while
 * swiping still works. Two static fields hold the viewing area size read by MyImageView.
 */
package com.dalnovio.util.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 全屏看图的 Gallery：单击（确认不是双击）时通知 SingleTapConfirmedListener。
 * controllerViewWidth/controllerViewHeight 是看图区域的大小，MyImageView 按它缩放图片。
 */
public class MyGallery extends Gallery {

	/**
	 * Static, so one value serves every instance and must be set before MyImageView.setImageBitmap
	 * reads it.
	 */
	public static int controllerViewWidth;
	public static int controllerViewHeight;

	public interface SingleTapConfirmedListener {
		boolean onSingleTapConfirmed();
	}

	private SingleTapConfirmedListener singleTapConfirmedListener;
	private GestureDetector gestureDetector;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapConfirmedListener != null) {
					return singleTapConfirmedListener.onSingleTapConfirmed();
				}
				return false;
			}
		});
	}

	public void setSingleTapConfirmedListener(SingleTapConfirmedListener singleTapConfirmedListener) {
		this.singleTapConfirmedListener = singleTapConfirmedListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored; super still scrolls and flings on each event.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
