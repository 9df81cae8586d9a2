/*
 * Chat plugin for red packet messages. getPluginView always inflates the fixed
 * mx_chat_plugin_redpocket layout and ignores the key and message ID. createPluginMessage sends
 * one message whose JSON body holds a launch URL, a localized title, description and trademark,
 * and three empty URL fields, tagged with this plugin's key. The setters only delegate to
 * MXChatPlugin.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;

public class RedPacketPlugin extends MXChatPlugin {

    @Override
    public void setKey(String key) {
        super.setKey(key);
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }

    @Override
    public void setNameResStringID(int nameResStringID) {
        super.setNameResStringID(nameResStringID);
    }

    @Override
    public View getPluginView(final Context context, String key, int messageId) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View createdView = null;
        createdView = layoutInflater.inflate(R.layout.mx_chat_plugin_redpocket, null);
        return createdView;
    }

    /**
     * The body is serialized with toJSONString and sent once through messageSender. getKey()
     * supplies the key that travels with it, so the key should be set before sending.
     */
    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender messageSender) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("launch_url", "launchApp://red_envelope://");
        jsonObject.put("red_packet_title", context.getResources().getString(R.string.mx_red_packet_title));
        jsonObject.put("red_packet_description", context.getResources().getString(R.string.mx_red_packet_description));
        jsonObject.put("red_packet_bg_normal_url", "");
        jsonObject.put("red_packet_bg_selected_url", "");
        jsonObject.put("red_packet_icon_url", "");
        jsonObject.put("red_packet_trademark", context.getResources().getString(R.string.mx_red_packet_trademask));
        messageSender.sendSingleMessage(new MXChatPluginMessge(jsonObject.toJSONString(), getKey()));
    }
}
