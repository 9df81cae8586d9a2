/*
 * Static helpers that convert between date strings, epoch milliseconds and ISO 8601 text with
 * Joda-Time and SimpleDateFormat, and that turn a timestamp into a short localized label for
 * lists. The formateTime family and formatNewsTime share one procedure. Each builds today's
 * 00:00:00 and 23:59:59 bounds from the device clock and sorts the timestamp into today, yesterday
 * (through isYesterday), this year or another year. It then picks a pattern or a string resource
 * for that case. Most parse failures are printed and turned into 0, "" or null instead of being
 * thrown, and no method keeps state between calls.
 */
package com.welbefen.kit.internal.common.util;

import android.content.Context;

import com.welbefen.kit.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class SystemDateUtils {
	/**
	 * The date is parsed with the caller's Joda pattern and written back with a numeric zone
	 * offset such as "+0800"; input that does not match the pattern makes DateTime.parse throw
	 * instead of returning an empty result.
	 */
	public static String dateStringToiso8601(String formate, String date) {
		return DateTime.parse(date, DateTimeFormat.forPattern(formate)).toString("yyyy-MM-dd'T'HH:mm:ssZ");
	}

	public static String dateLongToiso8601(long date) {
		return new DateTime(date).toString("yyyy-MM-dd'T'HH:mm:ssZ");
	}

	/**
	 * Seconds are written as the literal "00", so they are dropped, not rounded: 10:15:42 is
	 * written as 10:15:00.
	 */
	public static String dateLongToiso8601M(long date) {
		return new DateTime(date).toString("yyyy-MM-dd'T'HH:mm:00Z");
	}

	public static String iso8601ToCustomerDate(String customDate, String format) {

		// Null or blank input short-circuits to an empty string before any parsing.
		if (customDate == null || customDate.trim().length() == 0) {
			return "";
		}

		DateTime dt = null;

		try {
			// The DateTime(String) constructor accepts ISO 8601 text; on failure dt stays null and
			// the method returns "".
			dt = new DateTime(customDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (dt == null)
			return "";

		// With no format the result is the epoch milliseconds as a decimal string, not a formatted
		// date.
		if (format == null || "".equals(format)) {
			return String.valueOf(dt.getMillis());
		} else {

			return dt.toString(format);
		}

	}

	/**
	 * 将ISO8601格式的时间转换为long型
	 * */
	public static long iso8601FormateTimeToLong(Context context, String dateFormate) {
		// The ISO string is the first argument and the resource pattern the second; the text is
		// rewritten in that pattern and parsed back with the same pattern, so the pattern must
		// read the same in Joda and SimpleDateFormat syntax, and an empty result fails the parse
		// and yields 0.
		String temp = iso8601ToCustomerDate(dateFormate, context.getString(R.string.mx_date_format_y_m_d_h_m_s));
		SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.mx_date_format_y_m_d_h_m_s));
		Date d = null;
		try {
			d = sdf.parse(temp);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d == null ? 0 : d.getTime();
	}

	public static long fromDateStringToLong(String inVal) { // 此方法计算时间毫秒
		Date date = null; // 定义时间类型
		// Single-letter M and d accept one- or two-digit month and day, and parsing uses the
		// default time zone; any failure returns 0, which later differences treat as the epoch.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		try {
			date = inputFormat.parse(inVal); // 将字符型转换成日期型
			return date.getTime(); // 返回毫秒数
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getNowDateString() {
		// Uses the same pattern as fromDateStringToLong, so this output can be parsed back by it.
		return new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(System.currentTimeMillis());
	}

	public static String getNowDateString(String formate) {
		try {
			return new SimpleDateFormat(formate).format(System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int dateDiffer(String startTime, String endTime) {
		// The end is subtracted from the start, so a later start gives a positive count, and ceil
		// rounds partial days up: a start 49 hours after the end gives 49/24 = 2.04, so 3, while
		// -36 hours gives -1.5, so -1.
		return (int) Math.ceil((double) (fromDateStringToLong(startTime) - fromDateStringToLong(endTime)) / (1000 * 3600 * 24));
	}

	public static int dateDiffer(long startTime, long endTime) {
		return (int) Math.ceil((double) (startTime - endTime) / (1000 * 3600 * 24));
	}

	/**
	 * Today shows only HH:mm, yesterday shows only the yesterday resource with no time, and older
	 * dates use a month-day or year-month-day resource pattern.
	 */
	public static String formateTime(Context context, long lastmessageTime) {
		Calendar startTime = Calendar.getInstance();
		startTime.set(Calendar.HOUR_OF_DAY, 0);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);

		Calendar endTime = Calendar.getInstance();
		endTime.set(Calendar.HOUR_OF_DAY, 23);
		endTime.set(Calendar.MINUTE, 59);
		endTime.set(Calendar.SECOND, 59);

		SimpleDateFormat sf = null;
		Calendar current = Calendar.getInstance();
		current.setTime(new Date(lastmessageTime));
		int stillTody = 0;
		// Both comparisons are strict, and a later time today, even one still in the future, still
		// counts as today.
		if (current.before(endTime) && current.after(startTime)) {
			stillTody = 1;
		}
		// Only calendar years are compared, so a timestamp from late December viewed in early
		// January gets the pattern with the year.
		int lasyYear = current.get(Calendar.YEAR);
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));
		int nowYear = now.get(Calendar.YEAR);
		if (stillTody == 1) {
			sf = new SimpleDateFormat("HH:mm");
		} else if (isYesterday(lastmessageTime)) {
			return context.getResources().getString(R.string.mx_time_yesterday);
		} else {
			if (lasyYear != nowYear) {
				sf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_y_m_d));
			} else {
				sf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_m_d));
			}
		}
		return sf.format(current.getTime());
	}

	/**
	 * Same sorting as formateTime, but the today and yesterday labels are followed by a space and
	 * HH:mm, and the older patterns include hour and minute.
	 */
	public static String formateTime2(Context context, long lastmessageTime) {
		Calendar startTime = Calendar.getInstance();
		startTime.set(Calendar.HOUR_OF_DAY, 0);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);

		Calendar endTime = Calendar.getInstance();
		endTime.set(Calendar.HOUR_OF_DAY, 23);
		endTime.set(Calendar.MINUTE, 59);
		endTime.set(Calendar.SECOND, 59);

		SimpleDateFormat sf = null;
		Calendar current = Calendar.getInstance();
		current.setTime(new Date(lastmessageTime));
		int stillTody = 0;
		if (current.before(endTime) && current.after(startTime)) {
			stillTody = 1;
		}
		int lasyYear = current.get(Calendar.YEAR);
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));
		int nowYear = now.get(Calendar.YEAR);
		if (stillTody == 1) {
			sf = new SimpleDateFormat("HH:mm");
			return context.getResources().getString(R.string.mx_time_today) + " " + sf.format(current.getTime());
		} else if (isYesterday(lastmessageTime)) {
			sf = new SimpleDateFormat("HH:mm");
			return context.getResources().getString(R.string.mx_time_yesterday) + " " + sf.format(current.getTime());
		} else {
			if (lasyYear != nowYear) {
				sf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_y_m_d_h_m));
			} else {
				sf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_m_d_h_m));
			}
		}
		return sf.format(current.getTime());
	}

	/**
	 * Same sorting as formateTime2, except that a time today is shown as the time elapsed since
	 * it, and the yesterday label is joined to HH:mm with no space.
	 */
	public static String formateTime3(Context context, long lastmessageTime) {
		Calendar startTime = Calendar.getInstance();
		startTime.set(Calendar.HOUR_OF_DAY, 0);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);

		Calendar endTime = Calendar.getInstance();
		endTime.set(Calendar.HOUR_OF_DAY, 23);
		endTime.set(Calendar.MINUTE, 59);
		endTime.set(Calendar.SECOND, 59);

		SimpleDateFormat sf = null;
		Calendar current = Calendar.getInstance();
		current.setTime(new Date(lastmessageTime));
		int stillTody = 0;
		if (current.before(endTime) && current.after(startTime)) {
			stillTody = 1;
		}
		int lasyYear = current.get(Calendar.YEAR);
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));
		int nowYear = now.get(Calendar.YEAR);
		if (stillTody == 1) {
			// Integer division floors the span: 125,000 ms gives 125000/60/1000 = 2 followed by
			// the minutes resource.
			long span = System.currentTimeMillis() - lastmessageTime;
			if (span < 60 * 1000 && span >= 0) {
				return context.getResources().getString(R.string.mx_time_formate_justnow);
			} else if (span >= 60 * 1000 && span < 60 * 60 * 1000) {
				return span / 60 / 1000 + context.getResources().getString(R.string.mx_time_formate_minite);
			} else if (span >= 60 * 60 * 1000 && span < 24 * 60 * 60 * 1000) {
				return span / 60 / 60 / 1000 + context.getResources().getString(R.string.mx_time_formate_hours);
			}
		} else if (isYesterday(lastmessageTime)) {
			sf = new SimpleDateFormat("HH:mm");
			return context.getResources().getString(R.string.mx_time_yesterday) + sf.format(current.getTime());
		} else {
			if (lasyYear != nowYear) {
				sf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_y_m_d_h_m));
			} else {
				sf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_m_d_h_m));
			}
		}
		// sf is still null only when the today branch matched none of its ranges, which happens
		// for a negative span, that is, a time later today; it is then shown as just now.
		if (sf == null) {
			return context.getResources().getString(R.string.mx_time_formate_justnow);
		} else {
			return sf.format(current.getTime());
		}
	}

	/**
	 * 格式化新闻（feed）提交时间
	 */
	public static String formatNewsTime(Context context, long lastmessageTime) {
		// The input is in seconds and is scaled to milliseconds here, so 90 becomes 90,000;
		// everything after this matches formateTime3.
		lastmessageTime = lastmessageTime * 1000;
		Calendar startTime = Calendar.getInstance();
		startTime.set(Calendar.HOUR_OF_DAY, 0);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);

		Calendar endTime = Calendar.getInstance();
		endTime.set(Calendar.HOUR_OF_DAY, 23);
		endTime.set(Calendar.MINUTE, 59);
		endTime.set(Calendar.SECOND, 59);

		SimpleDateFormat sf = null;
		Calendar current = Calendar.getInstance();
		current.setTime(new Date(lastmessageTime));
		int stillTody = 0;
		if (current.before(endTime) && current.after(startTime)) {
			stillTody = 1;
		}
		int lasyYear = current.get(Calendar.YEAR);
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));
		int nowYear = now.get(Calendar.YEAR);
		if (stillTody == 1) {
			long span = System.currentTimeMillis() - lastmessageTime;
			if (span < 60 * 1000 && span >= 0) {
				return context.getResources().getString(R.string.mx_time_formate_justnow);
			} else if (span >= 60 * 1000 && span < 60 * 60 * 1000) {
				return span / 60 / 1000 + context.getResources().getString(R.string.mx_time_formate_minite);
			} else if (span >= 60 * 60 * 1000 && span < 24 * 60 * 60 * 1000) {
				return span / 60 / 60 / 1000 + context.getResources().getString(R.string.mx_time_formate_hours);
			}
		} else if (isYesterday(lastmessageTime)) {
			sf = new SimpleDateFormat("HH:mm");
			return context.getResources().getString(R.string.mx_time_yesterday) + sf.format(current.getTime());
		} else {
			if (lasyYear != nowYear) {
				sf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_y_m_d_h_m));
			} else {
				sf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_m_d_h_m));
			}
		}
		if (sf == null) {
			return context.getResources().getString(R.string.mx_time_formate_justnow);
		} else {
			return sf.format(current.getTime());
		}
	}

	public static int msecDiffer(String startTime, String endTime) {
		// The long difference goes through a double and is cast to int, so ceil changes nothing
		// and a gap beyond the int range, about 24.8 days, clamps to Integer.MAX_VALUE or
		// MIN_VALUE.
		return (int) Math.ceil(fromDateStringToLong(startTime) - fromDateStringToLong(endTime));
	}

	public static int msecDiffer(Long startTime, Long endTime) {
		// Both Long arguments are unboxed, so a null argument throws NullPointerException; the
		// result is clamped to the int range as in the string overload.
		return (int) Math.ceil(startTime - endTime);
	}

	/**
	 * Local midnight is found by formatting now as yyyy-MM-dd and parsing it back, and a time
	 * counts as yesterday only strictly inside the 24 hours before that midnight, so both ends are
	 * excluded.
	 */
	public static boolean isYesterday(long time) {
		boolean appearYesterday = false;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sdf.parse(sdf.format(new Date()));
			long today0clock = date.getTime();
			if (time < today0clock && time > today0clock - (24 * 60 * 60 * 1000)) {
				appearYesterday = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return appearYesterday;
	}
}
