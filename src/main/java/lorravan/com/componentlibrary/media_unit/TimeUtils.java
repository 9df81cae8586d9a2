/*
 * Formats millisecond durations as minutes and seconds, and the current time as a stamp.
 */
package lorravan.com.componentlibrary.media_unit;

import java.text.SimpleDateFormat;

public class TimeUtils {
    public static String long2String(long time) {
        // 125000 ms gives sec 125, then min 2 and sec 5, printed as 02:05; minutes never roll into
        // hours.
        int sec = (int) time / 1000;
        int min = sec / 60;
        sec = sec % 60;
        if (min < 10) {  // 分钟补0
            if (sec < 10) { // 秒补0
                return "0" + min + ":0" + sec + "";
            } else {
                return "0" + min + ":" + sec + "";
            }
        } else {
            if (sec < 10) {
                return min + ":0" + sec + "";
            } else {
                return min + ":" + sec + "";
            }
        }
    }
    public static String getCurrentTime() {
        // Gives a 14-digit stamp in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(System.currentTimeMillis());
    }
}
