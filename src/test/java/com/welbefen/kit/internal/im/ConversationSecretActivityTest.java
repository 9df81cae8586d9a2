package com.welbefen.kit.internal.im;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.chat.ChatTab;
import com.welbefen.kit.ui.chat.MXSecretChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

/** Secret chats: listed apart from the chat tab, read receipts sent at once, messages burnt after reading. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSecretActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /**
     * The header's secret button lists the secret chats; opening one shows its message, marks it read at the
     * server, and once the configured reading time (mx_secret_chat_default_msg_destory_time) has passed the
     * message is gone from the chat.
     */
    @Test
    public void aReadSecretMessageIsMarkedReadAndBurnt() {
        JSONObject message = store.find("chatMessages", "id", "6005");
        Object readBy = message.remove("readBy");
        try {
            ChatTab.open(host, "zhangsan", "zs123456");
            MXUIEngine.getInstance().getChatManager().getOnSecretClickListener().onChatHeaderSecretClick();
            host.step();
            MXSecretChatActivity secretList = host.waitFor(MXSecretChatActivity.class);
            host.until(() -> ChatTab.row(secretList, "李四") != null, 30000, "the secret chat listed");
            ChatTab.tap(host, secretList, "李四");
            ConversationSecretActivity secret = host.waitFor(ConversationSecretActivity.class);
            host.until(() -> Chat.find(secret, "阅后即焚：密码是1234") != null, 10000, "the secret message");
            host.until(() -> message.getJSONArray("readBy") != null && message.getJSONArray("readBy").contains("1001"),
                    10000, "the read receipt at the server");

            long burnt = System.currentTimeMillis() + 10000;
            host.until(() -> System.currentTimeMillis() > burnt, 12000, "the reading time");
            ConversationActivity.reloadMessages(secret, true);
            host.until(() -> Chat.find(secret, "阅后即焚：密码是1234") == null, 10000, "the message burnt");
        } finally {
            if (readBy != null) {
                message.put("readBy", readBy);
            } else {
                message.remove("readBy");
            }
        }
    }
}
