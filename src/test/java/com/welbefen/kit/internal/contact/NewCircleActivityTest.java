/*
 * Creates a circle group through the UI and checks the result on the server. The test grants the
 * storage permission and opens the circle tab as zhangsan. It shows the circle pop-up menu, clicks
 * its new-circle button, and types the group name. It then confirms twice and ticks 李四 as a
 * member. Afterwards it polls the store's kitGroups for a group with that name and member 1002 and
 * checks that 1001 is an admin. Last, it takes the group out of the shared store.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.circle.CircleTab;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class NewCircleActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    /** The group menu's "new circle" names a group and picks its members; the circle screen creates it with them. */
    @Test
    public void createsACircleGroupWithMembers() {
        // Granted on the shadow application before any circle screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MXCircleActivity circle = CircleTab.open(host, "zhangsan", "zs123456");
        // Shows the circle manager's pop-up menu directly, anchored to the circle list at the top
        // with no offset.
        MXUIEngine.getInstance().getCircleManager().getCirclePopCenter().showAtLocation((View) circle.findViewById(R.id.xlist), Gravity.TOP, 0, 0);
        host.step();
        // The latest pop-up window is the one just shown; clicking its button starts
        // NewCircleActivity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.new_workcircle_btn).performClick();
        host.step();
        host.waitFor(NewCircleActivity.class);
        Screen.type(host, R.id.new_group_name, "读书小组");
        Screen.click(host, R.id.btn_ok);
        Screen.tap(host, "确定");
        host.waitFor(NewCircleChoiceContactsActivity.class);
        Screen.tap(host, "李四");
        Screen.click(host, R.id.select_finish_btn);

        // The first null check stops the second find from calling getJSONArray on a group not yet
        // created.
        host.until(() -> store.find("kitGroups", "name", "读书小组") != null
                && store.find("kitGroups", "name", "读书小组").getJSONArray("members").contains("1002"), 10000, "the group with its member");
        JSONObject group = store.find("kitGroups", "name", "读书小组");
        assertTrue(group.getJSONArray("admins").contains("1001"));
        // Removes the group from the shared store, so a later search by this name does not find
        // it.
        store.list("kitGroups").remove(group);
    }
}
