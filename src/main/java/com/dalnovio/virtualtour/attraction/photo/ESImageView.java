/*
 * Decodes a local image file at reduced size and shows it. A bounds-only pass reads the
 * dimensions, a power-of-two sample size is picked against the screen's shorter side, and a second
 * pass decodes the pixels.
 */
package com.dalnovio.virtualtour.attraction.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * 显示本地图片文件的 ImageView：按屏幕短边缩小采样后解码，避免大图占满内存。
 */
public class ESImageView extends ImageView {

	public ESImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 解码本地路径 localPath 的图片并显示；文件解码不出时保留原来的图片。
	 */
	public void setImageUrl(String localPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath, options);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int maxSide = Math.min(dm.widthPixels, dm.heightPixels);
		int sampleSize = 1;
		// Doubles until the longer side fits. For example, 4000x3000 on a 720x1280 screen tests
		// 4000, 2000, 1000 and then 500 ≤ 720, giving sampleSize 8. If the bounds decode fails,
		// outWidth is -1 and sampleSize stays 1.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
	}
}
