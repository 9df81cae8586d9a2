/*
 * Plugin entry that ignores its app info and parameter strings and just opens DiagnosticActivity
 * from the given context.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;

public class Dignostic extends MXPlugin{

    @Override
    public void start(Context context, MXAppInfo mxAppInfo, String params, String extParams) {
        Intent intent = new Intent(context, DiagnosticActivity.class);
        context.startActivity(intent);

    }
}
