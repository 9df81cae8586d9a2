/*
 * Renders a message whose body is JSON naming a registered chat plugin: init parses the body,
 * looks up the plugin by its "key", and asks it for a view built from the "data" object plus the
 * conversation id. The same init wires long press on that view and a tap on the forward area that
 * flips the selection flag, updates the selection button and reports to the listener given through
 * setOnSelectedListener, which has to be set before a tap.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.vh.AlonePluginViewHolder;

import java.util.List;

public final class DefaultAlonePluginViewHolder extends AlonePluginViewHolder {

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages, Boolean isShowSelected) {

        final ConversationMessage message = messages.get(position);

        //解析body中的数据
        JSONObject json_body = null;
        // A body that is not valid JSON is caught here and leaves json_body null, so no plugin
        // view is added, but the selection and header binding below still run.
        try {
            json_body = JSONObject.parseObject(message.getBody_text());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (json_body != null) {
            String key = json_body.getString("key");

            if (key != null && !"".equals(key)) {
                MXChatPlugin chatPlugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
                if (chatPlugin != null) {
                    JSONObject data = json_body.getJSONObject("data");
                    // A missing "data" becomes an empty object, so the plugin always receives at
                    // least the conversation_id entry.
                    if (data == null) data = new JSONObject();
                    data.put("conversation_id",message.getConversation_id());

                    View pluginView = chatPlugin.getPluginView(context, data.toJSONString(),message.getMessage_id());
                    if (pluginView != null) {
                        pluginView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return handleLongClickEvent(v.getContext(), position, message);
                            }
                        });
                        addPluginView(pluginView);
                    }
                }
            }
        }

        // Selection starts from the message's forward flag each time the row is bound.
        isselected = messages.get(position).isForward();
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isselected = !isselected;
                imgbtn_message_selected.setSelected(isselected);
                mOnselectedListener.onSelect(isselected);
            }
        });

        displayMessageDescriptHeader(mx_message_descript_header, position, messages);
    }

    public void setOnSelectedListener(BaseViewHolder.OnSelectedListener onSelectedListener) {
        mOnselectedListener = onSelectedListener;
    }

    public void setImgbtnView(Boolean isShowselected, Boolean isForward) {
        if (isShowselected)
            imgbtn_message_selected.setSelected(isselected);
    }
}
