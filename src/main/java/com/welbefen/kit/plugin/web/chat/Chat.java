package com.welbefen.kit.plugin.web.chat;

import android.text.TextUtils;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.plugin.api.chat.ChatApi;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends CordovaPlugin {

    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if (TextUtils.isEmpty(action)) {
            return false;
        }

        if (action.equals("deleteMsg")) {
            PluginResult mPlugin = null;
            if (ChatApi.getInstance().deleteMsgByID(cordova.getActivity(), args.getString(0))) {
                mPlugin = new PluginResult(PluginResult.Status.OK);
            } else {
                mPlugin = new PluginResult(PluginResult.Status.ERROR);
            }
            mPlugin.setKeepCallback(true);
            callbackContext.sendPluginResult(mPlugin);

        } else if (action.equals("chat")) {

            String[] uids = new String[args.length()];
            int index = 0;
            while (index < args.length()) {
                uids[index] = args.getString(index);
                index++;
            }

            ChatApi.getInstance().chat(cordova.getActivity(), uids);

        } else if (action.equals("createGraph")) {
            int index = 0;
            JSONObject json = args.getJSONObject(0);
            String title = json.optString("title");
            String imageUrl = json.optString("image_url");
            String url = json.optString("url");
            String appUrl = json.optString("app_url");
            String description = json.optString("description");
            JSONArray uidsArr = json.optJSONArray("uids");
            String[] uids = new String[uidsArr.length()];

            while (index < uidsArr.length()) {
                uids[index] = uidsArr.optString(index);
                index++;
            }
            ChatApi.getInstance().createGraph(cordova.getActivity(), title, imageUrl, url, appUrl, description, uids, callbackContext);

        } else if (action.equals("openConversation")) {
            int cid = args.optInt(0);
            if (cid > 0) {
                MXAPI.getInstance(cordova.getActivity().getBaseContext()).openConversation(cid);
            }
        } else if (action.equals("getConversationByID")) {
            int cid = args.optInt(0);
            ChatApi.getInstance().getConversationByID(cordova.getActivity(), cid, callbackContext);
        } else if (action.equals("getMessagesByIds")) {
            JSONArray messageIds = args.getJSONArray(0);
            ChatApi.getInstance().getMessagesByIds(cordova.getActivity(), messageIds, callbackContext);
        } else if (action.equals("sendPluginMessage")) {
            JSONObject messageObj = args.getJSONObject(0);
            int cid = args.optInt(1);
            String messageKey = messageObj.optString("key");
            JSONObject data = messageObj.optJSONObject("data");

            ChatApi.getInstance().sendPluginMessage(cordova.getActivity(), cid, messageKey, data, callbackContext);
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
            // 保持回调
            mPlugin.setKeepCallback(true);
            callbackContext.sendPluginResult(mPlugin);
        } else {
            return false;
        }

        return true;
    }

}
