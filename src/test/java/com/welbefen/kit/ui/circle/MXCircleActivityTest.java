package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.common.GroupActivity;
import com.welbefen.kit.internal.common.GroupMembersActivity;
import com.welbefen.kit.internal.common.KitCommonTests;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.internal.core.push.MXMQTTClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import backend.KitCircleHandler;
import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class MXCircleActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** The circle tab lists the posts of the user's and the public groups with their replies, not a private group's. */
    @Test
    public void listsTheVisiblePostsWithTheirReplies() {
        open();
        Screen.waitText(host, "欢迎大家使用工作圈");
        Screen.waitText(host, "#周五团建去哪里#");
        Screen.waitText(host, "收到，谢谢");
        assertNull(Screen.find(host, "项目组内部讨论"));
    }

    /** Pulling down shows a post made since; scrolling to the end loads the older posts past the first page. */
    @Test
    public void refreshesAndLoadsOlderPosts() {
        for (int i = 1; i <= 10; i++) {
            post("1002", "第" + i + "条旧消息", 9000 + i);
        }
        MXCircleActivity circle = open();
        Screen.waitText(host, "第10条旧消息");
        assertNull(Screen.find(host, "第1条旧消息"));

        circle.onLoadMore();
        Screen.waitText(host, "第1条旧消息");

        post("1002", "刚刚发布的消息", KitCircleHandler.nextMessageId(store));
        circle.onRefresh();
        Screen.waitText(host, "刚刚发布的消息");
    }

    /** The group menu that the host shows switches the feed to one group's posts. */
    @Test
    public void switchesToOneGroup() {
        MXCircleActivity circle = open();
        Screen.waitText(host, "欢迎大家使用工作圈");
        MXUIEngine.getInstance().getCircleManager().getCirclePopCenter().showAtLocation((View) circle.findViewById(R.id.xlist), Gravity.TOP, 0, 0);
        host.step();
        Screen.tap(host, "公告群");
        Screen.waitText(host, "下周一召开全员大会");
        assertNull(Screen.find(host, "欢迎大家使用工作圈"));
    }

    /**
     * The tab's title (set by the app's kit setup) shows the group menu: from its group list a group is
     * joined at the server, and the menu then opens that group's members.
     */
    @Test
    public void theTitleShowsTheGroupMenuToJoinAGroupAndOpenItsMembers() {
        JSONObject reading = KitCommonTests.group("读书会", true, true, Collections.singletonList("1002"), Collections.singletonList("1002"));
        open();
        Screen.waitText(host, "欢迎大家使用工作圈");
        // the join's group comes by push: the push connection has settled (the kit reconnects once after login) before the join
        long[] connectedSince = {0};
        host.until(() -> {
            connectedSince[0] = !MXMQTTClient.getInstance().isConnected() ? 0 : connectedSince[0] == 0 ? System.currentTimeMillis() : connectedSince[0];
            return connectedSince[0] != 0 && System.currentTimeMillis() - connectedSince[0] > 2000;
        }, 30000, "a settled push connection");
        Screen.tap(host, "全部");
        Screen.tap(host, "全部工作圈");
        GroupActivity groups = host.waitFor(GroupActivity.class);
        KitCommonTests.row(host, groups.findViewById(R.id.list), "读书会").findViewById(R.id.join_or_quit).performClick();
        host.until(() -> reading.getJSONArray("members").contains("1001"), 10000, "the join");
        groups.finish();
        host.waitFor(MXCircleActivity.class);
        View menu = MXUIEngine.getInstance().getCircleManager().getCirclePopCenter().getContentView();
        host.until(() -> KitCommonTests.shows(menu, "读书会"), 10000, "the joined group in the menu");

        Screen.tap(host, "全部");
        ((View) KitCommonTests.find(popup(), "读书会").getParent()).findViewById(R.id.member_icon).performClick();
        host.step();
        GroupMembersActivity members = host.waitFor(GroupMembersActivity.class);
        host.until(() -> KitCommonTests.shows(members.findViewById(R.id.people_gridview), "李四"), 30000, "the members");
    }

    /** The user's own post has a delete action that removes it on the server and from the feed. */
    @Test
    public void deletesMyOwnPost() {
        JSONObject mine = post("1001", "这条消息发错了", KitCircleHandler.nextMessageId(store));
        open();
        Screen.tapIn(host, Screen.row(host, "这条消息发错了"), "删除");
        popup().findViewById(R.id.delete_btn).performClick();
        host.until(() -> mine.getBooleanValue("deleted"), 10000, "the post deleted on the server");
        host.until(() -> Screen.find(host, "这条消息发错了") == null, 10000, "the post gone from the feed");
    }

    /** "Share" on a post shares it into the circle as a link to the post. */
    @Test
    public void sharesAPostIntoTheCircle() {
        store.object("kitClientSettings").put("show_button_share", true);
        try {
            open();
            Screen.clickInRow(host, "欢迎大家使用工作圈", R.id.comment_btn);
            popup().findViewById(R.id.more_container).performClick();
            host.step();
            Screen.tap(host, "分享");
            popup().findViewById(R.id.share_to_circle).performClick();
            host.step();
            host.waitFor(NewMessageShareGraphActivity.class);
            Screen.type(host, R.id.text, "大家看看这条");
            Screen.click(host, R.id.title_right_button);
            host.until(() -> store.list("circleMessages").stream().anyMatch(m -> "大家看看这条".equals(((JSONObject) m).getString("body"))
                    && ((JSONObject) m).getJSONObject("share_link") != null
                    && ((JSONObject) m).getJSONObject("share_link").getString("app_url").contains("9201")), 10000, "the shared post");
        } finally {
            store.object("kitClientSettings").remove("show_button_share");
        }
    }

    /** "Share" to a chat sends the post as a link message into the conversation picked. */
    @Test
    public void sharesAPostToAChat() {
        store.object("kitClientSettings").put("show_button_share", true);
        try {
            open();
            host.until(() -> DBStoreHelper.getInstance(RuntimeEnvironment.getApplication()).queryConversationByID(5001, 1001) != null,
                    10000, "the synced chats");
            Screen.clickInRow(host, "欢迎大家使用工作圈", R.id.comment_btn);
            popup().findViewById(R.id.more_container).performClick();
            host.step();
            Screen.tap(host, "分享");
            popup().findViewById(R.id.share_to_chat).performClick();
            host.step();
            ListView list = host.waitFor(ConversationSelecterActivity.class).findViewById(R.id.list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof Conversation && ((Conversation) item).getConversation_id() == 5001) {
                    list.performItemClick(null, i, i);
                }
            }
            host.step();
            host.until(() -> store.list("chatMessages").stream().map(m -> (JSONObject) m).anyMatch(m -> "5001".equals(m.getString("conversationId"))
                    && "share_link".equals(m.getString("message_type")) && String.valueOf(m.get("url")).contains("9201")), 10000, "the shared post in the chat");
        } finally {
            store.object("kitClientSettings").remove("show_button_share");
        }
    }

    private MXCircleActivity open() {
        return CircleTab.open(host, "zhangsan", "zs123456");
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A post of group 31 put straight into the stand-in's data, as another client would have made it. */
    private JSONObject post(String sender, String body, int id) {
        JSONObject m = new JSONObject();
        m.put("id", id);
        m.put("thread_id", id);
        m.put("group_id", 31);
        m.put("sender_id", sender);
        m.put("created_at", "2024-05-01T08:00:00+08:00");
        m.put("body", body);
        m.put("attachments", new JSONArray());
        store.list("circleMessages").add(m);
        return m;
    }
}
