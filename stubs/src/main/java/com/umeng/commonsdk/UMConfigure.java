/*
 * Plain stand-in for the umeng analytics SDK (com.umeng.commonsdk): no analytics are collected or
 * sent; the call is accepted so that the app starts as usual.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static void preInit(Context context, String appKey, String channel) {
    }
}
