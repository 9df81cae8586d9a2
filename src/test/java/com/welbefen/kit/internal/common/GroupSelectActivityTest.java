/*
 * One Robolectric test of the group picker. It seeds a joined group whose posting is limited to
 * 1001 and opens GroupSelectActivity with a groupId extra. It then checks which rows are offered
 * and taps one, expecting the screen to finish with that GroupPO under the group extra.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.GroupPO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class GroupSelectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** Only the joined groups the user may post in are offered; the tapped one is returned to the composer. */
    @Test
    public void offersThePostableJoinedGroupsAndReturnsTheChosenOne() {
        JSONObject allowed = KitCommonTests.group("可发帖群", true, true, Collections.singletonList("1002"), Arrays.asList("1001", "1002"));
        // Setting limit_post with 1001 as the only allowed poster keeps the group postable for the
        // signed-in user.
        allowed.put("limit_post", true);
        allowed.put("can_post_user_ids", new JSONArray(Collections.singletonList("1001")));
        SignIn.as(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, GroupSelectActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("groupId", 31));
        GroupSelectActivity screen = host.waitFor(GroupSelectActivity.class);
        ListView list = screen.findViewById(R.id.list);

        // Waits for a row that this test does not seed, as the sign that the list has loaded
        // before positions are read.
        KitCommonTests.row(host, list, "办公室群");
        assertTrue(KitCommonTests.position(list, "可发帖群") >= 0);
        assertEquals(-1, KitCommonTests.position(list, "公告群"));

        KitCommonTests.click(host, list, "可发帖群");
        // The result is checked right after the tap, without a wait.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(allowed.getIntValue("id"), ((GroupPO) shadowOf(screen).getResultIntent().getSerializableExtra("group")).getId());
    }
}
