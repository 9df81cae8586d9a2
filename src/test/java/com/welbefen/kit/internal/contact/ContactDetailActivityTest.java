/*
 * Tests a colleague's contact card against the in-process backend store. Each test seeds or clears
 * the rows it relies on, such as the personal-contact link between user 1001 and contact 1002, VIP
 * marks and licences. It then signs in, walks the UI to the card and polls the store or the local
 * database until the expected change arrives. The helpers keep one order: sign in first, then
 * openCardSignedIn, which waits for the contacts screen's personal-contacts sync before it taps
 * the colleague.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.WaitForCallActivity;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import backend.Store;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * This is the backend's live data, read back by the tests to check what the app's requests
     * changed.
     */
    private final Store store = Backend.server().store();

    /** The "add contact" hub finds a colleague by name; the card adds the person to the personal contacts. */
    @Test
    public void addsAColleagueFoundByNameToThePersonalContacts() {
        // Clears any existing link, so the final checks prove that the card created it.
        personal(false);
        SignIn.as(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().addContacts(host.current());
        host.waitFor(AddPersonalContactActivity.class);
        Screen.tap(host, "按姓名查找");
        host.waitFor(ContactQueryByNameActivity.class);
        Screen.type(host, R.id.searchName, "李四");
        Screen.click(host, R.id.title_right_button);
        Screen.tap(host, "李四");
        host.waitFor(ContactDetailActivity.class);
        Screen.waitText(host, "lisi@office.test");

        Screen.click(host, R.id.confirm_add_delete);
        // Waiting up to 10 s for another activity to become current keeps the server check from
        // running before the add has finished.
        host.until(() -> !(host.current() instanceof ContactDetailActivity), 10000, "the card closed");
        assertTrue(isPersonal());
        // The pair (1001, 1002) must also have been written to the app's local database, not only
        // to the server.
        assertTrue(DBStoreHelper.getInstance(app).checkPersonalConact(1001, 1002));
    }

    /** A personal contact opened from the contacts screen is removed after the confirmation. */
    @Test
    public void removesAPersonalContact() {
        // Seeds the link, so the card opens as a personal contact and offers the remove entry.
        personal(true);
        openCard();
        Screen.tap(host, "移出常用联系人");
        Screen.tap(host, "确定");
        // Both the server row and the local row are polled, because the removal completes after
        // the confirmation tap returns.
        host.until(() -> !isPersonal(), 10000, "the contact removed on the server");
        host.until(() -> !DBStoreHelper.getInstance(app).checkPersonalConact(1001, 1002), 10000, "the local row removed");
    }

    /** Without the mail licence (the stand-in refuses it) an e-mail address goes to the phone's mail app, not the kit's. */
    @Test
    public void mailGoesToThePhonesMailAppWhileMailIsNotLicensed() {
        // Registers an outside handler for the mailto intent in Robolectric's package manager, so
        // the card has an app to send the address to.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "org.example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:lisi@office.test")), mailApp);
        openCard();
        Screen.find(host, "lisi@office.test").performClick();

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:lisi@office.test", sent.getDataString());
        // The component may be unset when the intent is left to the system to resolve, so null is
        // compared instead of dereferenced; in either case it must not name the kit's composer.
        assertNotEquals(MessageCompose.class.getName(), sent.getComponent() == null ? null : sent.getComponent().getClassName());
    }

    /** The mobile number's menu asks the server to call the user back and connect the number. */
    @Test
    public void dialBackAsksTheServerToConnectTheNumber() {
        SignIn.as(host, "zhangsan", "zs123456");
        // Turns the dial-back option on before the card opens, so the number's popup offers the
        // wait-for-call button.
        MXPreferenceEngine.getInstance(app).saveDialWaitCallEnable(true);
        openCardSignedIn();
        Screen.tap(host, "13800000002");
        // The number tap opens a popup window, and its button is reached through Robolectric's
        // record of the latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wait_call_btn).performClick();
        host.waitFor(WaitForCallActivity.class);
        // The request is matched by its callee field in the kitDialBacks collection, and the
        // waiting screen is then expected to close by itself.
        host.until(() -> store.find("kitDialBacks", "callee", "13800000002") != null, 10000, "the dial-back request");
        host.until(() -> !(host.current() instanceof WaitForCallActivity), 10000, "the waiting screen closed");
    }

    /** The mobile number's menu saves the person with the number in the phone's address book. */
    @Test
    public void savesTheMobileNumberToThePhoneBook() {
        PhoneBook.install();
        // Adding to the phone's address book needs the write-contacts permission, so it is granted
        // first.
        shadowOf(app).grantPermissions("android.permission.WRITE_CONTACTS");
        SignIn.as(host, "zhangsan", "zs123456");
        openCardSignedIn();
        Screen.tap(host, "13800000002");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.add_to_mobile_btn).performClick();
        host.step();
        // The name and the number are checked separately, each matched by its own data column in
        // any written row.
        assertTrue(PhoneBook.written.stream().anyMatch(v -> "李四".equals(v.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME))));
        assertTrue(PhoneBook.written.stream().anyMatch(v -> "13800000002".equals(v.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER))));
    }

    /** With the IM licence granted (the test begins behind that check), the card marks a VIP and opens a chat. */
    @Test
    public void withImLicensedTheCardMarksAVipAndOpensAChat() {
        openNonVipPersonalCardWithImLicensed();

        ((Switch) host.current().findViewById(R.id.mx_swith_attention)).setChecked(true);
        host.until(() -> store.find("users", "userId", "1001").getJSONArray("closeFriends").contains("1002"), 10000, "the VIP on the server");
        host.until(() -> DBStoreHelper.getInstance(app).checkVipConact(1001, 1002), 10000, "the local VIP row");

        Screen.tap(host, "发消息");
        host.waitFor(ConversationActivity.class).finish();
        host.step();
    }

    /** A VIP mark that cannot reach the server (no network) turns the switch back, so the next tap asks for the mark again. */
    @Test
    public void aVipMarkThatFailsTurnsTheSwitchBack() {
        openNonVipPersonalCardWithImLicensed();

        Switch attention = host.current().findViewById(R.id.mx_swith_attention);
        // With no active network the mark cannot reach the server, so the switch should turn back
        // and the server array should stay without 1002.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        attention.setChecked(true);
        host.until(() -> !attention.isChecked(), 10000, "the switch turned back");
        assertFalse(store.find("users", "userId", "1001").getJSONArray("closeFriends").contains("1002"));
    }

    /**
     * Signs in and then opens the colleague's card from the contacts screen.
     */
    private void openCard() {
        SignIn.as(host, "zhangsan", "zs123456");
        openCardSignedIn();
    }

    /**
     * Precondition: a user is signed in, and host.current() is an activity that can start the
     * contacts screen.
     */
    private void openCardSignedIn() {
        ConcreteLogin.getInstance().startMXContactsActivity(host.current());
        host.waitFor(MXContactsActivity.class);
        // Waits for the first-load indicator to leave VISIBLE, so the personal contacts have
        // synced before the row is tapped.
        host.until(() -> host.current().findViewById(R.id.firstloading).getVisibility() != View.VISIBLE, 10000, "the personal contacts synced");
        Screen.tap(host, "李四");
        host.waitFor(ContactDetailActivity.class);
        // The e-mail text appearing shows that the card has loaded its details.
        Screen.waitText(host, "lisi@office.test");
    }

    /**
     * Sets up the VIP tests: 1002 is removed from 1001's closeFriends, the personal link is
     * seeded, and the im module is marked licensed before the card opens.
     */
    private void openNonVipPersonalCardWithImLicensed() {
        store.find("users", "userId", "1001").getJSONArray("closeFriends").remove("1002");
        personal(true);
        SignIn.as(host, "zhangsan", "zs123456");
        HashMap<String, Boolean> modules = new HashMap<>();
        modules.put("im", true);
        // The licence map is stored per account id, so it is set after sign-in, once the current
        // user is known.
        MXCacheManager.getInstance().setLicensedModules(modules, MXCacheManager.getInstance().getCurrentUser().getAccount_id());
        openCardSignedIn();
    }

    /**
     * True when any kitPersonalContacts row has userId 1001 and contactId 1002, with both ids
     * compared as strings.
     */
    private boolean isPersonal() {
        return store.list("kitPersonalContacts").stream().anyMatch(o -> "1001".equals(((JSONObject) o).getString("userId"))
                && "1002".equals(((JSONObject) o).getString("contactId")));
    }

    /**
     * Removes every row for the pair first, so repeated calls never leave duplicates; when on is
     * true, exactly one row is then added back.
     */
    private void personal(boolean on) {
        store.list("kitPersonalContacts").removeIf(o -> "1001".equals(((JSONObject) o).getString("userId"))
                && "1002".equals(((JSONObject) o).getString("contactId")));
        if (on) {
            JSONObject contact = new JSONObject();
            contact.put("userId", "1001");
            contact.put("contactId", "1002");
            store.list("kitPersonalContacts").add(contact);
        }
    }
}
