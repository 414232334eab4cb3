// Stand-in for the Umeng WeChat sign-in: answers, without any service, with an id made from the device's ANDROID_ID.
package com.umeng.socialize.weixin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class WXSignIn {

	public interface Listener {
		void onComplete(String openId, String nickName);

		void onError(String message);
	}

	/** Answers the listener on the main thread (posted, never inside this call). */
	public static void signIn(Context context, final Listener listener) {
		String id;
		String error = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (RuntimeException e) {
			id = null;
			error = "无法读取设备标识: " + e;
		}
		final String openId = "wx_" + (id != null && !id.isEmpty() ? id : "unknown");
		final String nickName = "微信用户" + openId.substring(openId.length() - 4);
		final String failure = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (failure != null) {
					listener.onError(failure);
				} else {
					listener.onComplete(openId, nickName);
				}
			}
		});
	}
}
