package com.welbefen.kit.ui.chat;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A plugin message: the plugin's key and its data, sent as the body {"key":…,"data":…}. It travels
 * in intents, so it is Serializable.
 */
public class MXChatPluginMessge implements Serializable {

    private String data;
    private String key;

    public MXChatPluginMessge(String data, String key) {
        this.data = data;
        this.key = key;
    }

    /**
     * The message body; the receiving side reads "key" to find the plugin and hands it "data".
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        json.put("key", key);
        json.put("data", data);
        return json.toJSONString();
    }
}
