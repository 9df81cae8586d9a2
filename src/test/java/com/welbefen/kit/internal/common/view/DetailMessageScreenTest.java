/*
 * Robolectric tests of the screen that lists the signed-in user's own circle posts, run against
 * the in-process test backend. Each test seeds posts into the backend store's "circleMessages"
 * list, signs in as zhangsan, and opens the screen through MXAPI.viewMessages. It then takes the
 * DetailMessageScreen that the activity holds as the first child of its contact_detail_content
 * container. Every wait goes through host.until with a condition, a 10000 limit and a label, so a
 * slow load fails with that label rather than hanging.
 */
package com.welbefen.kit.internal.common.view;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.KitCommonTests;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.contact.WorkCircleMyMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class DetailMessageScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** "My circle messages" lists the user's posts from the server; a post removed from it is deleted there. */
    @Test
    public void listsMyPostsAndDeletesOne() {
        JSONObject post = new JSONObject();
        // The store hands out ids as strings. The id is parsed to an int because the screen's
        // MessageItemPO ids are compared as ints further down.
        post.put("id", Integer.parseInt(Backend.server().store().nextId()));
        // thread_id equals the post's own id, which makes the post the head of its own thread
        // rather than a reply.
        post.put("thread_id", post.get("id"));
        post.put("group_id", 31);
        post.put("sender_id", "1001");
        post.put("created_at", "2024-05-10T09:00:00+08:00");
        post.put("body", "明天上午检查消防设施");
        // The post is seeded before sign-in, so the screen's first load already contains it and no
        // refresh is needed.
        Backend.server().store().list("circleMessages").add(post);
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(app).viewMessages();
        WorkCircleMyMessageActivity screen = host.waitFor(WorkCircleMyMessageActivity.class);
        // The cast assumes the DetailMessageScreen is child 0 of contact_detail_content; any other
        // child there gives a ClassCastException.
        DetailMessageScreen flow = (DetailMessageScreen) ((ViewGroup) screen.findViewById(R.id.contact_detail_content)).getChildAt(0);
        host.until(() -> KitCommonTests.shows(flow, "明天上午检查消防设施"), 10000, "the post");

        // The loop keeps the last loaded message whose id equals the seeded id.
        MessagePO shown = null;
        for (MessagePO message : flow.getMessages()) {
            if (message.getMessageItemPO().getId() == post.getIntValue("id")) {
                shown = message;
            }
        }
        // messageRemoved opens a confirmation popup, and its delete button sends the deletion.
        flow.messageRemoved(shown);
        KitCommonTests.popup().findViewById(R.id.delete_btn).performClick();
        // The backend marks the deletion on the stored JSON object. The test reads the flag from
        // its own post because that is the same instance it added to the store.
        host.until(() -> post.getBooleanValue("deleted"), 10000, "the deletion");
        // Backend acknowledgement is not enough: the screen must also stop showing the post's
        // text.
        host.until(() -> !KitCommonTests.shows(flow, "明天上午检查消防设施"), 10000, "the post to go");
    }

    /** A whole page of older posts in a group the user has not joined is passed over: the next load-more reaches the posts before it. */
    @Test
    public void loadsPastAPageOfPostsFromAGroupNotJoined() {
        // Every seeded post is collected here so the finally block can take them out of the shared
        // store, keeping them from leaking into other tests.
        List<JSONObject> posts = new ArrayList<>();
        // Timeline of the seeded posts: minute 0 is one post in group 31, minutes 1 to 10 are ten
        // posts in group 32, and minutes 11 to 20 are ten more in group 31. The test's own comment
        // calls group 32 the group not joined.
        JSONObject oldest = post(31, 0, "上周例会纪要");
        posts.add(oldest);
        for (int i = 1; i <= 10; i++) {
            posts.add(post(32, i, "财务群通知" + i));
        }
        for (int i = 11; i <= 20; i++) {
            posts.add(post(31, i, "办公室通知" + i));
        }
        try {
            SignIn.as(host, "zhangsan", "zs123456");
            MXAPI.getInstance(app).viewMessages();
            WorkCircleMyMessageActivity screen = host.waitFor(WorkCircleMyMessageActivity.class);
            DetailMessageScreen flow = (DetailMessageScreen) ((ViewGroup) screen.findViewById(R.id.contact_detail_content)).getChildAt(0);
            // The newest post, at minute 20, marks the end of the first load.
            host.until(() -> KitCommonTests.shows(flow, "办公室通知20"), 10000, "the newest posts");
            XListView list = flow.findViewById(R.id.xlist);

            // Two load-mores. In the test's own description, the ten group-32 posts fill one page
            // that is passed over, and the following load-more must still go back far enough to
            // reach the minute-0 post.
            KitCommonTests.loadMore(host, list);
            KitCommonTests.loadMore(host, list);

            // Success means the oldest post's id is among the loaded messages, whether or not it
            // is on screen.
            assertTrue(flow.getMessages().stream().anyMatch(m -> m.getMessageItemPO().getId() == oldest.getIntValue("id")));
        } finally {
            // The cleanup runs even when the assertion fails, so a failure leaves no posts behind.
            Backend.server().store().list("circleMessages").removeAll(posts);
        }
    }

    /**
     * Builds a post, adds it to the store at once and returns it, so every caller must remove it
     * later. The minute sets its time within one shared hour.
     */
    private static JSONObject post(int groupId, int minute, String body) {
        JSONObject post = new JSONObject();
        post.put("id", Integer.parseInt(Backend.server().store().nextId()));
        post.put("thread_id", post.get("id"));
        post.put("group_id", groupId);
        post.put("sender_id", "1001");
        // %02d pads the minute, so 5 gives "09:05:00" and 20 gives "09:20:00". The timestamps
        // therefore sort in time order even as text.
        post.put("created_at", String.format("2024-05-11T09:%02d:00+08:00", minute));
        post.put("body", body);
        Backend.server().store().list("circleMessages").add(post);
        return post;
    }
}
