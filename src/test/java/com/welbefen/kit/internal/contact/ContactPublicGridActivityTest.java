/*
 * Tests the grid of followed public accounts, reached from the contacts screen, and the screens
 * for finding and following accounts. Account 9301 and its subscribers array are read from the
 * backend store once per test instance, and the waits poll that same array for the app's follow
 * and unfollow changes. The @After hook puts user 1001 back among 9301's subscribers, and the
 * follow test removes 1001 from 9302 in finally, so each test starts from the seeded
 * subscriptions.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ContactPublicGridActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();
    /**
     * The account object and its array are held here, so the waits below poll this same array.
     */
    private final JSONObject account = store.find("kitOcuOwners", "id", "9301");
    private final JSONArray subscribers = account.getJSONArray("subscribers");

    @After
    public void subscribedAgain() {
        // Adds the subscription back only when it is missing, so a test that did not unfollow
        // leaves no duplicate.
        if (!subscribers.contains("1001")) {
            subscribers.add("1001");
        }
    }

    /** The public-accounts row lists the accounts I follow; in edit mode (long press) one is unfollowed on the server. */
    @Test
    public void listsMyPublicAccountsAndUnfollowsOne() {
        open();
        View cell = Screen.row(host, "行政服务");
        GridView grid = (GridView) cell.getParent();
        int position = grid.getPositionForView(cell);
        // The long press is sent straight to the grid's listener with the cell's position and id,
        // which puts the grid into edit mode with per-cell delete buttons.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, grid.getItemIdAtPosition(position));
        host.step();
        Screen.clickInRow(host, "行政服务", R.id.del_btn);
        Screen.tap(host, "确定");
        host.until(() -> !subscribers.contains("1001"), 10000, "the account unfollowed on the server");
        host.until(() -> Screen.find(host, "行政服务") == null, 10000, "the cell gone");
    }

    /** Tapping an account I follow opens its chat, which the server starts for me. */
    @Test
    public void opensTheChatOfAnAccount() {
        open();
        Screen.tap(host, "行政服务");
        ConversationActivity chat = host.waitFor(ConversationActivity.class);
        // The conversation id from the chat's intent extra is used to find the server-side
        // conversation, which must link user 1001 with account 9301.
        Conversation conversation = (Conversation) chat.getIntent().getSerializableExtra("conversation_object");
        JSONObject started = store.find("kitOcuConversations", "id", conversation.getConversation_id());
        assertEquals("1001", started.getString("userId"));
        assertEquals("9301", started.getString("ocuOwnerId"));
        Screen.waitText(host, "行政服务");
    }

    /** "+" lists the accounts not followed yet; one opens its profile. */
    @Test
    public void browsesAccountsNotFollowedAndOpensAProfile() {
        open();
        Screen.click(host, R.id.right_btn_new_public_account);
        host.waitFor(ContactQueryByStarActivity.class);
        Screen.tap(host, "IT服务台");
        host.waitFor(ContactDetailPublicActivity.class);
        Screen.waitText(host, "电脑与网络报修");
    }

    /** An account not followed shows 关注 on its profile; a tap follows it on the server. */
    @Test
    public void followsAnAccountFromItsProfile() {
        // Fetched before the test runs, so finally can undo the follow even when the wait fails.
        JSONArray itSubscribers = store.find("kitOcuOwners", "id", "9302").getJSONArray("subscribers");
        try {
            open();
            Screen.click(host, R.id.right_btn_new_public_account);
            host.waitFor(ContactQueryByStarActivity.class);
            Screen.tap(host, "IT服务台");
            host.waitFor(ContactDetailPublicActivity.class);
            Screen.tap(host, "关注");
            host.until(() -> itSubscribers.contains("1001"), 10000, "the account followed on the server");
        } finally {
            itSubscribers.remove("1001");
        }
    }

    /**
     * Signs in and opens the public-accounts grid, then waits until a followed account is listed.
     */
    private void open() {
        SignIn.as(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().startMXContactsActivity(host.current());
        host.waitFor(MXContactsActivity.class);
        Screen.tap(host, "公众号");
        host.waitFor(ContactPublicGridActivity.class);
        Screen.waitText(host, "行政服务");
    }
}
