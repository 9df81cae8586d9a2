/*
 * Calendar helpers: one returns a month's length under the Gregorian leap-year rule, the other
 * lists the start of each month from a given date up to now.
 */
package com.welbefen.kit.internal.im.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarUtils {
    /**
     * month is a zero-based Calendar constant such as Calendar.FEBRUARY, not 1 to 12. Any other
     * value throws IllegalArgumentException.
     */
    public static int getDaysInMonth(int month, int year) {
        switch (month) {
            case Calendar.JANUARY:
            case Calendar.MARCH:
            case Calendar.MAY:
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.OCTOBER:
            case Calendar.DECEMBER:
                return 31;
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                return 30;
            case Calendar.FEBRUARY:
                // Leap years are divisible by 4 but not 100, or divisible by 400. So 2024 and 2000
                // give 29, and 1900 gives 28.
                return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0) ? 29 : 28;
            default:
                throw new IllegalArgumentException("Invalid Month");
        }
    }

    /**
     * The list starts with startCalendar itself, not a copy, followed by the first day of each
     * later month that is still before now. The time of day in the added entries comes from
     * Calendar.getInstance().
     */
    public static List<Calendar> getCalendarList(Calendar startCalendar) {
        List<Calendar> calendarList = new ArrayList<Calendar>();
        calendarList.add(startCalendar);
        Calendar tmpCalendar = Calendar.getInstance();
        tmpCalendar.set(Calendar.YEAR, startCalendar.get(Calendar.YEAR));
        tmpCalendar.set(Calendar.MONTH, startCalendar.get(Calendar.MONTH));
        tmpCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.get(Calendar.DAY_OF_MONTH));
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        // Example: starting on March 15, with now on May 10, this adds April 1 and May 1. It then
        // stops once June 1 is no longer before now, giving [March 15, April 1, May 1].
        while (tmpCalendar.before(now)) {
            int year = tmpCalendar.get(Calendar.YEAR);
            int month = tmpCalendar.get(Calendar.MONTH);
            if (month == Calendar.DECEMBER) {
                year = year + 1;
                month = Calendar.JANUARY;
            } else {
                month = month + 1;
            }
            tmpCalendar.set(Calendar.YEAR, year);
            tmpCalendar.set(Calendar.MONTH, month);
            tmpCalendar.set(Calendar.DAY_OF_MONTH, 1);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // The month just stepped to is added only if it has already begun. The same test ends
            // the loop on the next pass.
            if (tmpCalendar.before(now)) {
                calendarList.add(calendar);
            }

        }
        return calendarList;
    }
}
