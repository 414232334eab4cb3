/*
 * Derives an uppercase sort letter from the first character of a string.
 */
package com.elvolix.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class FirstLetterUtil {

	/**
	 * 第一个汉字拼音的大写首字母
	 */
	public static char getFirstEn(String str) {
		char first = str.charAt(0);
		// pinyin4j returns null for non-Chinese characters, so those are uppercased as they are,
		// e.g. 'b' gives 'B'; an empty string fails at charAt.
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
		if (pinyin != null && pinyin.length > 0) {
			first = pinyin[0].charAt(0);
		}
		return Character.toUpperCase(first);
	}
}
