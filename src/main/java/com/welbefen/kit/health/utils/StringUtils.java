/*
 * Builds comma-joined strings whose default is today's slash-separated date with 0, and splits
 * them back.
 */
package com.welbefen.kit.health.utils;

public class StringUtils {

    public static String getDefaultVal(){
        return DateUtils.getcurrentDay()+","+0;
    }

    public static String[] handleSpValue(String sp){
        return sp.split(",");
    }
}
