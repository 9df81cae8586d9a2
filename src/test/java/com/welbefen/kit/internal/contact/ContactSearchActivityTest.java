/*
 * Checks that the contacts screen's search bar opens the search screen, that typing a pinyin
 * spelling finds the colleague in the directory, and that tapping the result opens the contact
 * card, whose e-mail text shows it has loaded.
 */
package com.welbefen.kit.internal.contact;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchActivityTest {
    private final AppHost host = new AppHost();

    /** The contacts screen's search bar searches the directory by pinyin; a found person opens the card. */
    @Test
    public void searchesTheDirectoryAndOpensAFoundPerson() {
        SignIn.as(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().startMXContactsActivity(host.current());
        host.waitFor(MXContactsActivity.class);
        Screen.click(host, R.id.mx_search_layout);
        host.waitFor(ContactSearchActivity.class);
        // The pinyin query must match the colleague who is listed under a Chinese name.
        Screen.type(host, R.id.search_input, "lisi");
        Screen.tap(host, "李四");
        host.waitFor(ContactDetailActivity.class);
        Screen.waitText(host, "lisi@office.test");
    }
}
