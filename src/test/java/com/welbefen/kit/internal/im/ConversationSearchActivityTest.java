package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.ui.chat.ChatTab;
import com.welbefen.kit.ui.chat.MXChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;

/** Searching the synced chats: from the chat tab over all of them, and from a chat's settings within it (by text or member). */
@RunWith(RobolectricTestRunner.class)
public class ConversationSearchActivityTest {
    private final AppHost host = new AppHost();

    /** The chat tab's search finds conversations by name and messages by text; a miss shows the empty view. */
    @Test
    public void findsConversationsAndMessages() {
        MXChatActivity tab = ChatTab.open(host, "zhangsan", "zs123456");
        tab.findViewById(R.id.search_btn).performClick();
        host.step();
        ConversationSearchActivity search = host.waitFor(ConversationSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_input)).setText("财务");
        host.until(() -> Chat.find(search, "财务讨论组") != null, 10000, "the conversation found");

        ((EditText) search.findViewById(R.id.search_input)).setText("下午三点");
        host.until(() -> host.texts().contains("下午三点开会"), 10000, "the message found");

        ((EditText) search.findViewById(R.id.search_input)).setText("没有这句话");
        host.until(() -> search.findViewById(R.id.nodata).isShown(), 10000, "the empty result");
    }

    /** Searching a chat's records by text lists its matching messages. */
    @Test
    public void findsTheRecordsOfOneChat() {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        chat.findViewById(R.id.right_btn_check_person_detail).performClick();
        host.step();
        host.waitFor(ConversationSettingActivity.class).findViewById(R.id.conversation_search_chat_record_layout).performClick();
        host.step();
        host.waitFor(ConversationSearchChatRecordActivity.class).findViewById(R.id.search_btn).performClick();
        host.step();
        ConversationChatRecordSearchActivity records = host.waitFor(ConversationChatRecordSearchActivity.class);
        ((EditText) records.findViewById(R.id.search_input)).setText("开会");
        host.until(() -> host.texts().contains("下午三点开会"), 10000, "the matching message");
    }

    /** Searching a chat's records by member lists that member's messages only. */
    @Test
    public void findsTheRecordsOfOneMember() {
        ChatTab.signIn(host, "zhangsan", "zs123456");
        Application app = RuntimeEnvironment.getApplication();
        MXAPI.getInstance(app).saveCachePerson(app, 1002, "李四", "lisi", "", "lisi");
        ConversationActivity chat = Chat.enter(host, ChatTab.show(host), "李四");
        chat.findViewById(R.id.right_btn_check_person_detail).performClick();
        host.step();
        host.waitFor(ConversationSettingActivity.class).findViewById(R.id.conversation_search_chat_record_layout).performClick();
        host.step();
        host.waitFor(ConversationSearchChatRecordActivity.class).findViewById(R.id.mx_conversation_search_by_member).performClick();
        host.step();
        ConversationSearchByMember members = host.waitFor(ConversationSearchByMember.class);
        ListView list = members.findViewById(R.id.contact_list);
        host.until(() -> Chat.find(list, "李四") != null, 10000, "the members");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Chat.find(list.getChildAt(i), "李四") != null) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        host.waitFor(ConversationPersonalMessageRecordActivity.class);
        host.until(() -> host.texts().contains("下午三点开会"), 10000, "the member's messages");
        assertFalse(host.texts().contains("你好，有什么事？"));
    }
}
