/*
 * Runs the group settings screens of the seeded group conversation 5002 against the in-process
 * test backend, and checks each action by reading the backend's stored JSON directly. open() signs
 * in and opens the chat by name, and settings() reaches the settings through the chat's title
 * button. The member and VIP tests instead sign in, cache the person 李四 (id 1002), and enter the
 * chat from the chat tab. The tests that change the group's notice, name, members or VIPs put the
 * altered field back in a finally block, while the mute test clicks the switch a second time to
 * return it to its start.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.ui.chat.ChatTab;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import backend.Store;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

/** The group's settings, opened from the group chat's title button as the chat opens them. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSettingActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();
    /**
     * The tests poll this object for the changes the server makes and write restored values back
     * into it, so it has to be the stored entry itself.
     */
    private final JSONObject group = store.find("chatConversations", "id", "5002");

    private ConversationSettingActivity open() {
        return settings(Chat.open(host, "zhangsan", "zs123456", "财务讨论组"));
    }

    /**
     * Taps the group chat's multi-person detail button in the title bar; the step lets the started
     * settings activity come up before waitFor looks for it.
     */
    private ConversationSettingActivity settings(ConversationActivity chat) {
        chat.findViewById(R.id.right_btn_check_person_multi_detail).performClick();
        host.step();
        return host.waitFor(ConversationSettingActivity.class);
    }

    /** Turning the notification switch off mutes the group for the user at the server. */
    @Test
    public void mutesTheGroup() {
        ConversationSettingActivity settings = open();
        Switch notify = settings.findViewById(R.id.conversatin_notify_check);
        // Reads the starting state first, so the test works whether or not the seed has the group
        // muted. The first click flips the state and the second flips it back, which leaves the
        // store as it was found.
        boolean wasMuted = muted();
        notify.performClick();
        host.until(() -> muted() != wasMuted, 10000, "the notify setting at the server");
        notify.performClick();
        host.until(() -> muted() == wasMuted, 10000, "the notify setting back");
    }

    /** The group's announcement shows in its settings; its creator publishes a new one. */
    @Test
    public void showsAndPublishesTheAnnouncement() {
        // Kept to be put back in finally. The first check compares the screen against this
        // notice's body, so the seed must give the group a notice object.
        JSONObject notice = group.getJSONObject("notice");
        try {
            ConversationSettingActivity settings = open();
            host.until(() -> host.texts().contains(notice.getString("body")), 10000, "the announcement");
            settings.findViewById(R.id.rl_mx_conversation_messagae_setting_announce).performClick();
            host.step();
            ConversationAnnounceActivity announce = host.waitFor(ConversationAnnounceActivity.class);
            // The title button is tapped once before the text is set and again after it. Only the
            // second tap leads to the confirm dialog whose OK publishes the announcement.
            announce.findViewById(R.id.title_right_button).performClick();
            ((EditText) announce.findViewById(R.id.et_mx_conversation_announce_content)).setText("周五下午盘点");
            announce.findViewById(R.id.title_right_button).performClick();
            host.step();
            SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
            host.until(() -> "周五下午盘点".equals(group.getJSONObject("notice").getString("body")), 10000, "the new announcement");
            // Publishing also posts the announcement as a chat message, which is found in
            // chatMessages by its body.
            host.until(() -> store.find("chatMessages", "body", "周五下午盘点") != null, 10000, "its message");
        } finally {
            group.put("notice", notice);
        }
    }

    /** Renaming the group changes its name at the server. */
    @Test
    public void renamesTheGroup() {
        try {
            ConversationSettingActivity settings = open();
            settings.findViewById(R.id.conversatin_name_change_layout).performClick();
            host.step();
            ConversationSettingChangeNameActivity rename = host.waitFor(ConversationSettingChangeNameActivity.class);
            ((EditText) rename.findViewById(R.id.changed_name)).setText("报销小组");
            rename.findViewById(R.id.title_right_button).performClick();
            host.until(() -> "报销小组".equals(group.getString("name")), 10000, "the new name");
            // After the save the settings screen is current again, and it must show the new name,
            // not only the store.
            host.waitFor(ConversationSettingActivity.class);
            host.until(() -> host.texts().contains("报销小组"), 10000, "the new name shown");
        } finally {
            // Restores a literal name rather than a saved value, so it relies on the seed naming
            // the group 财务讨论组, the name open() searches for.
            group.put("name", "财务讨论组");
        }
    }

    /** The group's QR code is fetched from the server and shown without the invite mask. */
    @Test
    public void showsTheGroupQrCode() {
        ConversationSettingActivity settings = open();
        settings.findViewById(R.id.conversatin_qrcode_layout).performClick();
        host.step();
        ConversationSettingQRCodeActivity qr = host.waitFor(ConversationSettingQRCodeActivity.class);
        // The mask is visible until the code loads; the test waits for the mask to hide, which
        // shows the fetch from the server has finished.
        host.until(() -> !qr.findViewById(R.id.conversation_qr_image_mask).isShown(), 10000, "the code loaded");
        assertTrue(qr.findViewById(R.id.conversation_qr_image).isShown());
    }

    /** Leaving the group takes the user out of its members at the server. */
    @Test
    public void leavesTheGroup() {
        // The clone keeps a separate copy of the seeded ids, because the leave request changes the
        // array in the store. The copy is put back in finally.
        JSONArray members = (JSONArray) group.getJSONArray("userIds").clone();
        try {
            ConversationSettingActivity settings = open();
            settings.findViewById(R.id.exit_btn).performClick();
            host.step();
            SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
            // 1001 is the signed-in user. The check on 1002 makes sure leaving takes out only the
            // caller.
            host.until(() -> !group.getJSONArray("userIds").contains("1001"), 10000, "the user out of the group");
            assertTrue(group.getJSONArray("userIds").contains("1002"));
        } finally {
            group.put("userIds", members);
        }
    }

    /**
     * The admin removes a member from the group's member list and invites them back through the
     * contact picker. The list shows the members the kit's person cache knows; the host feeds it
     * through MXAPI.saveCachePerson.
     */
    @Test
    public void removesAndInvitesMembers() {
        JSONArray members = (JSONArray) group.getJSONArray("userIds").clone();
        try {
            ChatTab.signIn(host, "zhangsan", "zs123456");
            // 李四 is cached after sign-in and before the chat is entered, so the member list built
            // later can name 1002.
            MXAPI.getInstance(RuntimeEnvironment.getApplication()).saveCachePerson(RuntimeEnvironment.getApplication(),
                    1002, "李四", "lisi", "", "lisi");
            ConversationSettingActivity settings = settings(Chat.enter(host, ChatTab.show(host), "财务讨论组"));
            settings.findViewById(R.id.conversatin_alluser_layout).performClick();
            host.step();
            ConversationSettingAllUserActivity all = host.waitFor(ConversationSettingAllUserActivity.class);
            ListView list = all.findViewById(R.id.contact_list);
            host.until(() -> row(list, "李四") >= 0, 20000, "the members");
            int position = row(list, "李四");
            // The long-click listener is called directly. The child index is the adapter position
            // minus the first visible position; for example, position 3 with first visible 1 is
            // child 2. The long click brings up the removal confirmation that the next dialog OK
            // accepts.
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
            host.step();
            SignIn.shownDialog().findViewById(R.id.dialog_ok).performClick();
            host.until(() -> !group.getJSONArray("userIds").contains("1002"), 20000, "the member removed at the server");
            host.until(() -> row(list, "李四") < 0, 20000, "the member gone from the list");

            // The permission is granted on Robolectric's shadow of the application before the add
            // button is tapped; the VIP test grants it the same way before its own add button.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            all.findViewById(R.id.right_btn_new_public_account).performClick();
            host.step();
            MXContactsActivity picker = host.waitFor(MXContactsActivity.class);
            // Instead of driving the contact picker's UI, the test sets the result the picker
            // hands back: a ContactsResult under result_for_choice that holds one person with only
            // id 1002 set. Finishing the picker returns this result to the member list screen,
            // which sends the invite.
            ContactsResult result = new ContactsResult();
            WBPersonPO lisi = new WBPersonPO();
            lisi.setId(1002);
            result.setPersonResult(new ArrayList<>(Collections.singletonList(lisi)));
            picker.setResult(Activity.RESULT_OK, new Intent().putExtra("result_for_choice", result));
            picker.finish();
            host.until(() -> group.getJSONArray("userIds").contains("1002"), 20000, "the member invited at the server");
        } finally {
            group.put("userIds", members);
        }
    }

    /** A member picked as a VIP of the group is one at the server. */
    @Test
    public void addsAVip() {
        // Not cloned; the saved reference is put back as it is, and it is null if the seed has no
        // closeFriends. The poll below allows for that null.
        JSONArray vips = group.getJSONArray("closeFriends");
        try {
            ChatTab.signIn(host, "zhangsan", "zs123456");
            MXAPI.getInstance(RuntimeEnvironment.getApplication()).saveCachePerson(RuntimeEnvironment.getApplication(),
                    1002, "李四", "lisi", "", "lisi");
            settings(Chat.enter(host, ChatTab.show(host), "财务讨论组")).findViewById(R.id.conversating_vip_setting_layout).performClick();
            host.step();
            ConversationVipSettingActivity vip = host.waitFor(ConversationVipSettingActivity.class);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            android.view.ViewGroup grid = vip.findViewById(R.id.vip_grid);
            // Clicks the first grid cell whose add button is visible. If no add button is visible,
            // nothing is clicked and no picker opens for the waitFor below.
            for (int i = 0; i < grid.getChildCount(); i++) {
                View add = grid.getChildAt(i).findViewById(R.id.person_add_btn);
                if (add != null && add.isShown()) {
                    add.performClick();
                    break;
                }
            }
            host.step();
            ConversationAtPersonActivity picker = host.waitFor(ConversationAtPersonActivity.class);
            ListView list = picker.findViewById(R.id.contact_list);
            host.until(() -> row(list, "李四") >= 0, 10000, "the members to pick from");
            list.performItemClick(list.getChildAt(row(list, "李四")), row(list, "李四"), 0);
            // The picker finishing marks the pick as done, and only then is the store polled for
            // 1002 among closeFriends.
            host.until(picker::isFinishing, 10000, "the pick");
            host.until(() -> group.getJSONArray("closeFriends") != null && group.getJSONArray("closeFriends").contains("1002"),
                    10000, "the VIP at the server");
        } finally {
            group.put("closeFriends", vips);
        }
    }

    /**
     * Scans only the laid-out children and turns a child index into an adapter position by adding
     * the first visible position. A name that is off screen, or a list not yet filled, gives -1,
     * which is why callers poll this method through host.until.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Chat.find(list.getChildAt(i), name) != null) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    /**
     * A missing muted array counts as not muted, so the first click can be measured even when the
     * seed has no such field.
     */
    private boolean muted() {
        JSONArray muted = group.getJSONArray("muted");
        return muted != null && muted.contains("1001");
    }
}
