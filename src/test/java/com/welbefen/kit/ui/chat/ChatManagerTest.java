/*
 * Robolectric tests of the chat manager that the host app calls, run as the seeded user zhangsan
 * against the backend store. One test reads the synced chat list and adds a custom conversation
 * that must show with its last message in the chat tab. The other shares a link into two chats
 * without opening them. It collects both outcomes through callbacks, then checks the message the
 * server stored.
 */
package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.ChatConversation;
import com.welbefen.kit.api.bean.CustomConversationCreater;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

/** The chat API the host app calls (MXUIEngine.getChatManager()). */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();
    private final ChatManager chats = MXUIEngine.getInstance().getChatManager();

    /** The host reads the synced chats, and a custom conversation it adds shows in the chat tab. */
    @Test
    public void listsChatsAndShowsAHostConversation() {
        // Signs in and waits until the history sync has listed the conversations, so getChatList
        // below reads synced data.
        MXChatActivity tab = ChatTab.open(host, "zhangsan", "zs123456");
        List<String> names = new ArrayList<>();
        for (ChatConversation chat : chats.getChatList(app)) {
            names.add(chat.getName());
        }
        // The list of names is the assertion message, so a failure shows what was found.
        assertTrue(names.toString(), names.contains("财务讨论组"));

        CustomConversationCreater creater = new CustomConversationCreater();
        creater.setUniqueKey("host://approvals");
        creater.setName("审批提醒");
        creater.setLastMessage("您有一条待审批");
        creater.setLastMessageTime(System.currentTimeMillis());
        creater.setUnreadCount(1);
        chats.createOrUpdateCustomConversation(app, creater);
        // The row is found by its name and must show the last message text, polled up to 10
        // seconds.
        host.until(() -> ChatTab.find(ChatTab.row(tab, "审批提醒"), "您有一条待审批") != null, 10000, "the host's conversation");
    }

    /** A link shared into a chat without opening it reaches the server; an unknown chat is refused. */
    @Test
    public void sharesALinkIntoAChat() {
        ChatTab.open(host, "zhangsan", "zs123456");
        ShareLink link = new ShareLink();
        link.setTitle("季度报表");
        link.setDesc("第二季度财务报表");
        link.setUrl("https://reports.example/q2");
        // One slot per share: index 0 for conversation 5002, index 1 for 4040. A slot stays null
        // until its callback reports success or failure.
        final String[] outcome = new String[2];
        chats.shareToChatAuto(app, 5002, link, callback(outcome, 0));
        // 4040 is a conversation the server does not know; its failure message is the server's own
        // text, asserted below.
        chats.shareToChatAuto(app, 4040, link, callback(outcome, 1));

        host.until(() -> outcome[0] != null && outcome[1] != null, 10000, "both outcomes");
        assertEquals("ok", outcome[0]);
        assertEquals("该会话不存在", outcome[1]);
        // The stored message records the conversation id as the string "5002", though the call
        // passed the int 5002.
        JSONObject shared = store.find("chatMessages", "title", "季度报表");
        assertEquals("5002", shared.getString("conversationId"));
        assertEquals("https://reports.example/q2", shared.getString("url"));
        assertEquals("share_link", shared.getString("message_type"));
    }

    /**
     * Writes "ok" on success or the error's message on failure into outcome[index]. onResult and
     * onLoading leave the slot untouched.
     */
    private static MXJsonCallBack callback(final String[] outcome, final int index) {
        return new MXJsonCallBack() {
            @Override
            public void onResult(String result) {
            }

            @Override
            public void onSuccess() {
                outcome[index] = "ok";
            }

            @Override
            public void onFail(MXError error) {
                outcome[index] = error.getMessage();
            }

            @Override
            public void onLoading() {
            }
        };
    }
}
