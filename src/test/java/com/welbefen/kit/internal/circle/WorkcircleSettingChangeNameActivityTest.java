/*
 * Drives the group rename end to end against the test backend. It signs in and opens the circle
 * tab, shows the circle's pop-up menu, and climbs from the group's label to the view holding a
 * member icon. Clicking that icon opens the members screen, whose rename row leads to the rename
 * screen, where a new name is typed and saved. Success is read from the server-side group record,
 * not from the screen. A finally block puts the old name back, so the shared store is left as it
 * was found even when a wait fails.
 */
package com.welbefen.kit.internal.circle;

import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GroupMembersActivity;
import com.welbefen.kit.internal.contact.Screen;
import com.welbefen.kit.ui.circle.CircleTab;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class WorkcircleSettingChangeNameActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** The admin of a group renames it from the group's members screen (opened from the group menu). */
    @Test
    public void renamesAGroup() {
        // The wait near the end polls this same object for the new name, so the test relies on it
        // reflecting what the server stores.
        JSONObject group = store.find("kitGroups", "id", "31");
        try {
            MXCircleActivity circle = CircleTab.open(host, "zhangsan", "zs123456");
            // The menu is shown through the engine's circle manager, anchored at the top of the
            // circle's list view.
            MXUIEngine.getInstance().getCircleManager().getCirclePopCenter().showAtLocation((View) circle.findViewById(R.id.xlist), Gravity.TOP, 0, 0);
            host.step();
            View row = Screen.find(host, "办公室群");
            // Screen.find returns the view showing the group's name; parents are walked up until
            // one contains member_icon, which is the row to click.
            while (row.findViewById(R.id.member_icon) == null) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.member_icon).performClick();
            host.step();
            host.waitFor(GroupMembersActivity.class);
            // The members screen can be current before its rename row is shown, so clicking waits
            // until the row is visible, for up to 10000 ms.
            host.until(() -> host.current().findViewById(R.id.group_name_change_layout).getVisibility() == View.VISIBLE, 10000, "the rename row");
            Screen.click(host, R.id.group_name_change_layout);
            host.waitFor(WorkcircleSettingChangeNameActivity.class);
            Screen.type(host, R.id.changed_name, "办公室交流群");
            Screen.click(host, R.id.title_right_button);
            // The save has to reach the store within 10000 ms; afterwards the app is expected to
            // return to the members screen.
            host.until(() -> "办公室交流群".equals(group.getString("name")), 10000, "the new name on the server");
            host.waitFor(GroupMembersActivity.class);
        } finally {
            group.put("name", "办公室群");
        }
    }
}
