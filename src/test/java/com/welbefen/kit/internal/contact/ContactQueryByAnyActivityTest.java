package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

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
public class ContactQueryByAnyActivityTest {
    private final AppHost host = new AppHost();
    private final Store store = Backend.server().store();

    @After
    public void friendsSystemOff() {
        store.object("kitClientSettings").remove("friends_system");
    }

    /** An empty reply that comes after the search box was cleared leaves the search tips, not the no-result view. */
    @Test
    public void dropsAnEmptyReplyForClearedInput() {
        store.object("kitClientSettings").put("friends_system", true);
        SignIn.as(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().addContacts(host.current());
        host.waitFor(AddPersonalContactActivity.class);
        Screen.tap(host, "添加新朋友");
        ContactQueryByAnyActivity screen = host.waitFor(ContactQueryByAnyActivity.class);
        EditText input = screen.findViewById(R.id.search_input);
        input.setText("13900000000");
        input.setText("");
        host.until(() -> screen.findViewById(R.id.firstloading).getVisibility() == View.GONE, 10000, "the reply");

        assertEquals(View.VISIBLE, screen.findViewById(R.id.default_tips).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.nodata).getVisibility());
    }
}
