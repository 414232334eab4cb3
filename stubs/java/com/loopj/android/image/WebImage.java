// Stand-in for the smart-image-view library's web image: downloads bitmaps over HTTP and keeps them in a memory cache keyed by URL.
package com.loopj.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebImage {

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return Math.max(1, bitmap.getByteCount() / 1024);
		}
	};

	public static void removeFromCache(String url) {
		if (url != null) {
			CACHE.remove(url);
		}
	}

	static Bitmap getCached(String url) {
		return CACHE.get(url);
	}

	/** Fetches and decodes the image (blocking), caching it; null when it cannot be loaded. */
	static Bitmap load(String url) {
		Bitmap bitmap = CACHE.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (bitmap != null) {
			CACHE.put(url, bitmap);
		}
		return bitmap;
	}
}
