/*
 * Date helpers that read the system clock on every call: current date parts, a "time ago" string
 * built from string resources, and short English month labels.
 */
package com.welbefen.kit.health.utils;

import android.content.Context;

import com.welbefen.kit.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String getCurDateTime(SimpleDateFormat mDateFormat) {
        return mDateFormat.format(getCurDate());
    }

    public static Date getCurDate() {
        return new Date(System.currentTimeMillis());
    }

    public static int getCurYear(){
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurMonth(){
        // Calendar.MONTH counts from 0, so adding 1 gives months 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH)+1;
    }

    public static int getCurDay(){
        return Calendar.getInstance().get(Calendar.DATE);
    }

    public static String getcurrentDay(){
        // The parts are not zero-padded: month 3 and day 5 appear as "/3/5", not "/03/05".
        return getCurYear()+"/"+getCurMonth()+"/"+getCurDay();
    }

    public static String getCurrentTimeSpace(long time,Context context){

        // Holds the milliseconds elapsed since time. Every branch below tests with a strict
        // greater-than.
        long color = System.currentTimeMillis() - time;
        // For more than 24 hours, the absolute date is returned in the device's default time zone.
        if(color > 1000 * 60 * 60 *24 ){
            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
            return mFormat.format(new Date(time));
        }else if(color > 1000 * 60 * 60 ){
            // Example: 3 h 10 min ago is 11,400,000 ms, and 11,400,000 / 3,600,000 = 3, giving "3"
            // plus the hours suffix. From just over 1 h up to 2 h, the one-hour string is used.
            if(color > 1000 * 60 * 60 * 2){
                return color / (1000 * 60 * 60) + context.getResources().getString(R.string.mx_health_before_hours);
            }else{
                return context.getResources().getString(R.string.mx_health_before_one_hour);
            }
        }else if(color > 1000 * 60 ){
            // Whole minutes come from integer division: 5 min 40 s is 340,000 ms, which gives 5.
            if(color > 1000 * 60 * 2 ){
                return color / (1000 * 60) + context.getResources().getString(R.string.mx_health_before_minutes);
            }else{
                return context.getResources().getString(R.string.mx_health_before_one_minute);
            }
        }else if(color / 1000 > 1 ){
            return color / 1000 + context.getResources().getString(R.string.mx_health_before_seconds);
        }else{
            return context.getResources().getString(R.string.mx_health_before_one_second);
        }
    }

    /**
     * Maps 1 to 12 to English labels. June, July and Sept are longer than three letters.
     */
    public static String getMonthSortHand(int month){
        String result = "";
        if(month >= 1 && month <= 12){
            switch (month){
                case 1:result = "Jan";break;
                case 2:result = "Feb";break;
                case 3:result = "Mar";break;
                case 4:result = "Apr";break;
                case 5:result = "May";break;
                case 6:result = "June";break;
                case 7:result = "July";break;
                case 8:result = "Aug";break;
                case 9:result = "Sept";break;
                case 10:result = "Oct";break;
                case 11:result = "Nov";break;
                case 12:result = "Dec";break;
            }
        }else{
            // out of range: fall back to the current month
            result = getMonthSortHand(Calendar.getInstance().get(Calendar.MONTH) + 1);
        }

        // The fallback call passes the current month, which is always in range, so the recursion
        // goes at most one level deep.
        return result;
    }

}
