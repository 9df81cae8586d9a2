package com.welbefen.kit.ui.chat;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.im.util.ConversationMessageHistoryUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import testsupport.AppHost;
import testsupport.SignIn;

/**
 * The chat tab as the main screen's tab bar opens it (MenuTabItemFactory: an Intent for
 * MXChatActivity), after a seeded user signed in; rows are found by the name they show.
 */
public final class ChatTab {
    private ChatTab() {
    }

    /** Signs the user in and opens the chat tab once the login's history sync has listed the conversations. */
    public static MXChatActivity open(AppHost host, String loginName, String password) {
        signIn(host, loginName, password);
        return show(host);
    }

    /**
     * Signs the user in as a freshly started app does. Robolectric keeps static fields from test to
     * test, so the kit's in-memory record of the messages it has taken in (which a new process starts
     * without) is emptied first; otherwise the login's history sync would skip them.
     */
    public static void signIn(AppHost host, String loginName, String password) {
        try {
            Field instance = ConversationMessageHistoryUtil.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SignIn.as(host, loginName, password);
    }

    /**
     * Opens the chat tab of the signed-in user once the login's history sync has listed the
     * conversations and finished (a sync still running would write into the next test's store).
     */
    public static MXChatActivity show(AppHost host) {
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, MXChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        MXChatActivity tab = host.waitFor(MXChatActivity.class);
        host.until(() -> row(tab, "财务讨论组") != null && MXPreferenceEngine.getInstance(app).isFromLastSeenFinished(),
                30000, "the synced conversations");
        return tab;
    }

    /** The shown row of the conversation with that name, or null. */
    public static View row(MXChatActivity tab, String name) {
        ListView list = tab.findViewById(R.id.lv_mx_tab_chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.conversation_name);
            if (shown != null && name.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown text view under the view with exactly that text, or null. */
    public static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the conversation's row. */
    public static void tap(AppHost host, MXChatActivity tab, String name) {
        ListView list = settled(host, tab);
        View row = row(tab, name);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.step();
    }

    /** Long-presses the conversation's row and picks the menu item at that index. */
    public static void pick(AppHost host, MXChatActivity tab, String name, int item) {
        ListView list = settled(host, tab);
        View row = row(tab, name);
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        host.step();
        pickItem(host, item);
    }

    /** The tab's list once its rows show its current data (a changed list is laid out on the next frame). */
    private static ListView settled(AppHost host, MXChatActivity tab) {
        ListView list = tab.findViewById(R.id.lv_mx_tab_chat);
        host.until(() -> !list.isLayoutRequested(), 5000, "the list laid out");
        return list;
    }

    /** Picks the item at that index of the shown item dialog (MXDialog.Builder.setItems). */
    public static void pickItem(AppHost host, int item) {
        Dialog dialog = SignIn.shownDialog();
        ListView items = dialog.findViewById(R.id.list);
        items.performItemClick(items.getChildAt(item), item, item);
        host.step();
    }
}
