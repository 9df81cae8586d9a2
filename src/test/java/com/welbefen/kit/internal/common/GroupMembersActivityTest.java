/*
 * Robolectric tests of the group member screen. Each test seeds a group with KitCommonTests.group,
 * and its admins list decides whether the signed-in user (1001 in these checks) is an admin or a
 * plain member. The test then opens GroupMembersActivity with the group's id, name and public flag
 * as extras. The tests invite, remove, rename, leave, delete and meet a refused load, checking
 * both the group object in the backend's store and the result the screen sets for its caller.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.WorkcircleSettingChangeNameActivity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class GroupMembersActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** Opens the member screen as the circle's group list does, once the members are shown. */
    private GroupMembersActivity open(JSONObject group) {
        SignIn.as(host, "zhangsan", "zs123456");
        // The extras mirror the seeded JSON, so the screen asks the server for the same group id
        // that the test later inspects.
        app.startActivity(new Intent(app, GroupMembersActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("group_id", group.getIntValue("id")).putExtra("group_name", group.getString("name"))
                .putExtra("is_public", group.getBooleanValue("public")));
        GroupMembersActivity screen = host.waitFor(GroupMembersActivity.class);
        // This wait gets 30000 rather than the 10000 used elsewhere, and it keys on the signed-in
        // user's own entry in the grid.
        host.until(() -> KitCommonTests.shows(screen.findViewById(R.id.people_gridview), "张三"), 30000, "the members");
        return screen;
    }

    /** The admin invites a person through the contact picker, then removes that person again; the server follows. */
    @Test
    public void adminInvitesAndRemovesAMember() {
        JSONObject group = KitCommonTests.group("邀请测试群", true, true, Collections.singletonList("1001"), Collections.singletonList("1001"));
        GroupMembersActivity screen = open(group);
        ViewGroup grid = screen.findViewById(R.id.people_gridview);

        // The grid's last two cells are treated as the add and remove entries. Here the
        // second-to-last cell opens the contact picker; the last cell turns on removal further
        // down.
        grid.getChildAt(grid.getChildCount() - 2).findViewById(R.id.person_avatar).performClick();
        Activity picker = host.waitFor(MXContactsActivity.class);
        WBPersonPO lisi = new WBPersonPO();
        lisi.setId(1002);
        lisi.setName("李四");
        ContactsResult chosen = new ContactsResult();
        chosen.setPersonResult(Collections.singletonList(lisi));
        // The pick is handed back as a RESULT_OK result holding one ContactsResult under
        // result_for_choice; Android delivers it to the member screen once the picker finishes.
        picker.setResult(Activity.RESULT_OK, new Intent().putExtra("result_for_choice", chosen));
        picker.finish();
        host.until(() -> group.getJSONArray("members").contains("1002"), 10000, "the invitation");
        host.until(() -> KitCommonTests.shows(grid, "李四"), 10000, "the new member");
        // There are now two people, 1001 plus the invited 1002, so the label is formatted with 2.
        assertEquals(app.getString(R.string.mx_work_circle_setting_people_label, 2),
                ((TextView) screen.findViewById(R.id.people_gridview_label)).getText().toString());

        // Tapping the last cell turns on removal mode. The delete control is then found in the
        // invited member's cell, through the parent of the text view that shows the name.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.person_avatar).performClick();
        host.step();
        ((View) KitCommonTests.find(grid, "李四").getParent()).findViewById(R.id.person_del).performClick();
        host.until(() -> !group.getJSONArray("members").contains("1002"), 10000, "the removal");
        host.until(() -> !KitCommonTests.shows(grid, "李四"), 10000, "the member to go");
        // The removal must also leave need_reload true in the result intent for the screen that
        // opened this one.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("need_reload", false));
    }

    /** The admin renames the group through the rename screen; the server and the title take the new name. */
    @Test
    public void adminRenamesTheGroup() {
        JSONObject group = KitCommonTests.group("改名前", true, true, Collections.singletonList("1001"), Collections.singletonList("1001"));
        GroupMembersActivity screen = open(group);

        screen.findViewById(R.id.group_name_change_layout).performClick();
        WorkcircleSettingChangeNameActivity rename = host.waitFor(WorkcircleSettingChangeNameActivity.class);
        ((EditText) rename.findViewById(R.id.changed_name)).setText("改名后");
        // The rename screen's right title button submits the text typed into changed_name.
        rename.findViewById(R.id.title_right_button).performClick();
        host.until(() -> "改名后".equals(group.getString("name")), 10000, "the new name on the server");
        // The title is read only after the rename screen has closed and the member screen is
        // current again.
        host.until(() -> host.current() == screen, 10000, "the member screen");
        assertEquals("改名后", ((TextView) screen.findViewById(R.id.title_name)).getText().toString());
    }

    /** A plain member may leave a free-leave group but neither rename nor delete it; leaving returns need_reload. */
    @Test
    public void memberLeavesTheGroup() {
        // Here 1002 is the only admin and 1001 a plain member; free_leave is true, so leaving is
        // allowed.
        JSONObject group = KitCommonTests.group("可退出群", true, true, Collections.singletonList("1002"), Arrays.asList("1001", "1002"));
        GroupMembersActivity screen = open(group);
        // A plain member sees the exit button but neither the delete nor the rename entry.
        host.until(() -> screen.findViewById(R.id.exit_btn_layout).getVisibility() == View.VISIBLE, 5000, "the exit button");
        assertFalse(screen.findViewById(R.id.delete_btn_layout).getVisibility() == View.VISIBLE);
        assertFalse(screen.findViewById(R.id.group_name_change_layout).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.exit_btn).performClick();
        host.until(screen::isFinishing, 10000, "the screen to close");
        assertFalse(group.getJSONArray("members").contains("1001"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Leaving finishes with RESULT_OK and puts the left group's id under group_id.
        assertEquals(group.getIntValue("id"), shadowOf(screen).getResultIntent().getIntExtra("group_id", 0));
    }

    /** The admin deletes the group after confirming; it is gone from the server. */
    @Test
    public void adminDeletesTheGroup() {
        JSONObject group = KitCommonTests.group("待解散群", true, true, Collections.singletonList("1001"), Arrays.asList("1001", "1002"));
        GroupMembersActivity screen = open(group);
        host.until(() -> screen.findViewById(R.id.delete_btn_layout).getVisibility() == View.VISIBLE, 5000, "the delete button");

        screen.findViewById(R.id.delete_btn).performClick();
        // Deleting asks for confirmation first; ok() taps the dialog's OK button.
        KitCommonTests.ok();
        host.until(screen::isFinishing, 10000, "the screen to close");
        // After deletion the store holds no group with this id.
        assertNull(Backend.server().store().find("kitGroups", "id", group.get("id")));
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("need_reload", false));
    }

    /** The members of a private group one has not joined are refused by the server, whose message is shown. */
    @Test
    public void showsTheRefusalForAClosedGroup() {
        // A private group whose only member is 1002, so the signed-in user has not joined it.
        JSONObject group = KitCommonTests.group("保密项目组", false, true, Collections.singletonList("1002"), Collections.singletonList("1002"));
        SignIn.as(host, "zhangsan", "zs123456");
        // The screen is started directly instead of through open(), because no member list appears
        // and open() would wait for one; is_public is left out.
        app.startActivity(new Intent(app, GroupMembersActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("group_id", group.getIntValue("id")).putExtra("group_name", "保密项目组"));
        GroupMembersActivity screen = host.waitFor(GroupMembersActivity.class);
        // The refusal is shown as a toast carrying the server's message.
        host.until(() -> ShadowToast.showedToast("非群成员不能查看"), 10000, "the refusal");
        assertFalse(KitCommonTests.shows(screen.findViewById(R.id.people_gridview), "李四"));
        assertFalse(screen.findViewById(R.id.delete_btn_layout).getVisibility() == View.VISIBLE);
    }
}
