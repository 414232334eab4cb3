// Stand-in for the smart-image-view library's ImageView: setImageUrl loads the picture in the background and shows it when it arrives.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmartImageView extends ImageView {

	/** The URL most recently asked for; an older download that finishes late is not shown. */
	private volatile String currentUrl;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		currentUrl = url;
		if (url == null) {
			return;
		}
		Bitmap cached = WebImage.getCached(url);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = WebImage.load(url);
				if (bitmap == null) {
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(currentUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}
}
