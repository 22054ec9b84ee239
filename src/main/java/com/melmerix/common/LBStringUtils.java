package com.melmerix.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formats and conversions shared by the screens and protocol parsers.
 */
public class LBStringUtils {

	/** Stored dates: record create_time (also a folder name), birthdays, server times. */
	public final static ThreadLocal<SimpleDateFormat> dateFormater3 = new ThreadLocal<SimpleDateFormat>() {
		// SimpleDateFormat keeps state while parsing, so each thread gets its own instance.
		@Override
		protected SimpleDateFormat initialValue() {
			// e.g. 2015-06-02 14:30:05 is "20150602143005".
			return new SimpleDateFormat("yyyyMMddHHmmss");
		}
	};

	/** Clock time; callers append AM/PM. */
	public final static ThreadLocal<SimpleDateFormat> dateFormaterTime = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// hh runs 01 to 12, so 14:30 gives "02:30" and 00:15 gives "12:15".
			return new SimpleDateFormat("hh:mm");
		}
	};

	/** Dotted date. */
	public final static ThreadLocal<SimpleDateFormat> dateFormaterPoint = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy.MM.dd");
		}
	};

	/** Current time in dateFormater3. */
	public static String getSystemCurrentTime3() {
		return dateFormater3.get().format(new Date());
	}

	/** Milliseconds to dateFormater3. */
	public static String longConvertDate2(long time) {
		// Uses the device time zone; e.g. 0 gives "19700101080000" at UTC+8.
		return dateFormater3.get().format(new Date(time));
	}

	/** Full years from the birthday to today; 0 for a future birthday. */
	public static int getAgeByBirthday(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// One less while this year's birthday is still ahead; e.g. born 2010-03-15 gives 9 on
		// 2020-03-14.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age < 0 ? 0 : age;
	}

	/**
	 * A dateFormater3 date as a timeline label: "今天", "昨天", or the dotted date.
	 * Unparsable input is returned unchanged.
	 */
	public static String friendlyTimeForLine(String date) {
		Date d;
		try {
			d = dateFormater3.get().parse(date);
		} catch (ParseException e) {
			return date;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(d);
		Calendar day = Calendar.getInstance();
		if (isSameDay(day, then)) {
			return "今天";
		}
		// Stepping back one day crosses month and year ends, so 31 December is 昨天 on 1 January.
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (isSameDay(day, then)) {
			return "昨天";
		}
		return dateFormaterPoint.get().format(d);
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		// DAY_OF_YEAR repeats every year, so the year is compared too.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
