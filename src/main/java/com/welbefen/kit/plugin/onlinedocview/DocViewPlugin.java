/*
 * Opens the file picker in document-view mode when the plugin is launched, but only if the
 * file_share feature check passes. Without extra parameters it starts the picker as a plain
 * activity flagged from_docview; with them it starts the picker for a result, passing the value
 * part of the parameter.
 */
package com.welbefen.kit.plugin.onlinedocview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

public class DocViewPlugin extends MXPlugin {

    @Override
    public void start(Context context, MXAppInfo appInfo, String params) {
        // When the feature check fails the plugin does nothing, not even the base start.
        if (! featureEnable(context, "file_share", true)) {
            return;
        }
        super.start(context, appInfo, params);
    }

    @Override
    public void start(Context context, MXAppInfo appInfo, String params, String extParams) {
        if (! featureEnable(context, "file_share", true)) {
            return;
        }

        // A key=value string is reduced to its value: "id=42" gives "42", "a=b=c" gives "b", and a
        // string without "=" is passed on unchanged.
        if( extParams != null ){
            String[]  extParamArr = extParams.split("=");
            if( extParamArr != null && extParamArr.length > 1){
                extParams = extParamArr[1];
            }

            // context must be an Activity here, because the picker is started for a result.
            FilePickerActivity.docViewStartFilePickActivityForResult((Activity)context, true, extParams, Constant.File_PICKER_FOR_DOCVIEW);

        }else {
            Intent intent = new Intent(context, FilePickerActivity.class);
            intent.putExtra("from_docview", true);
            context.startActivity(intent);
        }

    }

}
