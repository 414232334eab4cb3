/*
 * Small date helpers: parse a string with a pattern, giving null when parsing fails, read the
 * current time, and count the whole years between two dates.
 */
package com.elvolix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtility {

	public static Date getDateFromStr(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date getCurrentTime() {
		return new Date();
	}

	/**
	 * 两个日期之间的整年数
	 */
	public static int calcYears(Date from, Date to) {
		Calendar start = Calendar.getInstance();
		start.setTime(from);
		Calendar end = Calendar.getInstance();
		end.setTime(to);
		int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
		start.add(Calendar.YEAR, years);
		// Shifting the start forward by the year difference drops an incomplete last year: from
		// day 15 of a month to day 14 of that month 20 years later, 20 becomes 19.
		if (start.after(end)) {
			years--;
		}
		return years;
	}
}
