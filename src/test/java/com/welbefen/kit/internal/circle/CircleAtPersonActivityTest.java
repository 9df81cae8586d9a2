/*
 * Checks mentioning inside a circle post aimed at a private group: the signed-in user picks the
 * group as audience, types text and picks a member through the "@" screen. The test adds user 1001
 * to the seeded group 33 in the shared store and removes it in finally, so later tests see the
 * group unchanged. Success is a stored circle message for group 33 whose body holds both the typed
 * text and the "@" mention.
 */
package com.welbefen.kit.internal.circle;

import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.ui.circle.CircleTab;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class CircleAtPersonActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** In a private group, "@" picks from the group's members; the post mentions the picked member. */
    @Test
    public void mentionsAMemberOfAPrivateGroup() {
        JSONObject group = store.find("kitGroups", "id", "33");
        // Changes the shared store object in place; the finally block undoes it even when a step
        // fails or times out.
        group.getJSONArray("members").add("1001");
        try {
            // Granted before anything opens, since no permission dialog is answered later in the
            // flow.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            MXCircleActivity circle = CircleTab.open(host, "lisi", "ls123456");
            ConcreteLogin.getInstance().startSendText(circle, "发布消息");
            host.waitFor(NewMessageTextActivity.class);
            Screen.click(host, R.id.send_contact);
            // Picking the group returns to the composer, and from then on the "@" picker lists
            // that group's members.
            Screen.tap(host, "项目组");
            host.waitFor(NewMessageTextActivity.class);
            Screen.type(host, R.id.text, "请看一下方案");
            Screen.click(host, R.id.add_at);
            host.waitFor(CircleAtPersonActivity.class);
            Screen.tap(host, "张三");
            Screen.click(host, R.id.address_select_finish_btn);
            host.waitFor(NewMessageTextActivity.class);
            Screen.click(host, R.id.title_right_button);
            // group_id is compared as an int, although the group was looked up by its id string.
            host.until(() -> store.list("circleMessages").stream().anyMatch(m -> ((JSONObject) m).getIntValue("group_id") == 33
                    && ((JSONObject) m).getString("body").contains("请看一下方案") && ((JSONObject) m).getString("body").contains("@张三")),
                    10000, "the post with the mention");
        } finally {
            group.getJSONArray("members").remove("1001");
        }
    }
}
