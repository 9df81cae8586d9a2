/*
 * Returns a one-tap login page configuration built with the builder's defaults and nothing
 * customized.
 */
package lorravan.com.componentlibrary.client.util;

import android.content.Context;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * 一键登录授权页的界面设置
 */
public class ConfigUtils {

    public static ShanYanUIConfig getCConfig(Context context) {
        return new ShanYanUIConfig.Builder().build();
    }
}
