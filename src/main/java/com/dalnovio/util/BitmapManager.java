package com.dalnovio.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two-level cache keyed by id. The hard map is access-ordered and bounded. Entries it evicts move
 * into a soft-reference map, which has no bound and which the collector may empty.
 */
public class BitmapManager {
	// cache capacity
	private static int HARD_CACHE_CAPACITY = 16;
	private static boolean isset = false;// 容量只允许设置一次
	// hard reference cache
	private final static HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(
			HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		private static final long serialVersionUID = -57738079457331894L;

		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, Bitmap> eldest) {
			if (size() > HARD_CACHE_CAPACITY) {
				// Entries push-out of hard reference cache are transferred to
				// soft reference cache
				sSoftBitmapCache.put(eldest.getKey(),
						new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else
				return false;
		}
	};
	// soft reference cache
	private final static ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			HARD_CACHE_CAPACITY / 2);

	/**
	 * Only the first call takes effect. The maps' initial sizes were already fixed from 16 at
	 * class load, so this changes only the eviction threshold.
	 */
	public static void setCapacity(int capacity) {
		if (!isset) {
			HARD_CACHE_CAPACITY = capacity;
			isset = true;
		}
	}

	/**
	 * retrieve bitmap object from caching
	 * 
	 * @param id
	 * @return Bitmap
	 */
	public static Bitmap getBitmap(String id) {
		// reading from hard reference cache
		synchronized (sHardBitmapCache) {
			final Bitmap bitmap = sHardBitmapCache.get(id);
			// A null value stored by putBitmap reads as a miss here and falls through to the soft
			// map.
			if (bitmap != null) {
				// move the retrieved element to the end of LinkedHashMap, so
				// the not frequently used entry will be pushed-out first
				// according to LRU(Least Recently Used)
				sHardBitmapCache.remove(id);
				sHardBitmapCache.put(id, bitmap);
				return bitmap;
			}
		}
		// reading from soft reference cache
		SoftReference<Bitmap> bitmapReference = null;
		// ConcurrentHashMap rejects null keys, so a null id throws here, is caught, and ends as a
		// miss.
		try {
			bitmapReference = sSoftBitmapCache.get(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmapReference != null) {
			final Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				// entry garbage collected and need to be removed
				sSoftBitmapCache.remove(id);
			}
		}
		return null;
	}

	public static void putBitmap(String id, Bitmap bitmap) {
		// New entries are put into the hard reference cache
		synchronized (sHardBitmapCache) {
			sHardBitmapCache.put(id, bitmap);
		}
	}

	/**
	 * clear() does not call removeEldestEntry, so hard entries are dropped rather than moved to
	 * the soft map.
	 */
	public static void cleanBitmap() {
		sSoftBitmapCache.clear();
		synchronized (sHardBitmapCache) {
			sHardBitmapCache.clear();
		}
		DataPreload.doOom();
	}
}
