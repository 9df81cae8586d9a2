/*
 * Stores long values in the app-private preference file named by NAME, going through the
 * application object so callers need no Context of their own.
 */
package lorravan.com.componentlibrary.client;

import android.content.Context;

import com.mireto.qimofang.LorravanApplication;

/**
 * 客户端的普通偏好设置(文件 sp_client)
 */
public class SpUtils {
    private static final String NAME = "sp_client";

    public static void putLong(String key, long value) {
        LorravanApplication.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
