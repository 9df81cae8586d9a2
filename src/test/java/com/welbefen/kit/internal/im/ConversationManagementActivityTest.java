/*
 * Drives the group management screen of conversation 5002 (财务讨论组), reached from the group chat's
 * settings, and checks each action against the server's copy of the group. open signs in, caches
 * the member 李四 (1002), enters the group from the chat tab and walks settings to management. Both
 * tests change the group at the server, either its flags and creator or its very presence, so each
 * ends in a finally block that calls restore, which puts the group back as it was when the test
 * object was built.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.ui.chat.ChatTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** Group management, opened by the group's creator from its settings. */
@RunWith(RobolectricTestRunner.class)
public class ConversationManagementActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();
    /**
     * The group's record in the server store; the tests poll its fields for the changes the server
     * makes.
     */
    private final JSONObject group = store.find("chatConversations", "id", "5002");
    /**
     * JUnit builds a new instance for every test method, so this snapshot is taken before that
     * test has touched the group.
     */
    private final JSONObject saved = (JSONObject) group.clone();

    private ConversationManagementActivity open() {
        ChatTab.signIn(host, "zhangsan", "zs123456");
        Application app = RuntimeEnvironment.getApplication();
        // Caches 1002 under the name 李四 so the member can be shown by that name; the transfer test
        // waits for 李四 in the member picker.
        MXAPI.getInstance(app).saveCachePerson(app, 1002, "李四", "lisi", "", "lisi");
        ConversationActivity chat = Chat.enter(host, ChatTab.show(host), "财务讨论组");
        chat.findViewById(R.id.right_btn_check_person_multi_detail).performClick();
        host.step();
        host.waitFor(ConversationSettingActivity.class).findViewById(R.id.ll_mx_conversation_messagae_setting_group_mangagement).performClick();
        host.step();
        return host.waitFor(ConversationManagementActivity.class);
    }

    /** Only-admin-invite is set at the server; the new admin picked among the members takes the group over. */
    @Test
    public void setsInviteRightAndHandsTheGroupToANewAdmin() {
        // The finally block runs restore even when an assertion or a timeout fails, so a
        // half-finished transfer never leaks into the next test.
        try {
            ConversationManagementActivity management = open();
            ((Switch) management.findViewById(R.id.conversatin_invite_check)).setChecked(true);
            host.until(() -> group.getBooleanValue("onlyAdminInvite"), 10000, "the invite setting at the server");

            management.findViewById(R.id.conversatin_admin_right_transfer).performClick();
            host.step();
            ConversationAtPersonActivity picker = host.waitFor(ConversationAtPersonActivity.class);
            ListView list = picker.findViewById(R.id.contact_list);
            host.until(() -> Chat.find(picker, "李四") != null, 10000, "the members to pick from");
            // Clicks position 0, the first row of the list; the result checked below shows that
            // this row stands for 1002.
            list.performItemClick(list.getChildAt(0), 0, 0);
            host.step();
            SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
            host.step();
            // The picker hands the chosen member back to the management screen as contact_user_id.
            assertEquals(1002, shadowOf(picker).getResultIntent().getIntExtra("contact_user_id", 0));
            host.until(() -> "1002".equals(group.getString("creatorId")), 10000, "the new admin at the server");
        } finally {
            restore();
        }
    }

    /** Dissolving the group removes it at the server and reports it to the settings screen. */
    @Test
    public void dissolvesTheGroup() {
        try {
            ConversationManagementActivity management = open();
            management.findViewById(R.id.conversatin_admin_dissolve_group).performClick();
            host.step();
            SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
            // Dissolving removes the conversation from the store outright, which is why restore
            // must add it back.
            host.until(() -> store.find("chatConversations", "id", "5002") == null, 10000, "the group dissolved at the server");
            host.until(management::isFinishing, 10000, "the management screen closed");
            assertEquals(5002, shadowOf(management).getResultIntent().getIntExtra("dissove_id", 0));
        } finally {
            restore();
        }
    }

    /**
     * Removes the object first so it is never listed twice, then refills it in place from the
     * snapshot and appends it. After a dissolve the remove finds nothing and the add brings the
     * group back, at the end of the list.
     */
    private void restore() {
        store.list("chatConversations").remove(group);
        group.clear();
        group.putAll(saved);
        store.list("chatConversations").add(group);
    }
}
