/*
 * Downloads an image over a plain URL connection and decodes it into a Bitmap.
 */
package com.elvolix.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageViewTool {

	/**
	 * 从网络取图片，失败返回null
	 */
	public Bitmap getImageFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 10 seconds; any failure, including a
			// malformed URL, ends in null, and decodeStream can also return null for data it
			// cannot decode.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
