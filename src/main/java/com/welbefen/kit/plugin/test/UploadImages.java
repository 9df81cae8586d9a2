/*
 * Test plugin that opens the image upload test screen from either start overload, after the base
 * class's start has run with the same arguments.
 */
package com.welbefen.kit.plugin.test;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;

public class UploadImages extends MXPlugin {

    @Override
    public void start(Context context, MXAppInfo appInfo, String params) {
        super.start(context, appInfo, params);

        context.startActivity(new Intent(context, ImageUploadTestActivity.class));
    }

    @Override
    public void start(Context context, MXAppInfo appInfo, String params, String extParams) {
        super.start(context, appInfo, params, extParams);
        context.startActivity(new Intent(context, ImageUploadTestActivity.class));
    }
}
