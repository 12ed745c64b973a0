/*
 * Loads bitmaps from local paths or URLs, shrinking them to size limits, and writes bitmaps out as
 * quality-100 JPEGs. Most resizing goes through decodeFitted, which first reads only the image
 * bounds, picks a power-of-two sample size that still decodes at least the target size, then draws
 * onto a canvas of the exact target size; getBitMapFromSdcardHWLimit stops after sampling, so its
 * result can be well under the limits. Every write goes through writeJpeg, which replaces any
 * existing file.
 */
package com.dalnovio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片工具：从SD卡或网络读取位图（可限制宽高），把位图存成SD卡上的jpg，检查SD卡空间。
 */
public class PhotoUtil {

	// 拍照前SD卡至少要剩余的空间
	private static final long MIN_FREE_SPACE = 10 * 1024 * 1024;

	// saveMyBitmap 和 createFile 的保存目录
	private static final String SDCARD_PRE = "/sdcard/";

	/**
	 * 直接解码SD卡上的图片，文件不存在或无法解码时返回null
	 */
	public static Bitmap getBitMapFromSdcard(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 同 getBitMapFromSdcard
	 */
	public static Bitmap getBitmapFromSDCard(String path) {
		return getBitMapFromSdcard(path);
	}

	/**
	 * 按2的幂抽样解码，使宽不超过maxWidth、高不超过maxHeight（不放大）
	 */
	public static Bitmap getBitMapFromSdcardHWLimit(String path, int maxWidth, int maxHeight, boolean isShowLog) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels; a missing or
		// undecodable file leaves them non-positive, caught just below.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles until both reduced sides fit, e.g. 3000x2000 with limits 800x600: 2 gives
		// 1500x1000, 4 gives 750x500, so 4 is used.
		while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (isShowLog) {
			MyLog.d("getBitMapFromSdcardHWLimit " + path + " " + options.outWidth + "x" + options.outHeight
					+ " inSampleSize=" + sampleSize);
		}
		return bitmap;
	}

	/**
	 * 等比缩放到正好放进 maxWidth x maxHeight（用Canvas绘制，不放大）
	 */
	public static Bitmap getBitMapFromSdcardByCanvasHWLimit(String path, int maxWidth, int maxHeight, boolean isShowLog) {
		Bitmap bitmap = decodeFitted(path, maxWidth, maxHeight);
		if (isShowLog && bitmap != null) {
			MyLog.d("getBitMapFromSdcardByCanvasHWLimit " + path + " -> " + bitmap.getWidth() + "x" + bitmap.getHeight());
		}
		return bitmap;
	}

	/**
	 * 等比缩放使宽不超过maxWidth（不放大）
	 */
	public static Bitmap getBitMapFromSdcardWLimit(String path, int maxWidth, boolean isShowLog) {
		Bitmap bitmap = decodeFitted(path, maxWidth, Integer.MAX_VALUE);
		if (isShowLog && bitmap != null) {
			MyLog.d("getBitMapFromSdcardWLimit " + path + " -> " + bitmap.getWidth() + "x" + bitmap.getHeight());
		}
		return bitmap;
	}

	/**
	 * 等比缩放使高不超过maxHeight，宽超过width时取中间的width宽；结果另存为cutPath（jpg）
	 */
	public static Bitmap getBitMapFromSdcardHLimitWCenter(String srcPath, String cutPath, int width, int maxHeight) {
		Bitmap bitmap = decodeFitted(srcPath, Integer.MAX_VALUE, maxHeight);
		if (bitmap == null) {
			return null;
		}
		if (bitmap.getWidth() > width) {
			// The x offset is half the surplus, e.g. 1000 wide cut to 600 starts at 200 and keeps
			// the full height.
			Bitmap cut = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, 0, width, bitmap.getHeight());
			if (cut != bitmap) {
				bitmap.recycle();
			}
			bitmap = cut;
		}
		// A failed save is only printed; the cropped bitmap is still returned.
		try {
			File cutFile = new File(cutPath);
			File dir = cutFile.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			writeJpeg(cutFile, bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 从网络读取图片
	 */
	public static Bitmap getBitmapFromUrl(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * 检查SD卡：0 可用，1 空间不足，2 没有SD卡
	 */
	public static int confirmSpace() {
		// No mounted storage is checked first, so it wins over low space.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 2;
		}
		if (Environment.getExternalStorageDirectory().getUsableSpace() < MIN_FREE_SPACE) {
			return 1;
		}
		return 0;
	}

	/**
	 * 把位图等比缩小到长边不超过maxSize，存为 /sdcard/name_size.jpg。成功返回1，失败返回0
	 */
	public static int createFile(Bitmap bitmap, String name, int maxSize, int size) {
		try {
			Bitmap scaled = bitmap;
			// Only shrinks: 4000x3000 with maxSize 1000 gives scale 0.25 and 1000x750; at or under
			// maxSize the original is saved unscaled.
			int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (longSide > maxSize) {
				float scale = (float) maxSize / longSide;
				scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			}
			// size only labels the file name and plays no part in scaling.
			saveMyBitmap(name + "_" + size, scaled);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 把文件中的图片等比缩小到长边不超过maxLongSide，并写回原文件（jpg）
	 */
	public static void resizeBitmapByMaxLongSide(String path, int maxLongSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Returns early when the image already fits, avoiding a lossy re-encode of the file.
		if (Math.max(options.outWidth, options.outHeight) <= maxLongSide) {
			return;
		}
		Bitmap bitmap = decodeFitted(path, maxLongSide, maxLongSide);
		if (bitmap == null) {
			return;
		}
		try {
			writeJpeg(new File(path), bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap.recycle();
	}

	/**
	 * 保存为 /sdcard/name.jpg
	 */
	public static void saveMyBitmap(String name, Bitmap bitmap) throws IOException {
		writeJpeg(new File(SDCARD_PRE + name + ".jpg"), bitmap);
	}

	/**
	 * 保存到发送列表缓存：外部存储下的 gongwan/uploadpooltemp/name.jpg
	 */
	public static void saveMyBitmapInUploadPoolTemp(String name, Bitmap bitmap) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/gongwan/uploadpooltemp/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		writeJpeg(new File(dir, name + ".jpg"), bitmap);
	}

	private static void writeJpeg(File file, Bitmap bitmap) throws IOException {
		// FileOutputStream truncates an existing file, which is how resizeBitmapByMaxLongSide
		// overwrites its source after decoding it into memory.
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 等比缩放到放进 maxWidth x maxHeight：先按2的幂抽样解码，再用Canvas画到目标大小
	 */
	private static Bitmap decodeFitted(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;
		if (srcWidth <= 0 || srcHeight <= 0) {
			return null;
		}
		// Capped at 1 so small images keep their size; 2000x1000 into 800x800 gives min(0.4, 0.8)
		// = 0.4 and a 800x400 target. An Integer.MAX_VALUE limit makes that side's ratio huge, so
		// only the other side constrains.
		float scale = Math.min(1f, Math.min((float) maxWidth / srcWidth, (float) maxHeight / srcHeight));
		int targetWidth = Math.max(1, Math.round(srcWidth * scale));
		int targetHeight = Math.max(1, Math.round(srcHeight * scale));

		// 抽样后仍不小于目标大小
		int sampleSize = 1;
		// Stops before sampling would fall below the target: for 2000x1000 to 800x400, sample 2
		// gives 1000x500, which still covers it, while 4 would give 500x250, so 2 is kept and the
		// canvas scales 1000x500 to 800x400.
		while (srcWidth / (sampleSize * 2) >= targetWidth && srcHeight / (sampleSize * 2) >= targetHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap decoded = BitmapFactory.decodeFile(path, options);
		if (decoded == null) {
			return null;
		}
		// Skips the extra copy when sampling alone hit the exact size, such as a sample-1 decode
		// of an image already within limits.
		if (decoded.getWidth() == targetWidth && decoded.getHeight() == targetHeight) {
			return decoded;
		}
		Bitmap target = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		// A null source rect stretches the whole decoded image into the target rect; the filter
		// flag smooths the downscale.
		canvas.drawBitmap(decoded, null, new Rect(0, 0, targetWidth, targetHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		// The sampled bitmap is no longer needed after drawing, so its pixels are freed now.
		decoded.recycle();
		return target;
	}
}
