/*
 * Adapts a caller-supplied LruCache keyed by URL to Volley's ImageLoader.ImageCache interface, so
 * Volley reads and stores decoded bitmaps there; size limits and eviction are whatever the given
 * LruCache defines.
 */
package com.cmcc.datiba.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片加载使用的内存缓存
 */
public class BitmapCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> mCache;

	public BitmapCache(LruCache<String, Bitmap> cache) {
		mCache = cache;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
