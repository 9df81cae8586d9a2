/*
 * Chat plugin for shared documents. The caller sets a DocShareMessage first, and
 * createPluginMessage then serializes its creator ID, document URL and message text into JSON.
 * That JSON is sent as one message tagged with the plugin key. getPluginView always inflates
 * mx_chat_plugin_sharedocs whatever the key, and the setters only delegate to MXChatPlugin.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;

public class ShareDocViewPlugin extends MXChatPlugin {

    /**
     * Must be set through setDocShareMessage before createPluginMessage runs. While it is null,
     * sending is skipped without any error.
     */
    private DocShareMessage docShareMessage;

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
        return layoutInflater.inflate(R.layout.mx_chat_plugin_sharedocs, null);
    }

    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender messageSender) {
        // This local variable shadows the field and reads it through the getter.
        DocShareMessage docShareMessage = getDocShareMessage();
        if (docShareMessage == null) return;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("creator_id", docShareMessage.getCreator_id());
        jsonObject.put("doc_URL", docShareMessage.getDoc_URL());
        jsonObject.put("message_string", docShareMessage.getMessage_string());
        messageSender.sendSingleMessage(new MXChatPluginMessge(jsonObject.toJSONString(), getKey()));
    }

    public DocShareMessage getDocShareMessage() {
        return docShareMessage;
    }

    public void setDocShareMessage(DocShareMessage docShareMessage) {
        this.docShareMessage = docShareMessage;
    }
}
