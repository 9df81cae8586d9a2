/*
 * Exercises the quick actions on a feed post: like, favourite, change topic and report, each
 * checked by polling the shared store. The four keys in SETTINGS are switched on in the server's
 * client settings so those buttons show, and the @After hook removes them again. Post 9201 is
 * first reset to no likes and only topic 9101, so every change shows up in the store. The more
 * helper opens the post's action popup and its "more" menu before tapping an item, and each action
 * must finish before the next reopens the popup.
 */
package com.welbefen.kit.internal.circle;

import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.ui.circle.CircleTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class CircleMessageEventListenerTest {
    private static final String POST = "欢迎大家使用工作圈";
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /**
     * Keys are removed afterwards rather than set to false, which leaves the server's own defaults
     * in force.
     */
    private static final String[] SETTINGS = {"show_button_share", "show_button_topic", "show_button_report", "allow_others_add_topic"};

    @After
    public void defaultSettings() {
        for (String key : SETTINGS) {
            store.object("kitClientSettings").remove(key);
        }
    }

    /** A post's quick actions in the feed (with the server's settings showing them): like it, keep it as a favourite, add a topic and report it. */
    @Test
    public void likesFavouritesTopicsAndReportsAPost() {
        for (String key : SETTINGS) {
            store.object("kitClientSettings").put(key, true);
        }
        JSONObject post = store.find("circleMessages", "id", "9201");
        // Reset so the like check below cannot pass on state left by another test.
        post.put("liked_by", new JSONArray());
        post.put("topics", JSONArray.parseArray("[9101]"));
        CircleTab.open(host, "zhangsan", "zs123456");

        Screen.clickInRow(host, POST, R.id.comment_btn);
        Screen.tap(host, "赞");
        // Polled on the post object held here, so it passes only when the store updates that same
        // object.
        host.until(() -> post.getJSONArray("liked_by").contains("1001"), 10000, "the like");

        more("收藏");
        host.until(() -> store.list("kitCollections").stream().anyMatch(c -> "1001".equals(((JSONObject) c).getString("userId"))
                && ((JSONObject) c).getIntValue("message_id") == 9201), 10000, "the favourite");

        more("修改话题");
        host.waitFor(MessageTopicChangeActivity.class);
        Screen.tap(host, "工作总结");
        Screen.click(host, R.id.title_right_button);
        host.until(() -> post.getJSONArray("topics").contains(9102), 10000, "the added topic");

        more("举报");
        host.waitFor(MessageErrorPostActivity.class);
        Screen.tap(host, "内容不实");
        Screen.click(host, R.id.post_error_btn);
        // The picked reason must arrive as reason_type "2", compared as a string.
        host.until(() -> store.list("circleReports").stream().anyMatch(r -> "9201".equals(((JSONObject) r).getString("message_id"))
                && "2".equals(((JSONObject) r).getString("reason_type"))), 10000, "the report");
    }

    /** Opens the post's "more" menu and picks the item. */
    private void more(String item) {
        Screen.clickInRow(host, POST, R.id.comment_btn);
        // The action row is a popup window, not an activity, so its "more" button is reached
        // through Robolectric's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_container).performClick();
        // Lets the main looper run so the menu is showing before the item is tapped.
        host.step();
        Screen.tap(host, item);
    }
}
