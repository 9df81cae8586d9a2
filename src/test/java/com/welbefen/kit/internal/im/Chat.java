package com.welbefen.kit.internal.im;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.chat.ChatTab;
import com.welbefen.kit.ui.chat.MXChatActivity;

import testsupport.AppHost;
import testsupport.SignIn;

/** A conversation opened from the chat tab, and what the user does in it. */
final class Chat {
    private Chat() {
    }

    /** Signs in, opens the chat tab and taps the conversation of that name; returns once it shows its messages. */
    static ConversationActivity open(AppHost host, String loginName, String password, String name) {
        return enter(host, ChatTab.open(host, loginName, password), name);
    }

    /** Taps the conversation of that name in the chat tab; returns once it shows its messages. */
    static ConversationActivity enter(AppHost host, MXChatActivity tab, String name) {
        ChatTab.tap(host, tab, name);
        ConversationActivity chat = host.waitFor(ConversationActivity.class);
        ListView list = chat.findViewById(R.id.listview);
        host.until(() -> list.getCount() > 1, 10000, "the conversation's messages");
        return chat;
    }

    /** Types the text and taps send. */
    static void send(AppHost host, ConversationActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.message_content_et)).setText(text);
        host.step();
        chat.findViewById(R.id.message_send_btn).performClick();
        host.step();
    }

    /** Scrolls the chat's messages until one with that text shows; returns its view. */
    static TextView reveal(AppHost host, ConversationActivity chat, String text) {
        ListView list = chat.findViewById(R.id.listview);
        host.until(() -> {
            for (int i = list.getCount() - 1; i >= 0 && find(chat, text) == null; i--) {
                list.setSelection(i);
                host.step();
            }
            return find(chat, text) != null;
        }, 30000, "the message " + text);
        return find(chat, text);
    }

    /** Long-presses the message with that text and picks the menu item with that label. */
    static void act(AppHost host, ConversationActivity chat, String text, int label) {
        View view = reveal(host, chat, text);
        ViewParent parent = view.getParent();
        while (!view.isLongClickable() && parent instanceof View) {
            view = (View) parent;
            parent = view.getParent();
        }
        view.performLongClick();
        host.step();
        Dialog dialog = SignIn.shownDialog();
        ListView items = dialog.findViewById(R.id.list);
        String wanted = chat.getString(label);
        for (int i = 0; i < items.getCount(); i++) {
            if (wanted.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(items.getChildAt(i), i, i);
                host.step();
                return;
            }
        }
        throw new AssertionError("no menu item " + wanted);
    }

    /** Opens the input bar's panel (the user has granted storage access) and taps its item with that label. */
    static void panel(AppHost host, ConversationActivity chat, String label) {
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.message_attach_btn).performClick();
        host.step();
        ((View) find(chat, label).getParent()).findViewById(R.id.app_grid_item_icon_mask).performClick();
        host.step();
    }

    /** The shown text view with exactly that text, or null. */
    static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    static TextView find(View view, String text) {
        return ChatTab.find(view, text);
    }
}
