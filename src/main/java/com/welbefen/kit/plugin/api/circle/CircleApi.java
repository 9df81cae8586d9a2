/*
 * Sends text messages to a group through the kit's message service and reports the outcome to a
 * Cordova callback, and switches the active group. A successful send also records that group as
 * the current identity's selected group, so storeSelectedGroup runs only after the service reports
 * success. Callbacks of any type other than CallbackContext are accepted but receive nothing.
 */
package com.welbefen.kit.plugin.api.circle;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import org.apache.cordova.CallbackContext;

public class CircleApi {
    private static CircleApi instance;

    private CircleApi() {
        // avoid instantiating
        // from
        // outside
    }

    /**
     * Lazily creates the shared instance on the first call; later calls return the same object.
     */
    public static CircleApi getInstance() {
        if (instance == null) {
            instance = new CircleApi();
        }

        return instance;
    }


    /**
     * The callback type is left open so callers need not depend on Cordova; the view callback
     * shows an in-progress dialog built from two string resources while the message is created.
     */
    public <T> void sendTextMessage(Context context, final int gid, String body, final T callBack) {
        new WBMessageService().createTextMessage(gid, null, null, body, null, null, new WBViewCallBack(context, false,
                context.getString(R.string.mx_warning_dialog_title),
                context.getString(R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void success(final Object messageObj) {
                WBSysUtils.toast(context, R.string.mx_message_create_complete_toast_text, Toast.LENGTH_SHORT);
                storeSelectedGroup(context,gid);

                if (callBack instanceof CallbackContext) {
                    CallbackContext callbackContext = (CallbackContext) callBack;
                    callbackContext.success(JSON
                            .toJSONString(messageObj));
                }
            }

            @Override
            public void failure(MXError error) {
                // Only the error's message text reaches the callback.
                handleError(error.getMessage(), callBack);
            }
        });
    }


    public void switchToGroup(Context context,int groupId){
        MXUIEngine.getInstance().switchToCircle(context,groupId);
        // The broadcast goes out after the switch so listeners for the force-refresh action reload
        // for the new group.
        context.sendBroadcast(new Intent("com.welbefen.forcerefresh"));
    }

    protected void storeSelectedGroup(Context context, int gid) {
        // The selection is stored under the current identity's id, so different identities keep
        // separate selected groups.
        MXPreferenceEngine.getInstance(context).saveUserSelectedGroup(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), gid);
    }

    private <T> void handleError(String errorMsg, T callBack) {
        if (callBack instanceof CallbackContext) {
            CallbackContext callbackContext = (CallbackContext) callBack;
            callbackContext.mxError(errorMsg);
        }
    }

}
