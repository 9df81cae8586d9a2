/*
 * Resets the first check item of the stored task to unchecked, then signs in and opens the circle.
 * It waits for the item's text, climbs from that text to the view holding the cell_check box, and
 * clicks the box. After the confirmation, it polls the store until the item is checked with 1001
 * as its completer.
 */
package com.welbefen.kit.internal.circle.plugin;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.ui.circle.CircleTab;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class PluginTaskTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** Ticking a task item in the feed, after the confirmation, marks it done on the server. */
    @Test
    public void ticksATaskItemInTheFeed() {
        JSONObject item = store.find("circleMessages", "id", "9204").getJSONObject("module").getJSONArray("check_items").getJSONObject(0);
        // Forcing false first means the final wait can only pass if the app's tick reached the
        // server.
        item.put("checked", false);
        CircleTab.open(host, "zhangsan", "zs123456");
        Screen.waitText(host, "收集各部门数据");
        View cell = Screen.find(host, "收集各部门数据");
        while (cell.findViewById(R.id.cell_check) == null) {
            cell = (View) cell.getParent();
        }
        cell.findViewById(R.id.cell_check).performClick();
        host.step();
        Screen.tap(host, "确定");
        // Both the flag and the completer id must be set, for up to 10000 ms.
        host.until(() -> item.getBooleanValue("checked") && "1001".equals(item.getString("completer_id")), 10000, "the ticked item");
    }
}
