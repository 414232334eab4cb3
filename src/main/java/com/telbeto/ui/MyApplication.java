/*
 * Opens the app's private preference file once at process start and exposes it statically to
 * helpers such as Tool; it also keeps a reference to the MainActivity.
 */
package com.telbeto.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.elvolix.activity.MainActivity;

public class MyApplication extends Application {
	public static SharedPreferences prefrence;
	private MainActivity mainActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// Static readers see null until this has run.
		prefrence = getSharedPreferences("elvolix", Context.MODE_PRIVATE);
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
}
