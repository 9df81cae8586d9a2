package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;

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
public class ContactVerificationActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    @After
    public void friendsSystemOff() {
        store.object("kitClientSettings").remove("friends_system");
    }

    /** With the friends system on, "add a new friend" finds a stranger by mobile and sends a friend request. */
    @Test
    public void findsANewFriendAndSendsAFriendRequest() {
        store.list("kitPersonalContacts").removeIf(o -> "1001".equals(((JSONObject) o).getString("userId")));
        openFriendSearch();
        Screen.type(host, R.id.search_input, "13800000002");
        Screen.tap(host, "李四");
        host.waitFor(ContactDetailActivity.class);
        Screen.tap(host, "加为好友");
        host.waitFor(ContactVerificationActivity.class);
        Screen.type(host, R.id.mx_add_new_friend_verification_edit, "我是办公室的张三");
        Screen.click(host, R.id.title_right_cancel_button);

        host.until(() -> store.find("kitFriendRequests", "confirmInfo", "我是办公室的张三") != null, 10000, "the friend request");
        host.until(() -> !(host.current() instanceof ContactVerificationActivity), 10000, "the screen closed");
    }

    /** An empty reply that comes after the search box was cleared leaves the search tips, not the no-result view. */
    @Test
    public void dropsAnEmptyReplyForClearedInput() {
        ContactQueryByAnyActivity screen = openFriendSearch();
        EditText input = screen.findViewById(R.id.search_input);
        input.setText("13900000000");
        input.setText("");
        host.until(() -> screen.findViewById(R.id.firstloading).getVisibility() == View.GONE, 10000, "the reply");

        assertEquals(View.VISIBLE, screen.findViewById(R.id.default_tips).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.nodata).getVisibility());
    }

    /** With the friends system on, "add a new friend" from the contacts opens the search by mobile. */
    private ContactQueryByAnyActivity openFriendSearch() {
        store.object("kitClientSettings").put("friends_system", true);
        SignIn.as(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().addContacts(host.current());
        host.waitFor(AddPersonalContactActivity.class);
        Screen.tap(host, "添加新朋友");
        return host.waitFor(ContactQueryByAnyActivity.class);
    }
}
