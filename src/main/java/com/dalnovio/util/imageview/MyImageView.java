/*
 * Shows a bitmap through a matrix that scales it and centres it in the view. The scale comes from
 * the image size passed to the constructor, not from the bitmap, and the matrix is rebuilt on each
 * bitmap change and each size change, since centring depends on the current view size.
 */
package com.dalnovio.util.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * MyGallery 里的一张图。setImageBitmap 把图等比缩放到看图区域
 * (MyGallery.controllerViewWidth x controllerViewHeight) 内，setImageBitmapNotAdjust 按原大小显示；
 * 两者都居中。
 */
public class MyImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;
	private float scale = 1f;

	/**
	 * @param imageWidth 图片宽
	 * @param imageHeight 图片高
	 */
	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Fit factor: a 1600x1200 image in an 800x800 area gives min(0.5, 0.667) = 0.5, shown at
		// 800x600; smaller images are enlarged.
		scale = Math.min((float) MyGallery.controllerViewWidth / imageWidth,
				(float) MyGallery.controllerViewHeight / imageHeight);
		placeImage();
	}

	public void setImageBitmapNotAdjust(Bitmap bm) {
		super.setImageBitmap(bm);
		scale = 1f;
		placeImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeImage();
	}

	/** 按 scale 缩放，并在本视图中居中 */
	private void placeImage() {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate((getWidth() - imageWidth * scale) / 2,
				(getHeight() - imageHeight * scale) / 2);
		setImageMatrix(matrix);
	}
}
