/*
 * Covers replying to a feed post from its comment action, once when the server accepts the reply
 * and once when it refuses it. Both start from post 9201 and type into the reply screen's text
 * field before tapping the title's right button. The refused case marks the post deleted in the
 * shared store only after the reply screen is open, so the feed still shows the post; the finally
 * block clears the flag for later tests.
 */
package com.welbefen.kit.internal.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.ui.circle.CircleTab;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class MessageReplyActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** "Comment" on a post in the feed sends the reply to the post's thread; the feed then shows it. */
    @Test
    public void repliesToAPost() {
        CircleTab.open(host, "zhangsan", "zs123456");
        Screen.clickInRow(host, "欢迎大家使用工作圈", R.id.comment_btn);
        Screen.tap(host, "评论");
        host.waitFor(MessageReplyActivity.class);
        Screen.type(host, R.id.text, "已读，谢谢分享");
        Screen.click(host, R.id.title_right_button);

        // The reply must name 9201 both as the post replied to and as its thread.
        host.until(() -> store.list("circleMessages").stream().anyMatch(m -> "已读，谢谢分享".equals(((JSONObject) m).getString("body"))
                && ((JSONObject) m).getIntValue("replied_to_id") == 9201 && ((JSONObject) m).getIntValue("thread_id") == 9201), 10000, "the reply");
        host.waitFor(MXCircleActivity.class);
        Screen.waitText(host, "已读，谢谢分享");
    }

    /** A reply to a post its author has deleted meanwhile is refused by the server: the reason shows and the reply stays on the screen. */
    @Test
    public void aReplyToADeletedPostIsRefused() {
        JSONObject post = store.find("circleMessages", "id", "9201");
        CircleTab.open(host, "zhangsan", "zs123456");
        Screen.clickInRow(host, "欢迎大家使用工作圈", R.id.comment_btn);
        Screen.tap(host, "评论");
        host.waitFor(MessageReplyActivity.class);
        Screen.type(host, R.id.text, "已读");
        // Set only now, so the feed still listed the post and just the send meets the deleted one.
        post.put("deleted", true);
        try {
            Screen.click(host, R.id.title_right_button);
            host.until(() -> "该消息不存在或已被删除".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000, "the server's reason");
            // A refused send leaves the reply screen open with the typed text and stores nothing.
            assertTrue(host.current() instanceof MessageReplyActivity);
            assertEquals("已读", ((EditText) host.current().findViewById(R.id.text)).getText().toString());
            assertFalse(store.list("circleMessages").stream().anyMatch(m -> "已读".equals(((JSONObject) m).getString("body"))));
        } finally {
            post.remove("deleted");
        }
    }
}
