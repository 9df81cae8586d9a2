/*
 * Opens the pan main screen and can seed it from appData, given as "&"-separated key=value pairs.
 * A file id entry turns on save mode with that id, and a conversation id entry is passed on as an
 * integer. On init it syncs pan data through the user service and, on success, asks any registered
 * UI listener to refresh.
 */
package com.welbefen.kit.plugin.android.pan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.internal.pan.utils.PanUtils;
import com.welbefen.kit.plugin.android.MXPlugin;

import java.util.ArrayList;

public class Pan extends MXPlugin {
    @Override
    public void start(Context context, MXAppInfo appInfo, String globalData, String appData) {
        super.start(context, appInfo, globalData, appData);
        Intent intent = new Intent(context, PanMainActivity.class);
        String fileIdArr[] = null;
        if (!TextUtils.isEmpty(appData)) {
            // For example, "fileId=42&x=1" splits into two entries. The first contains "fileId"
            // and an "=", so 42 is parsed and the loop stops.
            fileIdArr = appData.split("&");
            ArrayList<Integer> fielIDList = new ArrayList<>();
            String conversationIdStr = null;
            if (fileIdArr != null && fileIdArr.length > 0) {
                // The loop breaks on the first entry that matches either key, so at most one of
                // the file id or the conversation id is set.
                for (int i = 0; i < fileIdArr.length; i++) {
                    if (fileIdArr[i].contains("fileId") && fileIdArr[i].indexOf("=") != -1) {
                        // parseInt throws NumberFormatException if the text after the first "=" is
                        // not a plain integer, and start then ends before the activity is
                        // launched.
                        fielIDList.add(Integer.parseInt(fileIdArr[i].substring(fileIdArr[i].indexOf("=") + 1, fileIdArr[i].length())));
                        break;
                    }
                    if (fileIdArr[i].contains("conversation_id")) {
                        conversationIdStr = fileIdArr[i].substring(fileIdArr[i].indexOf("=") + 1, fileIdArr[i].length());
                        break;
                    }
                }
                if (!fielIDList.isEmpty()) {
                    intent.putExtra("save_to_pan", true);
                    intent.putIntegerArrayListExtra("pan_file_id", fielIDList);
                }
                if (conversationIdStr != null) {
                    intent.putExtra("conversation_id_to_start_pan", Integer.parseInt(conversationIdStr));
                }
            }
        }
        context.startActivity(intent);
    }

    @Override
    public void uninstall(Context context, MXAppInfo appInfo) {
        super.uninstall(context, appInfo);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        WBUserService wbUserService = new WBUserService();
        // The success callback refreshes the pan UI only when a listener is currently registered;
        // failure just defers to the base callback.
        wbUserService.syncPanData(true, true, new WBViewCallBack(context) {
            @Override
            public void success(Object obj) {
                super.success(obj);
                PanUtils.PanUiChangeListener listener = PanUtils.getInstance().getPanUiChangeListener();
                if (listener != null) {
                    listener.refreshData();
                }
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });
    }
}
