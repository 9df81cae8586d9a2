package com.welbefen.kit.internal.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** Small helpers of this package's tests: rows by their text, the kit's dialogs, server-side arrangements. */
public final class KitCommonTests {
    private KitCommonTests() {
    }

    /** The adapter position of the row that displays the text (header rows counted), else -1. */
    public static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** The row that displays the text, scrolled into view; waits for it. */
    public static View row(AppHost host, ListView list, String text) {
        host.until(() -> {
            int position = position(list, text);
            if (position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition()) {
                return position >= 0;
            }
            list.setSelection(Math.max(position, 0));
            return false;
        }, 10000, text);
        return list.getChildAt(position(list, text) - list.getFirstVisiblePosition());
    }

    /** Taps the row that displays the text (its own listener, else the list's). */
    public static void click(AppHost host, ListView list, String text) {
        View row = row(host, list, text);
        if (!row.hasOnClickListeners() || !row.performClick()) {
            list.performItemClick(row, list.getPositionForView(row), 0);
        }
    }

    /** Long-presses the row that displays the text (its own listener, else the list's). */
    public static void longClick(AppHost host, ListView list, String text) {
        View row = row(host, list, text);
        if (!row.isLongClickable() || !row.performLongClick()) {
            list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        }
    }

    /** Taps the "load more" footer of an XListView and waits until that page has come in or failed. */
    public static void loadMore(AppHost host, ListView list) {
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        host.until(() -> footer.getChildAt(0).getVisibility() != View.VISIBLE, 10000, "the next page");
    }

    /** The content of the popup menu shown last. */
    public static View popup() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    public static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** The shown text view under the root whose text contains the text, else null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps OK on the kit's shown dialog (MXDialog). */
    public static void ok() {
        SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
    }

    /** A circle group on the server; admins and members are user ids. */
    public static JSONObject group(String name, boolean open, boolean freeLeave, List<String> admins, List<String> members) {
        JSONObject group = new JSONObject();
        group.put("id", Integer.parseInt(Backend.server().store().nextId()));
        group.put("name", name);
        group.put("public", open);
        group.put("free_leave", freeLeave);
        group.put("limit_post", false);
        group.put("can_post_user_ids", new JSONArray());
        group.put("admins", new JSONArray(new ArrayList<>(admins)));
        group.put("members", new JSONArray(new ArrayList<>(members)));
        group.put("pending", new JSONArray());
        Backend.server().store().list("kitGroups").add(group);
        return group;
    }

    /** A file that the user uploaded, stored on the server with its text as content. */
    public static JSONObject file(int creatorId, String name, String text) {
        JSONObject file = new JSONObject();
        String id = Backend.server().store().nextId();
        file.put("id", Integer.parseInt(id));
        file.put("name", name);
        file.put("content_type", "text/plain");
        file.put("creator_id", creatorId);
        file.put("created_at", "2024-05-10T09:00:00+08:00");
        file.put("download_url", "/api/v1/files/" + id + "/download");
        file.put("data", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        file.put("size", text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length);
        Backend.server().store().list("kitFiles").add(file);
        return file;
    }

    /** A 1x1 PNG image file of the user on the server, with its thumbnail URL set. */
    public static JSONObject image(int creatorId, String name) {
        JSONObject file = file(creatorId, name, "");
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        file.put("data", png);
        file.put("size", png.length);
        file.put("content_type", "image/png");
        file.put("catalog", "image");
        file.put("thumbnail_url", "/api/v1/files/" + file.getString("id") + "/thumbnail");
        return file;
    }

    /** A link favourite of the user, stored on the server as if the user had added it elsewhere. */
    public static JSONObject favourite(String userId, String title) {
        JSONObject item = new JSONObject();
        item.put("id", Integer.parseInt(Backend.server().store().nextId()));
        item.put("userId", userId);
        item.put("message_type", "link");
        item.put("sender_id", Integer.parseInt(userId));
        item.put("title", title);
        item.put("url", "http://127.0.0.1/" + item.get("id") + ".html");
        item.put("created_at", "2024-05-10T10:00:00+08:00");
        Backend.server().store().list("kitCollections").add(item);
        return item;
    }
}
