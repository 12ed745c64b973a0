package com.dalnovio.util;

import com.dalnovio.mapview.Clickable_tag;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设施标签的缓存
 */
public class FacilitytagManager {
	// cache capacity
	private static int HARD_CACHE_CAPACITY = 16;
	private static boolean isset = false;
	// hard reference cache
	private final static HashMap<String,Clickable_tag> sHardClickable_tagCache = new LinkedHashMap<String,Clickable_tag>
			(HARD_CACHE_CAPACITY / 2, 0.75f, true) 
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Clickable_tag> eldest)
		{
			// Runs after each put. The least recently accessed entry beyond the limit moves to the
			// soft map, which has no bound of its own.
			if (size() > HARD_CACHE_CAPACITY)
			{
				// Entries push-out of hard reference cache are transferred to
				// soft reference cache
				sSoftClickable_tagCache.put(eldest.getKey(), new SoftReference<Clickable_tag>(
						eldest.getValue()));
				return true;
			}
			else
				return false;
		}
	};

	// soft reference cache
	private final static ConcurrentHashMap<String, SoftReference<Clickable_tag>> sSoftClickable_tagCache = new ConcurrentHashMap<String, SoftReference<Clickable_tag>>(
			HARD_CACHE_CAPACITY / 2);

	/**
	 * Only the first call counts, and only the eviction limit changes. The initial map sizes were
	 * fixed from 16 at class load.
	 */
	public static void setCapacity(int capacity)
	{
		if (!isset)
		{
			HARD_CACHE_CAPACITY = capacity;
			isset = true;
		}
	}

	/**
	 * 根据url获取缓存
	 * 
	 * @param url
	 * @return
	 */
	public static Clickable_tag getClickable_tag(String url)
	{
		// reading from hard reference cache
		synchronized (sHardClickable_tagCache)
		{
			final Clickable_tag bitmap = sHardClickable_tagCache.get(url);
			// A null value put into the hard map reads as a miss and falls through to the soft
			// map.
			if (bitmap != null)
			{
				// move the retrieved element to the end of LinkedHashMap, so
				// the not frequently used entry will be pushed-out first
				// according to LRU(Least Recently Used)
				sHardClickable_tagCache.remove(url);
				sHardClickable_tagCache.put(url, bitmap);
				return bitmap;
			}
		}
		// reading from soft reference cache
		SoftReference<Clickable_tag> softreference = null;
		// A null url makes ConcurrentHashMap.get throw. It is caught here and treated as a miss.
		try
		{
			softreference = sSoftClickable_tagCache.get(url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (softreference != null)
		{
			final Clickable_tag bitmap = softreference.get();
			if (bitmap != null)
			{
				return bitmap;
			}
			else
			{
				// entry garbage collected and need to be removed
				sSoftClickable_tagCache.remove(url);
			}
		}
		return null;
	}

	/**
	 * 添加到缓存
	 * 
	 * @param url
	 * @param clickable_tag
	 */
	public static void putClickable_tag(String url, Clickable_tag clickable_tag)
	{
		// New entries are put into the hard reference cache
		synchronized (sHardClickable_tagCache)
		{
			sHardClickable_tagCache.put(url, clickable_tag);
		}
	}
	
	/**
	 * empty memory cache
	 */
	public static void cleanClickable_tag() {
		// clear() skips removeEldestEntry, so hard entries are dropped, not demoted. Unlike
		// BitmapManager.cleanBitmap, nothing else is triggered.
		sSoftClickable_tagCache.clear();
		synchronized (sHardClickable_tagCache) {
			sHardClickable_tagCache.clear();
		}
	}
}
