/*
 * Reads app configuration from string resources, looked up by name in the app's own package, and
 * reads the app's display label from the package manager. Each getter returns its fallback (null,
 * false or the given default) when no resource of that name exists, so a setting can be left out.
 */
package com.welbefen.kit.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ResourceUtil {

    public static String getConfString(Context context, String name) {
        // getIdentifier returns 0 when no string resource has this name, and the id > 0 check
        // turns that into the null result.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id > 0) {
            return context.getResources().getString(id);
        }
        return null;
    }

    public static boolean getConfBoolean(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id > 0) {
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
            // such as "1" or "yes", gives false.
            return Boolean.parseBoolean(context.getResources().getString(id));
        }
        return false;
    }

    public static boolean getConfBoolean(Context context, String name, boolean defaultValue) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id > 0) {
            return Boolean.parseBoolean(context.getResources().getString(id));
        }
        return defaultValue;
    }

    public static int getConfInt(Context context,String name, int defaultValue) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id > 0) {
            // A resource that exists but is not numeric makes Integer.parseInt throw
            // NumberFormatException, because the default covers only a missing resource.
            return Integer.parseInt(context.getResources().getString(id));
        }
        return defaultValue;
    }

    public static String getAppName(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager(); // 获得PackageManager对象
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
            CharSequence c = ai.loadLabel(packageManager); // 获得应用名称
            return c.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
