package com.welbefen.kit.internal.core.push.handle;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.push.PushDataReceiver;

import java.util.Map;

/**
 * Handles "notification" pushes whose data is an array of network ids that have new circle
 * content.
 */
public class CircleNotificationMessageHandler implements PushDataHandler {

    @Override
    public boolean handleMessage(Context context, JSONObject messageJson, PushDataReceiver.PushDataHandleListener listener) {
        String messageType = messageJson.getString("type");
        if (!getMessageType().equals(messageType)) {
            return false;
        }
        JSONArray networkIds = messageJson.getJSONArray("data");
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        // Missing data or no logged-in user still counts as handled and finishes the listener.
        if (networkIds == null || account == null) {
            listener.onFinish();
            return true;
        }

        int current_networkId = account.getCurrentIdentity().getNetwork_id();
        int id ;
        for (int i = 0; i < networkIds.size(); i++) {
            id = networkIds.getIntValue(i);
            // The current network is marked through the current identity id. Other networks go
            // through the identify map, and ids not in the map are skipped.
            if (id == current_networkId) {
                MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(String.valueOf(account.getCurrentIdentity().getId()));
            } else {
                Map<String, String> map = account.getNetworkIdentifyMap();
                if (map.containsKey(String.valueOf(id))) {
                    String identify = map.get(String.valueOf(id));
                    MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(identify);
                }
            }
        }
        // Unseen counts are dispatched once, after all marks are saved.
        WBSysUtils.sendDispatchUnseen(context, false);
        listener.onFinish();
        return true;
    }

    @Override
    public String getMessageType() {
        return "notification";
    }

}
