/*
 * Lets the base MXPlugin start run, then opens DocumentMainActivity only when className is exactly
 * "Other_Document"; any other name launches nothing more. className must be non-null, because
 * equals is called on it.
 */
package lorravan.com.componentlibrary.ui.plugin;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;

import lorravan.com.componentlibrary.ui.document.DocumentMainActivity;

public class otherplugin extends MXPlugin {

    @Override
    public void start(Context context, MXAppInfo appInfo, String className, String url) {
        super.start(context, appInfo, className, url);
        if (className.equals("Other_Document")) {
            Intent intent = new Intent(context, DocumentMainActivity.class);
            context.startActivity(intent);
        }
    }
}
