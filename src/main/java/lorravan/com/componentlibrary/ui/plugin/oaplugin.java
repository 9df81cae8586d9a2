/*
 * Plugin entry point that lets the base MXPlugin start run first. It then opens
 * OAModelFragmentActivity and passes the className it was started with as the string extra
 * "ModelName". That way the activity learns which name was requested.
 */
package lorravan.com.componentlibrary.ui.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;

import lorravan.com.componentlibrary.ui.plugin.oamodel.OAModelFragmentActivity;

public class oaplugin extends MXPlugin {

    @Override
    public void start(Context context, MXAppInfo appInfo, String className, String url) {
        super.start(context, appInfo, className, url);
        Intent intent = new Intent();
        intent.setClass(context, OAModelFragmentActivity.class);

        Bundle oaBundle = new Bundle();
        oaBundle.putString("ModelName",className);
        intent.putExtras(oaBundle);

        context.startActivity(intent);

    }
}
