/*
 * Routes chat messages of type "plugin_message" to the plugin looked up by the "key" field of
 * their JSON body, through one lazily created shared helper, and returns any other or unmatched
 * message unchanged.
 */
package com.welbefen.kit.internal.im.assist;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.MXChatPlugin;

public class ChatPluginMessageHelper {

    private static ChatPluginMessageHelper uniqueInstance;
    private static Object lock = new Object();

    public static ChatPluginMessageHelper getInstance() {
        // Every call takes the lock before the null check, so racing threads still create at most
        // one instance.
        synchronized (lock) {
            if (uniqueInstance == null) {
                synchronized (lock) {
                    uniqueInstance = new ChatPluginMessageHelper();
                }
            }
        }
        return uniqueInstance;
    }

    public ConversationMessage handlePluginMessage(Context context,
            ConversationMessage message) {
        String type = message.getMessage_type();
        if (!"plugin_message".equals(type)) { return message; }
        JSONObject json;
        try {
            json = JSON.parseObject(message.getBody_text());
        } catch (Exception e) {
            e.printStackTrace();
            return message;
        }
        // A null parse result, or a missing or empty key, also leaves the message untouched.
        if (json == null) return message;
        String key = json.getString("key");
        if (TextUtils.isEmpty(key)) return message;
        MXChatPlugin chatPlugin = MXUIEngine.getInstance().getChatManager()
                .getChatPlugin(key);
        if (chatPlugin == null) { return message; }
        // The plugin's result replaces the message: a body of {"key":"vote"} is handed to the
        // plugin returned for "vote".
        return chatPlugin.handleMessage(context, message);
    }
}
