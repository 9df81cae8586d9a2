/*
 * Tests the long-press menu of a chat message. menu() signs in, waits up to 15000 for the message
 * to sync into the local database for user 1001, and builds a ConversationPopMenu on a bare
 * activity. Clicks are then checked on both sides. The server store must gain a favourite or a
 * revoked type. The local DBStoreHelper must see the revoke or lose the deleted message. A forward
 * must start ConversationSelecterActivity with the message attached.
 */
package com.welbefen.kit.internal.common.view.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import backend.KitChatHandler;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ConversationPopMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * menu() sets this field. The revoke test reuses it to build a second menu, so menu() must run
     * before chat is used.
     */
    private Activity chat;

    /** The menu of a synced message of conversation 5001, as the chat screen opens it on a long press. */
    private ConversationPopMenu menu(String messageId) {
        SignIn.as(host, "zhangsan", "zs123456");
        // The message must exist on the server for user 1001, otherwise the sync never brings it
        // here and the wait times out.
        host.until(() -> DBStoreHelper.getInstance(app).queryMessageByID(messageId, 1001) != null, 15000, "the synced message");
        chat = Robolectric.buildActivity(Activity.class).setup().get();
        return new ConversationPopMenu(chat, DBStoreHelper.getInstance(app).queryMessageByID(messageId, 1001), 1001);
    }

    /** Collecting sends the message to the server's favourites; copying puts its text on the clipboard. */
    @Test
    public void collectsAndCopiesAMessage() {
        ConversationPopMenu menu = menu("6002");
        menu.getContentView().findViewById(R.id.collection_btn).performClick();
        // The favourite is looked up by its message_id in the server store's kitCollections list.
        host.until(() -> Backend.server().store().find("kitCollections", "message_id", "6002") != null, 10000, "the favourite");
        JSONObject item = Backend.server().store().find("kitCollections", "message_id", "6002");
        assertEquals("1001", item.getString("userId"));
        // The favourite's title is the message's text.
        assertEquals("你好，有什么事？", item.getString("title"));

        menu.getContentView().findViewById(R.id.copy_btn).performClick();
        assertEquals("你好，有什么事？", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    /** The sender revokes a message on the server and locally; deleting takes it out of the local store. */
    @Test
    public void revokesAndDeletesOwnMessages() {
        // A fresh message from user 1001 in conversation 5001 is created on the server, so the
        // revoke acts on the sender's own message. Its id is kept as a string.
        String id = KitChatHandler.say(Backend.server(), "5001", "1001", "这条要撤回").getString("id");
        ConversationPopMenu menu = menu(id);
        menu.getContentView().findViewById(R.id.revoke_btn).performClick();
        // Both waits matter: the server must mark the message revoked, and so must the local copy.
        host.until(() -> "revoked_message".equals(Backend.server().store().find("chatMessages", "id", id).getString("message_type")), 10000, "the revoke");
        host.until(() -> "revoked_message".equals(DBStoreHelper.getInstance(app).queryMessageByID(id, 1001).getMessage_type()), 10000, "the local revoke");

        ConversationMessage message = DBStoreHelper.getInstance(app).queryMessageByID(id, 1001);
        // The delete is made on a new menu built from the revoked local message.
        new ConversationPopMenu(chat, message, 1001).getContentView().findViewById(R.id.delete_btn).performClick();
        // Only the first 50 messages of conversation 5001 are checked. Ids are compared as ints.
        for (ConversationMessage left : DBStoreHelper.getInstance(app).queryMessageList(5001, 1001, 50)) {
            assertTrue(left.getMessage_id() != Integer.parseInt(id));
        }
    }

    /** Another member's message cannot be revoked; forwarding opens the conversation chooser with it. */
    @Test
    public void forwardsAnothersMessageButOffersNoRevoke() {
        ConversationPopMenu menu = menu("6003");
        // The revoke button is hidden for a message the user did not send.
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.revoke_btn).getVisibility());
        menu.getContentView().findViewById(R.id.forward_btn).performClick();
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(ConversationSelecterActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(5, forward.getIntExtra("app2app_data_type", 0));
        // The forwarded message is flagged as a forward.
        assertTrue(((ConversationMessage) forward.getSerializableExtra("forward_message")).isForward());
    }
}
