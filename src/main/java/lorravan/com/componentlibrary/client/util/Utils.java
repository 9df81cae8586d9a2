/*
 * Static helpers for the client: toasts, current time text, storage and network checks, device
 * details, view measuring, drawable scaling and status bar styling. Each method works on its own.
 * isNetworkAvailable reuses checkConnectState with the application object, so callers without a
 * Context can use it.
 */
package lorravan.com.componentlibrary.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.mireto.qimofang.LorravanApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 客户端常用工具：提示、网络和设备信息、状态栏
 */
public class Utils {

    public static void toast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void toast(Context context, int textId, int duration) {
        Toast.makeText(context, textId, duration).show();
    }

    public static String getCurrentTime() {
        // A new formatter is made on each call, using the default locale and time zone and a
        // 24-hour clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static boolean sdcardAvailable() {
        // Only MEDIA_MOUNTED counts; read-only storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean checkConnectState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever an active network exists, even if it has no working internet access.
        return manager.getActiveNetwork() != null;
    }

    public static boolean isNetworkAvailable() {
        return checkConnectState(LorravanApplication.getApplication());
    }

    /**
     * "WIFI"、"MOBILE"、"ETHERNET"，没有网络时为 "NONE"
     */
    public static String GetNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // With no active network, the capabilities lookup gives null.
        if (capabilities == null) {
            return "NONE";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "WIFI";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "MOBILE";
        }
        // Wi-Fi is checked before cellular, and any other transport, such as VPN or Bluetooth, is
        // reported as ETHERNET.
        return "ETHERNET";
    }

    /**
     * 屏幕分辨率，如 "1080*1920"
     */
    public static String getScreenResolution() {
        // System resources give the display metrics without needing an Activity or Context.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * 设备总内存(字节)
     */
    public static long getTotalMemorySize(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * 内部存储可用空间(字节)
     */
    public static long getAvailMemory() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Bytes usable by apps on the data partition, not RAM.
        return statFs.getAvailableBytes();
    }

    /**
     * 本机的 IPv4 地址，没有时为 null
     */
    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in the order the interfaces are listed;
            // any exception is printed and gives null.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 控件按当前宽度量出的高度
     */
    public static int getViewHeight(View view) {
        // Both specs are UNSPECIFIED, so neither width nor height is limited, and the result is
        // the height the view asks for without constraints.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * 本应用是否不在前台
     */
    public static boolean isBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    // Only IMPORTANCE_FOREGROUND counts as foreground, so an app that is visible
                    // but not in the foreground is reported as background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // A missing process list, or no entry for this package, is treated as background.
        return true;
    }

    public static Drawable zoomDrawable(Drawable drawable, int width, int height) {
        // Draws at intrinsic size first; a drawable with no intrinsic size reports -1, which makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        // Scaling is filtered and goes to exactly width by height, without keeping the aspect
        // ratio.
        return new BitmapDrawable(Resources.getSystem(), Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    /**
     * 白色状态栏、深色图标
     */
    public static void setStatusQK(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.WHITE);
        // This replaces all other system UI flags on the decor view, rather than just adding the
        // light status bar flag.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
