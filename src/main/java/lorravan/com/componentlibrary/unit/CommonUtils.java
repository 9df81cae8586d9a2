/*
 * Gathers small helpers: a random choice between two empty-view message resources, a relative-time
 * formatter, a URL pattern test, and a reader for the channel name in the manifest meta-data.
 * formatPretty turns seconds into a Date and passes it to format, which picks seconds, minutes or
 * hours ago for recent times and a yyyy-MM-dd date otherwise, converting through the toSeconds,
 * toMinutes, toHours chain.
 */
package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import lorravan.com.componentlibrary.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describe  :通用工具工具类
 */
public class CommonUtils {

    /**
     * URL渠道名称
     */
    public static final String CHANNEL_NAME = "BaiduMobAd_CHANNEL";

    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    private static final long ONE_HOUR = 60 * 60 * 1000;
    private static final long ONE_MINUTE = 60 * 1000;
    /**
     * ONE_DAY is 86,400,000 ms and ONE_WEEK 604,800,000 ms.
     */
    private static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000L;

    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_SECOND_AGO = "秒前";

    /***
     * 随机返回错误提示 resid
     */
    public static int getErrorTipStr() {
        int error = 0;
        Random random = new Random();
        // nextInt(2) gives 0 or 1, so a is 1 or 2 and the default branch is never taken.
        int a = random.nextInt(2) + 1;
        switch (a) {
            case 1:
                error = R.string.empty_view_reason1;
                break;
            case 2:
                error = R.string.empty_view_reason2;
                break;
            default:
                error = R.string.empty_view_reason1;
                break;
        }
        MyLogUtil.v("wb", "随机数" + a + "\t 资源名称:" + error);
        return error;
    }

    public static String formatPretty(Long millseconds) {
        if (millseconds == null) {
            return "";
        } else {
            // The argument is in seconds; multiplying by 1000 gives the milliseconds Date expects,
            // e.g. 1,000,000 becomes 1,000,000,000 ms.
            return format(new Date(millseconds * 1000));
        }
    }

    public static String format(Date date) {
        Date today = new Date(System.currentTimeMillis());
        long duration = today.getTime() - date.getTime();

        // A date in the future gives a negative duration that also lands here; seconds is then
        // zero or negative and is shown as 1秒前.
        if (duration < ONE_MINUTE) {
            long seconds = toSeconds(duration);
            return (seconds > 0 ? seconds : 1) + ONE_SECOND_AGO;
        } else if (duration < (ONE_MINUTE * 45)) {
            // E.g. 90 seconds: toMinutes gives 1, shown as 1分钟前.
            long minutes = toMinutes(duration);
            return (minutes > 0 ? minutes : 1) + ONE_MINUTE_AGO;
        } else if (duration < ONE_DAY) {
            // From 45 minutes up the output switches to hours, truncated: 50 minutes gives toHours
            // 0, shown as 1小时前, and 23 h 59 min gives 23小时前.
            long hours = toHours(duration);
            return (hours > 0 ? hours : 1) + ONE_HOUR_AGO;
        } else {
            // A day or more ago shows the calendar date in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        }
    }

    private static long toSeconds(long date) {
        // Each step uses integer division, so partial units are dropped, e.g. 119,999 ms gives 119
        // seconds and then 1 minute.
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    /**
     * 是否同一天
     */
    private static boolean isSameDate(Date date1, Date date2) {
        // Compares year, month and day of month in the default calendar and time zone, each check
        // short-circuiting on the one before.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

        return isSameDate;
    }

    /**
     * 是否昨天
     */
    private static boolean isLastDate(Date date) {
        Calendar cal = Calendar.getInstance();
        // Steps the current moment back one calendar day, then compares only the date parts.
        cal.add(Calendar.DATE, -1);

        if (isSameDate(date, cal.getTime())) {
            return true;
        }

        return false;
    }

    /**
     * 是否同一年
     */
    private static boolean isSameYear(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);

        return isSameYear;
    }

    public static boolean isUrlValid(String content) {
        Pattern pattern = Pattern.compile("(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*");
        Matcher matcher = pattern.matcher(content);
        // Any string containing "javascript" is rejected even when the pattern matches.
        if (matcher.matches() && !content.contains("javascript")) {
            return true;
        }
        return false;
    }

    public static String getMetaDataValue(Context context) {

        String value = "";
        if (context == null) {
            return value;
        }
        context = context.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // getString returns null when the key is missing or its value is not a string,
                // which leaves value empty.
                Object obj = appInfo.metaData.getString(CHANNEL_NAME);
                if (obj != null) {
                    value = obj.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not read the name in the manifest file.", e);
        }
        // An absent or blank channel entry is treated as fatal; only a null context gets the empty
        // string back.
        if (TextUtils.isEmpty(value)) {
            throw new RuntimeException("The name '" + CHANNEL_NAME + "' is not defined in the manifest file's meta data.");
        }
        return value;
    }
}
