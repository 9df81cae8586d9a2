/*
 * Tells from a context's current configuration whether its resources are shown in Chinese.
 */
package com.welbefen.kit.health.utils;

import android.content.Context;

import java.util.Locale;

public class LanguageUtils {

    /**
     * True when the screen's language is Chinese.
     */
    public static boolean isChinseSystem(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }
}
