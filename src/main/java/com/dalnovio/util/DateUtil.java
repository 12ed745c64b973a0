/*
 * Parses yyyy-MM-dd text into dates, tests whether a millisecond timestamp lies ahead of the
 * clock, and derives a tourist's whole-year age by comparing the birthday's calendar fields with
 * today's.
 */
package com.dalnovio.util;

import com.dalnovio.datastruct.Tourist;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具："yyyy-MM-dd" 字符串转日期、与当前时间比较、按生日算年龄。
 */
public class DateUtil {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	/**
	 * "yyyy-MM-dd" 转成日期，格式不对时返回null
	 */
	public static Date toDate(String date) {
		try {
			// A new formatter per call because SimpleDateFormat keeps mutable parse state; it is
			// lenient by default, so month 13 rolls into the next year instead of failing.
			return new SimpleDateFormat(DATE_PATTERN).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 当前时间是否早于 dateTime（毫秒），即 dateTime 是否在将来
	 */
	public static boolean lessThanDateTime(Long dateTime) {
		return System.currentTimeMillis() < dateTime;
	}

	/**
	 * 按游客生日（"yyyy-MM-dd"）算到今天的周岁
	 */
	public static int getAge(Tourist tourist) {
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(toDate(tourist.getMemBirthday()));
		Calendar today = Calendar.getInstance();
		// The year difference is one too high until this year's birthday arrives: born on day 15
		// of month 6, checked on day 14 of month 6 twenty-four years later, 24 drops to 23.
		int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
		if (today.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
						&& today.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}
}
