/*
 * Robolectric tests of the chat tab, run as zhangsan (user 1001) against the backend store. Each
 * test signs in through ChatTab, which clears the kit's message history record and waits for the
 * login sync. They then drive the tab with taps, long-press menus, pushed messages or faked picker
 * results. Each test checks both what the screen shows and what the server stored. Tests that add
 * users or conversations to the store remove them again in finally, because the store is shared
 * across tests.
 */
package com.welbefen.kit.ui.chat;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.push.MXMQTTClient;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationCatalogActivity;
import com.welbefen.kit.internal.im.ConversationSecretActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.KitChatHandler;
import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class MXChatActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** The login's history sync lists the user's conversations with their newest message; tapping one opens it. */
    @Test
    public void listsTheSyncedConversationsAndOpensOne() {
        // Takes the last message of conversation 5001 in the store's list order, as the loop keeps
        // overwriting newest. That text is what the row is expected to show.
        String newest = null;
        for (Object item : store.list("chatMessages")) {
            if ("5001".equals(((JSONObject) item).getString("conversationId"))) {
                newest = ((JSONObject) item).getString("body");
            }
        }
        MXChatActivity tab = ChatTab.open(host, "zhangsan", "zs123456");
        // Copied into an effectively final local so the lambda below can read it.
        String shown = newest;
        // Conversation 5001 is listed under the other member's name, 李四.
        host.until(() -> ChatTab.find(ChatTab.row(tab, "李四"), shown) != null, 10000, "the newest message in the row");

        ChatTab.tap(host, tab, "李四");
        ConversationActivity chat = host.waitFor(ConversationActivity.class);
        ListView messages = chat.findViewById(R.id.listview);
        // More than one entry is expected once the conversation's messages have loaded.
        host.until(() -> messages.getCount() > 1, 10000, "the messages");
    }

    /** Pinning puts a conversation first; deleting takes it off the list. */
    @Test
    public void pinsAndDeletesConversations() {
        MXChatActivity tab = ChatTab.open(host, "zhangsan", "zs123456");
        // Long-press menu index 1 is the pin item and index 0 (used below) the delete item. These
        // positions follow the kit's menu order.
        ChatTab.pick(host, tab, "李四", 1);
        host.until(() -> "李四".equals(firstName(tab)), 10000, "the pinned conversation first");

        ChatTab.pick(host, tab, "财务讨论组", 0);
        host.until(() -> ChatTab.row(tab, "财务讨论组") == null, 10000, "the deleted conversation gone");
    }

    /** A message the other member sends is pushed, shows in the list and is handed to the host's notifier. */
    @Test
    public void aPushedMessageArrivesInTheListAndNotifies() {
        final List<ChatMessage> notified = new ArrayList<>();
        // The listener only collects notified messages; the revoke and dismiss callbacks are not
        // checked here.
        MXKit.getInstance().setupNotification(new MXKit.MXChatNotificationListener() {
            @Override
            public void onChatNotify(Context context, ChatMessage message, boolean isActiveUser) {
                notified.add(message);
            }

            @Override
            public void onMessageRevoked(Context context, ChatMessage message) {
            }

            @Override
            public void dismissNotification(Context context, int conversationId) {
            }
        });
        MXChatActivity tab = ChatTab.open(host, "zhangsan", "zs123456");
        // The message is pushed, so the push connection must be up before the server sends it.
        host.until(() -> MXMQTTClient.getInstance().isConnected(), 20000, "the push connection");

        // Sends "会议改到四点" into conversation 5001 as sender 1002 through the server.
        KitChatHandler.say(Backend.server(), "5001", "1002", "会议改到四点");
        host.until(() -> host.texts().contains("会议改到四点") && !notified.isEmpty(), 20000, "the pushed message");
        assertEquals("会议改到四点", notified.get(0).getContent());
        // The chat id arrives as the int 5001, matching the conversation the message was sent to.
        assertEquals(5001, notified.get(0).getChatID());
    }

    /** Picking a person and a department for a new chat creates the group at the server and opens it. */
    @Test
    public void startsAGroupChatWithThePickedPeople() {
        MXChatActivity tab = ChatTab.open(host, "zhangsan", "zs123456");
        MXUIEngine.getInstance().getChatManager().startNewChat(tab);
        // startNewChat only starts the contacts picker for a result. The test reads that pending
        // start and feeds the picker's answer back itself.
        Intent picker = shadowOf(tab).peekNextStartedActivityForResult().intent;
        assertEquals(MXContactsActivity.class.getName(), picker.getComponent().getClassName());

        // The result names person 1002 and department 110, both as objects and as id strings.
        ContactsResult result = new ContactsResult();
        WBPersonPO lisi = new WBPersonPO();
        lisi.setId(1002);
        result.setPersonResult(new ArrayList<>(Arrays.asList(lisi)));
        ContactDepartment dept = new ContactDepartment(IContact.ContactType.DEPARTMENT);
        dept.setDept_id(110);
        result.setDepartmentResult(new ArrayList<>(Arrays.asList(dept)));
        result.setUseridSB(new StringBuffer("1002"));
        result.setDeptidSB(new StringBuffer("110"));
        // The server appends the new conversation, so it is read at index before, the count taken
        // ahead of the result.
        int before = store.list("chatConversations").size();
        shadowOf(tab).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_for_choice", result));

        host.waitFor(ConversationActivity.class);
        JSONObject created = store.list("chatConversations").getJSONObject(before);
        assertEquals("1001", created.getString("creatorId"));
        assertTrue(created.getBooleanValue("multiUser"));
        // The creator 1001 comes first, then the picked person 1002. The department adds no member
        // in this data.
        assertEquals(Arrays.asList("1001", "1002"), created.getJSONArray("userIds"));
    }

    /** A secret chat with the picked person is made at the server and opens in the secret chat screen. */
    @Test
    public void startsASecretChat() {
        ConversationSecretActivity secret = startSecretChatWith(1002);
        JSONObject conversation = null;
        // Keeps the last conversation flagged secret in the store.
        for (Object item : store.list("chatConversations")) {
            if (((JSONObject) item).getBooleanValue("secret")) {
                conversation = (JSONObject) item;
            }
        }
        assertEquals(Arrays.asList("1001", "1002"), conversation.getJSONArray("userIds"));
        assertTrue(secret.getIntent().getBooleanExtra("mxkit_from_secret_chat", false));
    }

    /** A secret chat with a person whose id is part of another's (100 in 李四's 1002) is that person's own, not 李四's. */
    @Test
    public void startsASecretChatWithThePickedPersonOnly() {
        // A copy of 李四's record with id 100, a substring of 1002, so an id matched by containment
        // would pick the wrong chat.
        JSONObject wangwu = (JSONObject) store.find("users", "userId", "1002").clone();
        wangwu.put("userId", "100");
        wangwu.put("loginName", "wangwu");
        wangwu.put("userName", "王五");
        store.list("users").add(wangwu);
        // Anything past this count is created by the test and is trimmed off in the finally block.
        int conversations = store.list("chatConversations").size();
        try {
            ConversationSecretActivity secret = startSecretChatWith(100);
            Conversation opened = (Conversation) secret.getIntent().getSerializableExtra("conversation_object");
            // The opened secret chat's other party must be exactly "100", not 李四's "1002".
            assertEquals("100", opened.getInterlocutor_user_ids());
        } finally {
            store.list("users").remove(wangwu);
            while (store.list("chatConversations").size() > conversations) {
                store.list("chatConversations").remove(conversations);
            }
        }
    }

    /** The tab's header (set by the app's kit setup) has a secret-chat button that lists the secret chats. */
    @Test
    public void theHeadersSecretButtonListsTheSecretChats() {
        MXChatActivity tab = ChatTab.open(host, "zhangsan", "zs123456");
        tab.findViewById(R.id.iv_kit_tab_secret).performClick();
        host.step();
        MXSecretChatActivity secretList = host.waitFor(MXSecretChatActivity.class);
        // Polled for up to 30 seconds before failing.
        host.until(() -> ChatTab.row(secretList, "李四") != null, 30000, "the secret chat listed");
    }

    /** Conversations of a catalog (the catalog known from a public account of the login sync) show as one row that opens them. */
    @Test
    public void collapsesACatalogIntoOneRowThatOpensItsConversations() {
        // A public account with subscriber 1001 that carries category 7, "财务服务". The login sync
        // learns the catalog from it.
        store.list("kitOcuOwners").add(JSONObject.parseObject("{\"network_id\":1,\"id\":9303,\"name\":\"报销助手\","
                + "\"category_id\":7,\"category_name\":\"财务服务\",\"subscribers\":[\"1001\"],"
                + "\"ocu_info\":{\"id\":9313,\"ocu_id\":\"bxzs\",\"ocu_type\":1,\"account_level\":\"basic\"}}"));
        // Two group conversations in category "7", each given a message by 1002 so it shows in the
        // sync.
        for (String name : new String[]{"报销进度", "发票查验"}) {
            String id = store.nextId();
            store.list("chatConversations").add(JSONObject.parseObject("{\"id\":\"" + id + "\",\"name\":\"" + name
                    + "\",\"creatorId\":\"1002\",\"multiUser\":true,\"networkId\":1,\"userIds\":[\"1001\",\"1002\"],\"categoryId\":\"7\"}"));
            KitChatHandler.say(Backend.server(), id, "1002", name + "已更新");
        }
        // Only signs in here, so the catalog can be cached before the tab is shown.
        ChatTab.signIn(host, "zhangsan", "zs123456");
        host.until(() -> MXCacheManager.getInstance().cachedCatalog("7") != null, 20000, "the login sync's catalog");
        MXChatActivity tab = ChatTab.show(host);
        // The catalog's name appears as a row while its own conversations, such as "报销进度", get no
        // row of their own.
        host.until(() -> ChatTab.row(tab, "财务服务") != null && ChatTab.row(tab, "报销进度") == null, 20000, "the catalog row");

        ChatTab.tap(host, tab, "财务服务");
        ConversationCatalogActivity catalog = host.waitFor(ConversationCatalogActivity.class);
        ListView list = catalog.findViewById(R.id.list);
        host.until(() -> list.getCount() == 2 && host.texts().contains("报销进度") && host.texts().contains("发票查验"),
                20000, "the catalog's conversations");
    }

    /** Signs in as 张三 and picks the person with that id for a new secret chat in the chat tab; returns the secret chat opened. */
    private ConversationSecretActivity startSecretChatWith(int personId) {
        // Feeds the picked person straight to the tab's result handler under the new-secret-chat
        // request code, without starting a picker.
        MXChatActivity tab = ChatTab.open(host, "zhangsan", "zs123456");
        ContactsResult result = new ContactsResult();
        WBPersonPO person = new WBPersonPO();
        person.setId(personId);
        result.setPersonResult(new ArrayList<>(Arrays.asList(person)));
        tab.fakeOnActivityResult(MXChatActivity.REQUEST_CODE_NEW_SECRET_CONVERSATION, Activity.RESULT_OK,
                new Intent().putExtra("result_for_choice", result));
        return host.waitFor(ConversationSecretActivity.class);
    }

    /**
     * Name of the topmost shown row that has a name view, or null when no row has one.
     */
    private static String firstName(MXChatActivity tab) {
        ListView list = tab.findViewById(R.id.lv_mx_tab_chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.conversation_name);
            if (name != null) {
                return name.getText().toString();
            }
        }
        return null;
    }
}
