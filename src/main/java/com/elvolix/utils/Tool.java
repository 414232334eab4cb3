/*
 * Account and housekeeping helpers: the LOGINID lives in the shared preferences held by
 * MyApplication, and the chat id and the relative publish time are derived from strings.
 */
package com.elvolix.utils;

import android.content.Context;
import android.provider.Settings;

import com.telbeto.ui.MyApplication;

import framework.Base64;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tool {

	/**
	 * 取保存的LOGINID；context可以为null
	 */
	public static String getNewLoginId(Context context) {
		// The context is not used; the value comes from MyApplication.prefrence, which is only set
		// once MyApplication.onCreate has run.
		return MyApplication.prefrence.getString("LOGINID", null);
	}

	public static void writeToSharedPreferences(String loginId) {
		// commit writes at once; passing null removes the entry, which the tests use to log out.
		MyApplication.prefrence.edit().putString("LOGINID", loginId).commit();
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 清除本应用内部缓存(/data/data/包名/cache)
	 */
	public static void cleanInternalCache(Context context) {
		deleteFiles(context.getCacheDir());
	}

	private static void deleteFiles(File dir) {
		// A null directory or a failed listing ends the recursion quietly.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// A directory's contents are removed first, because deleting a non-empty directory
			// fails; the cache directory itself is kept.
			if (file.isDirectory()) {
				deleteFiles(file);
			}
			file.delete();
		}
	}

	/**
	 * 环信账号：ELVOLIX_ + LOGINID解码后的第一段
	 */
	public static String getPerHxIdByLoginId(Context context) {
		return getPerHxIdByLoginId(getNewLoginId(context));
	}

	public static String getPerHxIdByLoginId(String loginId) {
		// Field 0 of the decoded, dash-separated LOGINID is the user id, so a decoded "1-..."
		// gives ELVOLIX_1.
		return "ELVOLIX_" + Base64.decode(loginId).split("-")[0];
	}

	/**
	 * 一天以内的发布时间显示为"x分钟前"/"x小时前"，否则返回"-1"
	 */
	public static String getCountTime(String publishTime) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishTime);
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			// Future times and times a full day or more back give "-1"; for example 90 minutes
			// gives 1小时前 and 45 gives 45分钟前.
			if (minutes < 0 || minutes >= 24 * 60) {
				return "-1";
			}
			if (minutes < 1) {
				return "刚刚";
			}
			return minutes < 60 ? minutes + "分钟前" : minutes / 60 + "小时前";
		} catch (Exception e) {
			return "-1";
		}
	}
}
