package com.welbefen.kit.internal.common.view;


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
        post.put("id", Integer.parseInt(Backend.server().store().nextId()));
        post.put("thread_id", post.get("id"));
        post.put("group_id", 31);
        post.put("sender_id", "1001");
        post.put("created_at", "2024-05-10T09:00:00+08:00");
        post.put("body", "明天上午检查消防设施");
        Backend.server().store().list("circleMessages").add(post);
        SignIn.as(host, "zhangsan", "zs123456");
        MXAPI.getInstance(app).viewMessages();
        WorkCircleMyMessageActivity screen = host.waitFor(WorkCircleMyMessageActivity.class);
        DetailMessageScreen flow = (DetailMessageScreen) ((ViewGroup) screen.findViewById(R.id.contact_detail_content)).getChildAt(0);
        host.until(() -> KitCommonTests.shows(flow, "明天上午检查消防设施"), 10000, "the post");

        MessagePO shown = null;
        for (MessagePO message : flow.getMessages()) {
            if (message.getMessageItemPO().getId() == post.getIntValue("id")) {
                shown = message;
            }
        }
        flow.messageRemoved(shown);
        KitCommonTests.popup().findViewById(R.id.delete_btn).performClick();
        host.until(() -> post.getBooleanValue("deleted"), 10000, "the deletion");
        host.until(() -> !KitCommonTests.shows(flow, "明天上午检查消防设施"), 10000, "the post to go");
    }
}
