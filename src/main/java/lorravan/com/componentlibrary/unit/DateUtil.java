/*
 * Formats and parses dates with SimpleDateFormat in the China locale, making a new formatter on
 * each call; formatting a null date gives an empty string, and a failed parse gives null.
 */
package lorravan.com.componentlibrary.unit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** "2024-05-01" */
    public static String dateStr2(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    /** "2024-05-01 09:30" */
    public static String dateStr4(Date date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    /** "2024年05月01日" */
    public static String dateStr6(Date date) {
        return format(date, "yyyy年MM月dd日");
    }

    /**
     * The date in the given pattern, or null when the text does not match it.
     */
    public static Date str2Date(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The last day of a month; month runs from 1 to 12.
     */
    public static Date monthLastDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() drops the current time, so the result falls at midnight; Calendar months start
        // at 0, hence month - 1, and setting day 1 first lets getActualMaximum read that month's
        // length, e.g. year 2024, month 2 gives the 29th.
        calendar.set(year, month - 1, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * Today's weekday, e.g. "星期三".
     */
    public static String getWeekOfDate() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes WEEK_DAYS,
        // which starts with Sunday.
        return WEEK_DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
