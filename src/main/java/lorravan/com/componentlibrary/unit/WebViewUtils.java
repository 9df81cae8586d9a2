/*
 * Reads WebView cookies for the host part of a URL and either returns them or copies them into
 * private shared preferences before flushing the cookie store. Both cookie methods build the
 * lookup key with getDomain and create CookieSyncManager before using CookieManager.
 */
package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * 同步Cookie
 **/

public class WebViewUtils {


    public static void synCookies(Context context, String url) {
        try {
            String newUrl = getDomain(url);
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // The lookup uses the bare host, and the result, which may be null, overwrites key
            // "cookie" in "saveCookie".
            String cookies = cookieManager.getCookie(newUrl);
            SharedPreferences sp = context.getSharedPreferences("saveCookie",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("cookie",cookies);
            editor.apply();
            // Below Lollipop, CookieSyncManager.sync persists cookies; from Lollipop, flush does.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        } catch (Exception e) {
            Log.e("YZJ + cookies", "synCookies: ");
            e.printStackTrace();
        }
    }


    /**
     * 从前端URL中获取Cookie
     */
    public static String getCookies(Context context, String url) {
        try {
            String newUrl = getDomain(url);
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            return cookieManager.getCookie(newUrl);
        } catch (Exception e) {
            Log.e("YZJ + cookies", "getCookies: ");
            e.printStackTrace();
        }
        // Any exception, such as a null url, yields an empty string.
        return "";
    }

    /**
     * 获取url的Domain
     */
    public static String getDomain(String url) {
        String newUrl = url.replace("http://", "").replace("https://", "");
        if (newUrl.contains("/")) {
            newUrl = newUrl.substring(0, newUrl.indexOf('/'));
        }
        return newUrl;
    }

}
