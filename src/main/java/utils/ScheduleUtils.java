/*
 * Date and scheduling helpers for a schedule feature. They parse and compare date strings with
 * fixed SimpleDateFormat patterns, expand a date range into one countInfoBean per day, color every
 * occurrence of a substring in a SpannableStringBuilder, and register AlarmManager broadcasts
 * keyed by the schedule id. Parse failures are printed and turned into null, false or an empty
 * list instead of being thrown. The methods share no state beyond the one-day constant.
 */
package utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import lorravan.com.componentlibrary.entity.countInfoBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ScheduleUtils {
    /**
     * Milliseconds in 24 hours (24 × 60 × 60 × 1000); used to turn a millisecond span into a day
     * count.
     */
    private static final long ONE_DAY_MS = 86400000L;
    public ScheduleUtils(){}

    /**
     * Both arguments must be "yyyy-MM-dd". When end is after start, it returns one "red" entry per
     * day from start to end inclusive. Otherwise it returns a single "green" entry carrying
     * startTime. On a parse error the list created below is returned empty, because the
     * ParseException is caught here.
     */
    public static  ArrayList<countInfoBean> getScheduleState(String startTime,String endTime) throws Exception {
        ArrayList<countInfoBean> allInfos=null;

        try {
             allInfos=new ArrayList<countInfoBean>();

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            Date d1 = df.parse(startTime);
            Date d2 = df.parse(endTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d1);
            // Both calendars are cleared to midnight so that only whole days are subtracted.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(d2);
            cal1.set(Calendar.HOUR_OF_DAY, 0);	//时		清零
            cal1.set(Calendar.MINUTE, 0);		//分
            cal1.set(Calendar.SECOND,0);		//秒
            cal1.set(Calendar.MILLISECOND, 0);	//毫秒
            // Rounding absorbs days that are not exactly 24 hours long in the default time zone. A
            // 23-hour span gives 0.958, which rounds to 1 day, where plain division would truncate
            // it to 0.
            int days = (int) Math.round((cal1.getTimeInMillis() - cal.getTimeInMillis()) / (double) ONE_DAY_MS);

            if (days>0){
                // The bound is inclusive. For start and end three days apart, days is 3 and
                // entries are produced for offsets 0, 1, 2 and 3, which makes four beans.
                for (int i = 0; i <= days; i++) {
                    // Cloning keeps cal at the start date. Calendar.add rolls over month and year
                    // boundaries, so offset i always lands on start plus i days.
                    Calendar dayCal = (Calendar) cal.clone();
                    dayCal.add(Calendar.DAY_OF_MONTH, i);
                    long timeMillis = dayCal.getTimeInMillis();
                    countInfoBean bean=new countInfoBean();
                    bean.Date =getCustonFormatTime(timeMillis,"yyyy-MM-dd");
                    bean.State ="red";
                    allInfos.add(bean);
                    Log.i("打印日期",getCustonFormatTime(timeMillis,"yyyy-MM-dd"));
                }
            }else
            {
                countInfoBean bean=new countInfoBean();
                // The caller's original string is reused here, not a reformatted date.
                bean.Date =startTime;
                bean.State ="green";
                allInfos.add(bean);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return allInfos;
    }



    /**
     * Formats the instant in the device's default time zone using the given pattern.
     */
    private static String getCustonFormatTime(long timeMillis,String formatstr){
        //first, the pattern of the display date foramt

        SimpleDateFormat sdf = new SimpleDateFormat(formatstr);
        //second, create the date variable
        Date date = new Date(timeMillis);

        return sdf.format(date);
    }


    /**
     * Expects "yyyy-MM-dd HH:mm:ss" and returns null when the text doesn't parse.
     */
    public static Date transferDateTime(String datetime) {
        Date newdate=null;

        SimpleDateFormat oldsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            newdate = oldsdf.parse(datetime);

            return newdate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newdate;
    }

    /**
     * Colors every non-overlapping occurrence of specified in str. The search resumes just past
     * each match: for str "abab a" and specified "ab", matches are found at 0 and 2. For "aaa" and
     * "aa", only index 0 is colored. An empty specified colors nothing, because the loop needs len
     * > 0.
     */
    public static SpannableStringBuilder setSpecifiedTextsColor(String str, String specified,int color){

        List<Integer> indexArr= new ArrayList<>();
        int len =specified.length();
        String tempStr =str;
        int fromIndex =0;
        while (len > 0) {
            int index = tempStr.indexOf(specified);
            if(index !=-1){
                // index is relative to tempStr, so fromIndex converts it back to a position in the
                // full string.
                indexArr.add(index+fromIndex);
                fromIndex +=index+len;
                tempStr =str.substring(fromIndex);
            }
            if (index ==-1){
                break;
            }
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        for (int fromindex:indexArr) {
            ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
            // EXCLUSIVE_EXCLUSIVE means text inserted at either edge of a colored run does not
            // take the color.
            builder.setSpan(redSpan, fromindex, fromindex+len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    //设置闹钟提醒的时间
    public static void setAlarmTime(Context context, long timeInMillis,String app_id,String sch_id,String com_schedule_mobileconfig_detailview_config,String com_schedule_mobileconfig_dropdown_option_manual,String com_schedule_mobileconfig_include_security, String title,String fristremind) {
        // The broadcast is limited to this app's package. The request code is sch_id parsed as an
        // int, so sch_id must be numeric or parseInt throws. With FLAG_UPDATE_CURRENT, a second
        // call for the same sch_id refreshes the extras and replaces that schedule's pending
        // alarm, while different ids get separate alarms. The first-reminder flag travels under
        // the key "fristremin", which receivers must use exactly.
        Intent intent = new Intent("lorravan.com.componentlibrary.proxy.BroadcastReceiver.AlarmReceiver").setPackage(context.getPackageName());
        intent.putExtra("app_id",app_id);
        intent.putExtra("com_schedule_mobileconfig_detailview_config",com_schedule_mobileconfig_detailview_config);
        intent.putExtra("sch_id",sch_id);
        intent.putExtra("com_schedule_mobileconfig_dropdown_option_manual",com_schedule_mobileconfig_dropdown_option_manual);
        intent.putExtra("com_schedule_mobileconfig_include_security",com_schedule_mobileconfig_include_security);
        intent.putExtra("title",title);
        intent.putExtra("fristremin",fristremind);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(sch_id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, plain set may be delivered late by batching, so setExact is used there
        // to fire at timeInMillis. RTC_WAKEUP measures wall-clock time and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            am.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }else{
            am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }


    public static void setAlarmTimeFromNotifycation(Context context, long timeInMillis,String app_id,String sch_id,String title,String fristremind,String wgroup) {
        Intent intent = new Intent("lorravan.com.componentlibrary.proxy.BroadcastReceiver.AlarmFromNotifycationReceiver");
        intent.putExtra("app_id",app_id);
        intent.putExtra("sch_id",sch_id);
        // wgroup is sent under the key "push_title", not under its own name.
        intent.putExtra("push_title",wgroup);
        intent.putExtra("title",title);
        intent.putExtra("fristremin",fristremind);
        // Keyed by the numeric sch_id like setAlarmTime. Because the action here differs from
        // setAlarmTime's, an alarm from one method does not replace an alarm from the other for
        // the same id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(sch_id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            am.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }else{
            am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }

    /**
     * Formats dateTime, in epoch milliseconds, with the caller's pattern in the default time zone.
     */
    public static String getFormatedDateTime(String pattern, long dateTime) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern);
        return sDateFormat.format(new Date(dateTime + 0));
    }

    /**
     * Returns true when tartime is at least one full hour after beforetime, both as "yyyy-MM-dd
     * HH:mm:ss".
     */
    public static boolean compareTowDate(String beforetime, String tartime ) {  //参数是字符串型的

        boolean isTwo= false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
        try {
            Date beforeDate = sdf.parse(beforetime);
            Date tarDate = sdf.parse(tartime);
            long between;
            between = (tarDate.getTime() - beforeDate.getTime())
                    / 1000;//除以1000是为了转换成秒

            // Integer division truncates: a 59 min 59 s gap gives 3599 / 3600 = 0, so false. A
            // negative gap is also false, as is a parse failure.
            long hour2=(between/3600);
            if (hour2>=1) {
                isTwo= true;
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        return isTwo;
    }

    /**
     * Returns true only when tartime is strictly later than beforetime; equal times or a parse
     * failure give false.
     */
    public static boolean FailSchedule(String beforetime, String tartime ) {  //参数是字符串型的

        boolean bfail= false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
        try {
            Date befoDate = sdf.parse(beforetime);
            Date tDate = sdf.parse(tartime);
            long between;
            between = tDate.getTime() - befoDate.getTime();
            if (between>0) {
                bfail= true;
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        return bfail;
    }

    /**
     * Compares dates only ("yyyy-MM-dd"). Returns true when end is on or after start, so the same
     * day counts as true.
     */
    public static boolean isFailSchedule(String start, String end ) {  //参数是字符串型的

        boolean bfail= false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date startDate = sdf.parse(start);
            Date endDate = sdf.parse(end);
            long between;
            between = endDate.getTime() - startDate.getTime();
            if (between>=0) {
                bfail= true;
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return bfail;
    }

    /**
     * Returns true only when current lies strictly between start and end by day. A current equal
     * to either bound gives false, as does any null or empty argument, which is rejected before
     * parsing.
     */
    public static boolean isAllDay(String start, String end,String current ) {  //参数是字符串型的
        boolean bfail= false;
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end) &&!TextUtils.isEmpty(current)){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date startDate = sdf.parse(start);
                Date endDate = sdf.parse(end);
                Date currentDate =sdf.parse(current);
                long difstart = currentDate.getTime() - startDate.getTime();
                long difend= endDate.getTime() - currentDate.getTime();
                if (difstart > 0 && difend >0) {
                    bfail= true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bfail;
    }

    public static boolean isInteger(String str) {
        // The sign is optional and the digits use *, so "", "+" and "-" also match. Length isn't
        // limited, so a match may not fit in an int.
        Pattern pattern = Pattern.compile( "^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }
}
