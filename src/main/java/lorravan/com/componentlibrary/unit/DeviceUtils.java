package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.util.regex.Pattern;

/**
 * Device facts (id, screen, system and app versions) and the phone-number check.
 */
public class DeviceUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The system's ANDROID_ID, which stays the same for this app on this device.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The screen's density scale (1.0 at 160 dpi).
     */
    public static float getScreenScal(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * True for an 11-digit mainland mobile number such as 13800000000.
     */
    public static boolean checkMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * Like checkMobile, but also takes the number in the form a SIM card reports it, with a
     * leading +86 or 86.
     */
    public static boolean checkMobilePhoneNumber(String phoneNo) {
        if (phoneNo == null) {
            return false;
        }
        String number = phoneNo.replace(" ", "").replace("-", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        } else if (number.startsWith("86") && number.length() == 13) {
            number = number.substring(2);
        }
        return checkMobile(number);
    }
}
