/*
 * Static wrappers around android.util.Log for the debug, warning, error, info and verbose levels;
 * each writes only when LOGGABLE is true, and the one-argument forms use DEFAULT_TAG.
 */
package lorravan.com.componentlibrary.unit;

import android.util.Log;

import lorravan.com.componentlibrary.common.CommonSettings;

/**
 * Logger工具类
 */
public final class MyLogUtil {
    /**
     * Taken from CommonSettings.DEBUG; every method here checks it, so when it is false no call
     * reaches Log.
     */
    public static final boolean LOGGABLE = CommonSettings.DEBUG;
    /**
     * Tag used by the overloads that take only a message.
     */
    static final String DEFAULT_TAG = "lorravan";

    public static void d(String tag, String msg) {
        if (LOGGABLE)
            Log.d(tag, msg);
    }

    public static void d(String msg) {
        if (LOGGABLE)
            Log.d(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (LOGGABLE)
            Log.w(tag, msg);
    }

    public static void w(String msg) {
        if (LOGGABLE) {
            Log.w(DEFAULT_TAG, msg);
        }
    }

    /**
     * Passes the Throwable to Log.e so its stack trace is logged with the message.
     */
    public static void e(String tag, String msg, Throwable e) {
        if (LOGGABLE) {
            Log.e(tag, msg, e);
        }
    }

    public static void e(String tag, String msg) {
        if (LOGGABLE) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg) {
        if (LOGGABLE) {
            Log.e(DEFAULT_TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOGGABLE) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg) {
        if (LOGGABLE) {
            Log.i(DEFAULT_TAG, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (LOGGABLE) {
            Log.v(tag, msg);
        }
    }

    public static void v(String msg) {
        if (LOGGABLE) {
            Log.v(DEFAULT_TAG, msg);
        }
    }
}
