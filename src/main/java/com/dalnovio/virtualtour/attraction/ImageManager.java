/*
 * Loads image files from a directory into Bitmaps, keeps them in one shared static cache keyed by
 * path, and frees them again. getRefImage reuses a cached Bitmap before decoding.
 * createReflectionImageWithOrigin stores two derived bitmaps under the path plus "1" and "2".
 * clearImage recycles all three keys for ImageMessage entries that fall outside a kept index
 * window. All state lives in the static imageMap, so every caller shares one cache.
 */
package com.dalnovio.virtualtour.attraction;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.Log;

import com.dalnovio.util.DataPreload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ImageManager {
	/**
	 * Shared by every caller; ConcurrentHashMap rejects null values, so a failed decode is never
	 * stored.
	 */
	public static ConcurrentHashMap<String, Bitmap> imageMap = new ConcurrentHashMap<String, Bitmap>();
	static int index = 0;

	/**
	 * Scans only the direct children of sdPath and returns a [full path, file name] pair for each
	 * file that getImageFile accepts; a missing or non-directory path makes listFiles return null,
	 * which gives an empty list.
	 */
	public static List<String[]> getSD2(String sdPath) {

		List<String[]> downloads = new ArrayList<String[]>();

		File sd = new File(sdPath);

		File[] files = sd.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				
				String[] s = new String[2];

				File tempPath = files[i];
				if (tempPath.isFile() && getImageFile(tempPath.getPath())) {
					
					System.out.println("file   "+tempPath);
					
					s[0] = tempPath.getPath();
					s[1] = tempPath.getName();
					downloads.add(s);
				}
			}
			return downloads;
			
		}
		return downloads;
	}
	
	public static boolean getImageFile(String imgFile)
	{
		boolean re= false;
		// Takes the text after the last dot, lowercased; with no dot lastIndexOf is -1, so the
		// whole string is compared, e.g. "a/b.JPG" gives "jpg" (true) and "readme" stays "readme"
		// (false).
		String fileEnd = imgFile.substring(imgFile.lastIndexOf(".") + 1,
				imgFile.length()).toLowerCase();
		if (fileEnd.equals("jpg") || fileEnd.equals("gif")
				|| fileEnd.equals("png") || fileEnd.equals("jpeg")
				|| fileEnd.equals("bmp")||fileEnd.equals("_dat")) {
			re=true;
		} else {
			re=false;
		}
		return re;
	}
	
	public static Bitmap getImage(String pathName) {
		Bitmap bp = null;
		try {
			File image = new File(pathName);
			bp = BitmapFactory.decodeFile(image.getAbsolutePath());
			// When decodeFile returns null, put throws NullPointerException, which the catch turns
			// into a null result.
			addImage(pathName, bp);

		} catch (Exception e) {
			bp = null;
		}
		return bp;
	}

	public static Bitmap getRefImage(String pathName) {

		Bitmap bp = null;
			// A cache hit skips decoding; on a miss the decoded Bitmap is cached under the same
			// path, and an OutOfMemoryError is reported to DataPreload.doOom before returning
			// null.
			if (imageMap.get(pathName) != null) {
				bp = imageMap.get(pathName);
				return bp;
			} else {
				File image = null;
				try {
					image = new File(pathName);
					bp = BitmapFactory.decodeFile(image.getAbsolutePath());
					addImage(pathName, bp);
					return bp;
				} catch (OutOfMemoryError e) {
					Log.v("OOM", "PhotoUtil getBitMapFromSdcard oom");
					DataPreload.doOom();
					return null;
				} catch (Exception e) {
					return null;
				}
			}
	}

	public static void addImage(String uri, Bitmap bitmap) {
		imageMap.put(uri.toString(), bitmap);
	}

	private static void clearBitmap(String uri){
		if (imageMap.get(uri) != null) {
			 System.out.println("remove image:"+(uri));
			 // Recycles before removing, so any holder of this Bitmap must not draw it afterwards.
			 imageMap.get(uri).recycle();
			 imageMap.remove(uri);
		}
	}
	
	/**
	 * Keeps entries index1..index2 inclusive and frees the rest: with 10 entries, index1 3 and
	 * index2 6, entries 0-2 and 7-9 are cleared. Only entries flagged "ISFALSE" are freed, and
	 * they are then flagged "ISTRUE"; an out-of-range window leaves the list untouched.
	 */
	public static List<ImageMessage> clearImage(List<ImageMessage> list, int index1, int index2){
		try{
			if(index1>=0&&index2<(list.size())){
				for(int i=0;i<index1;i++){
					if(list.get(i).getIssNull().equals("ISFALSE")){
						list.get(i).setIssNull("ISTRUE");
						clearBitmap(list.get(i).getsPath().toString());
						clearBitmap(list.get(i).getsPath().toString()+"1");
						clearBitmap(list.get(i).getsPath().toString()+"2");
						list.get(i).setsImage(null);
					}
					if(list.get(i).getIsbNull().equals("ISFALSE")){
						list.get(i).setIsbNull("ISTRUE");
						clearBitmap(list.get(i).getbPath().toString());
						clearBitmap(list.get(i).getbPath().toString()+"1");
						clearBitmap(list.get(i).getbPath().toString()+"2");
						list.get(i).setbImage(null);
					}
					
				}
				for(int i=index2+1;i<list.size();i++){
					if(list.get(i).getIssNull().equals("ISFALSE")){
						list.get(i).setIssNull("ISTRUE");
						clearBitmap(list.get(i).getsPath().toString());
						clearBitmap(list.get(i).getsPath().toString()+"1");
						clearBitmap(list.get(i).getsPath().toString()+"2");
						list.get(i).setsImage(null);
					}
					if(list.get(i).getIsbNull().equals("ISFALSE")){
						list.get(i).setIsbNull("ISTRUE");
						clearBitmap(list.get(i).getbPath().toString());
						clearBitmap(list.get(i).getbPath().toString()+"1");
						clearBitmap(list.get(i).getbPath().toString()+"2");
						list.get(i).setbImage(null);
					}
					
				}
				
				return list;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	public static Bitmap createReflectionImageWithOrigin(String pathName,
			Bitmap Origin) {

		int width = Origin.getWidth();
		int height = Origin.getHeight();
		Matrix matrix = new Matrix();
		// Mirrors the bottom half vertically; a 200x300 origin yields a 200x150 reflection and a
		// 200x450 result.
		matrix.preScale(1, -1);
		Bitmap reflectionImage = Bitmap.createBitmap(Origin, 0, height / 2,
				width, height / 2, matrix, false);
		addImage(pathName+"1", reflectionImage);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height
				+ height / 2), Bitmap.Config.ARGB_8888);
		addImage(pathName+"2", bitmapWithReflection);

		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(Origin, 0, 0, null);
		Paint deafalutPaint = new Paint();
		canvas.drawRect(0, height, width, height, deafalutPaint);

		canvas.drawBitmap(reflectionImage, 0, height, null);

		Paint paint = new Paint();
		// With DST_IN the drawn pixels keep their alpha multiplied by the gradient's, so the
		// reflection fades from 0x70 opacity at its top edge to transparent at the bottom.
		LinearGradient shader = new LinearGradient(0, Origin.getHeight(), 0,
				bitmapWithReflection.getHeight() + 0, 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width,
				bitmapWithReflection.getHeight() + 0, paint);

		return bitmapWithReflection;

	}
}
