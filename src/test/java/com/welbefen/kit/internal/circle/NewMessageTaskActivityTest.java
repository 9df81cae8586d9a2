/*
 * Tests creating a circle task with one item assigned through the contacts picker. The flow moves
 * from the task form to the item form to the contacts screen and back, waiting for each screen to
 * be on top before typing or clicking. The item form's right title button returns to the task
 * form, and the task form's sends the task. task finds by title the module of any stored circle
 * message, skipping messages without one, and the assertions read the first check item's content
 * and assignee.
 */
package com.welbefen.kit.internal.circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.ui.circle.CircleTab;
import com.welbefen.kit.ui.circle.MXCircleActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class NewMessageTaskActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** "Create a task" posts a task whose item is assigned to a colleague picked from the contacts. */
    @Test
    public void createsATaskWithAnAssignedItem() {
        // Granted before the circle opens, since no permission dialog is answered later in the
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MXCircleActivity circle = CircleTab.open(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().createTask(circle, "创建任务");
        host.waitFor(NewMessageTaskActivity.class);
        Screen.type(host, R.id.task_theme, "准备季度总结材料");
        Screen.click(host, R.id.click_add);
        host.waitFor(NewMessageTaskItemActivity.class);
        Screen.type(host, R.id.single_task_content, "整理财务数据");
        Screen.click(host, R.id.single_task_director);
        host.waitFor(MXContactsActivity.class);
        Screen.tap(host, "李四");
        host.waitFor(NewMessageTaskItemActivity.class);
        Screen.click(host, R.id.title_right_button);
        host.waitFor(NewMessageTaskActivity.class);
        Screen.click(host, R.id.title_right_button);

        host.until(() -> task("准备季度总结材料") != null, 10000, "the task on the server");
        JSONObject item = task("准备季度总结材料").getJSONArray("check_items").getJSONObject(0);
        assertEquals("整理财务数据", item.getString("content"));
        // The assignee is stored as the picked contact's id and compared as a string.
        assertEquals("1002", item.getString("assignee_id"));
    }

    private JSONObject task(String title) {
        for (Object item : store.list("circleMessages")) {
            JSONObject module = ((JSONObject) item).getJSONObject("module");
            if (module != null && title.equals(module.getString("title"))) {
                return module;
            }
        }
        return null;
    }
}
