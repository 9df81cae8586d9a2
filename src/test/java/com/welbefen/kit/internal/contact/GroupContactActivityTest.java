/*
 * Robolectric tests that drive the saved group chat list against the test backend's store. Each
 * test first calls saved() to decide whether user 1001 has saved conversation 5002. It then calls
 * open() to sign in and show the list, and works on the row through Screen. saved() must run
 * before open() so the list loads with the row already in place. The JSON object saved() returns
 * is the store's own entry, so the removal test polls it directly to see the server's change.
 */
package com.welbefen.kit.internal.contact;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.im.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class GroupContactActivityTest {
    private final AppHost host = new AppHost();
    /**
     * The backend's shared store, which these tests read and edit directly.
     */
    private final Store store = Backend.server().store();

    /** The saved group chats (MXAPI.showGroupchatList) come from the server; one opens its conversation. */
    @Test
    public void listsTheSavedGroupChatsAndOpensOne() {
        saved(true);
        open();
        Screen.tap(host, "财务讨论组");
        // Passes only if tapping the row opens a ConversationActivity; the test then finishes that
        // activity and runs the app one step.
        host.waitFor(ConversationActivity.class).finish();
        host.step();
    }

    /** A long press takes a group chat off the saved list, on the server as well. */
    @Test
    public void removesASavedGroupChat() {
        JSONObject conversation = saved(true);
        open();
        View row = Screen.row(host, "财务讨论组");
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // Stands in for a long press by calling the list's long-click listener with the row's
        // position and id, as the list itself would.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        host.step();
        Screen.tap(host, "确定");
        // Polls the live store entry that saved() returned, so the server's removal shows up
        // without fetching it again.
        host.until(() -> !conversation.getJSONArray("contactOf").contains("1001"), 10000, "the group chat unsaved on the server");
        host.until(() -> Screen.find(host, "财务讨论组") == null, 10000, "the row gone");
    }

    private void open() {
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(host.current()).showGroupchatList(host.current());
        host.waitFor(GroupContactActivity.class);
    }

    private JSONObject saved(boolean on) {
        JSONObject conversation = store.find("chatConversations", "id", "5002");
        // Creates the array when it is missing, so the remove and add below never meet null.
        if (conversation.getJSONArray("contactOf") == null) {
            conversation.put("contactOf", new JSONArray());
        }
        // Removing before adding means repeated calls keep a single "1001", and saved(false)
        // leaves none.
        conversation.getJSONArray("contactOf").remove("1001");
        if (on) {
            conversation.getJSONArray("contactOf").add("1001");
        }
        return conversation;
    }
}
