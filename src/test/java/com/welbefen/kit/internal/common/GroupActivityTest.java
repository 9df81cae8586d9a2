/*
 * Robolectric tests of the group list screen. Each test puts groups into the backend's store with
 * KitCommonTests.group, then open() signs in and starts the screen, and the test taps a row's join
 * or quit button. The checks poll the very JSONObject that group() added to the store, so the
 * server's changes to its members or pending arrays show up in the test. In these checks, 1001 is
 * the id expected for the signed-in user.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    private GroupActivity open() {
        SignIn.as(host, "zhangsan", "zs123456");
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        app.startActivity(new Intent(app, GroupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return host.waitFor(GroupActivity.class);
    }

    /**
     * The row is looked up afresh on each call, so a call inside a wait sees the row as the list
     * shows it at that moment.
     */
    private View button(GroupActivity screen, String group) {
        return KitCommonTests.row(host, screen.findViewById(R.id.list), group).findViewById(R.id.join_or_quit);
    }

    /** All groups come from the server; joining one and leaving another change the server's members and the joined tab. */
    @Test
    public void joinsAndLeavesGroups() {
        JSONObject reading = KitCommonTests.group("读书会", true, true, Collections.singletonList("1002"), Collections.singletonList("1002"));
        // Unlike the first group, this one already has 1001 as a member, so its button leaves
        // rather than joins.
        JSONObject sports = KitCommonTests.group("羽毛球群", true, true, Collections.singletonList("1002"), Arrays.asList("1001", "1002"));
        GroupActivity screen = open();

        button(screen, "读书会").performClick();
        host.until(() -> reading.getJSONArray("members").contains("1001"), 10000, "the join");
        button(screen, "羽毛球群").performClick();
        host.until(() -> !sports.getJSONArray("members").contains("1001"), 10000, "the leave");
        // After the leave the list is reloaded, and the same button must offer a join request
        // again.
        host.until(() -> app.getString(R.string.mx_request_in).equals(((android.widget.TextView) button(screen, "羽毛球群")).getText().toString()), 10000, "the reloaded list");

        // Switches to the joined tab by tapping the switcher's child that shows that tab's label.
        KitCommonTests.find(screen.findViewById(R.id.group_list_switcher), app.getString(R.string.mx_group_tab_joined)).performClick();
        host.step();
        ListView list = screen.findViewById(R.id.list);
        assertTrue(KitCommonTests.position(list, "读书会") >= 0);
        assertEquals(-1, KitCommonTests.position(list, "羽毛球群"));
    }

    /** Joining a private group is only a request: the server keeps it pending and the button says so. */
    @Test
    public void joiningAPrivateGroupWaitsForApproval() {
        // open is false here, which makes the group private.
        JSONObject closed = KitCommonTests.group("内部项目组", false, true, Collections.singletonList("1002"), Collections.singletonList("1002"));
        GroupActivity screen = open();

        button(screen, "内部项目组").performClick();
        host.until(() -> closed.getJSONArray("pending").contains("1001"), 10000, "the request");
        host.until(() -> !button(screen, "内部项目组").isEnabled(), 10000, "the pending state");
        assertEquals(app.getString(R.string.mx_pending), ((android.widget.TextView) button(screen, "内部项目组")).getText().toString());
        assertFalse(closed.getJSONArray("members").contains("1001"));
    }
}
