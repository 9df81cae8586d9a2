/*
 * Drives the contacts screen under Robolectric as a signed-in user. Each test signs in through the
 * shared AppHost and starts MXContactsActivity in one of two ways: through ConcreteLogin, or as a
 * caller's picker through ContactIntentAdapter. It then walks the screen with Screen's tap and
 * wait helpers. The picker tests press the finish button and read two things from the activity's
 * shadow: the result code, and the ContactsResult serialized under RESULT_FOR_CHOICE.
 * openPickerForTheCaller is the shared way in for those picker tests.
 */
package com.welbefen.kit.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.contact.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class MXContactsActivityTest {
    /**
     * JUnit builds a new test instance per test method, so each test drives its own host.
     */
    private final AppHost host = new AppHost();

    /** The contacts screen lists the option rows and the synced personal contacts; the company row opens the org tree. */
    @Test
    public void browsesPersonalContactsAndTheOrgTree() {
        // Sign-in comes first because host.current() then supplies the signed-in activity that the
        // contacts screen is started from.
        SignIn.as(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().startMXContactsActivity(host.current());
        host.waitFor(MXContactsActivity.class);
        // Waiting for a synced contact's name shows the list has loaded before any navigation taps
        // are made.
        Screen.waitText(host, "李四");

        // These three taps walk down the org tree: the all-contacts row, then the company, then
        // the department. The same person then shows up at department level.
        Screen.tap(host, "全部联系人");
        Screen.tap(host, "示例公司");
        Screen.tap(host, "财务部");
        Screen.waitText(host, "李四");
    }

    /** The server licenses no IM (the stand-in refuses it): the group-chat and VIP rows are not offered. */
    @Test
    public void withoutTheImLicenceNoChatOrVipRows() {
        SignIn.as(host, "zhangsan", "zs123456");
        ConcreteLogin.getInstance().startMXContactsActivity(host.current());
        host.waitFor(MXContactsActivity.class);
        Screen.waitText(host, "公众号");
        // find returns null for a label not on screen. The check runs only after "公众号" is shown,
        // so the option rows exist and a null really means the row is not offered.
        assertNull(Screen.find(host, "群聊"));
        assertNull(Screen.find(host, "星标联系人"));
    }

    /** A caller's multi-choice picker (as ChatManager starts one) returns the ticked people. */
    @Test
    public void picksPeopleForTheCaller() {
        MXContactsActivity picker = openPickerForTheCaller();
        Screen.tap(host, "李四");
        Screen.click(host, R.id.select_finish_btn);

        // The shadow records what the activity passed to setResult, so code and intent can be read
        // once the finish button has ended the picker.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ContactsResult result = (ContactsResult) shadowOf(picker).getResultIntent()
                .getSerializableExtra(MXContactsActivity.RESULT_FOR_CHOICE);
        assertEquals(1, result.getPersonResult().size());
        // 1002 is the id the backend holds for the person who was tapped.
        assertEquals(1002, result.getPersonResult().get(0).getId());
    }

    /** With departments selectable, a ticked department comes back to the caller as a department. */
    @Test
    public void picksADepartmentForTheCaller() {
        MXContactsActivity picker = openPickerForTheCaller();
        Screen.tap(host, "全部联系人");
        Screen.tap(host, "示例公司");
        // clickInRow hits the select icon inside the department's row. Tapping the row itself
        // would open the department, as in the first test, rather than tick it.
        Screen.clickInRow(host, "财务部", R.id.selectIcon);
        Screen.click(host, R.id.select_finish_btn);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ContactsResult result = (ContactsResult) shadowOf(picker).getResultIntent()
                .getSerializableExtra(MXContactsActivity.RESULT_FOR_CHOICE);
        assertEquals(1, result.getDepartmentResult().size());
        // 120 is the dept_id the backend holds for the ticked department.
        assertEquals(120, result.getDepartmentResult().get(0).getDept_id());
    }

    /** Select-all in a department fails offline: the department stays open, so the person tapped in it is the one ticked. */
    @Test
    public void aFailedSelectAllLeavesTheDepartmentOpen() {
        MXContactsActivity picker = openPickerForTheCaller();
        Screen.tap(host, "全部联系人");
        Screen.tap(host, "示例公司");
        Screen.tap(host, "财务部");
        Screen.waitText(host, "李四");
        // The current network info is kept before being set to null, so the select-all request
        // sees no connection; it is put back once that attempt is over.
        ConnectivityManager network = (ConnectivityManager) picker.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Screen.click(host, R.id.select_all_btn);
        // firstLoading going back to GONE marks the select-all attempt as finished. The test waits
        // up to 10000 ms so the next tap does not race the loading.
        host.until(() -> picker.contactView.firstLoading.getVisibility() == View.GONE, 10000, "the failed select-all");
        shadowOf(network).setActiveNetworkInfo(online);

        // Had the failed select-all left the department, this person would not be on screen. The
        // single-person result checked below shows the department stayed open.
        Screen.tap(host, "李四");
        Screen.click(host, R.id.select_finish_btn);
        ContactsResult result = (ContactsResult) shadowOf(picker).getResultIntent()
                .getSerializableExtra(MXContactsActivity.RESULT_FOR_CHOICE);
        assertEquals(1, result.getPersonResult().size());
        assertEquals(1002, result.getPersonResult().get(0).getId());
    }

    /**
     * Signs in, then builds ContactsParams with mode 101 and department selection turned on.
     * Starts the contacts screen for a result with request code 1001 from the signed-in activity,
     * and returns the screen once it is shown.
     */
    private MXContactsActivity openPickerForTheCaller() {
        SignIn.as(host, "zhangsan", "zs123456");
        Activity caller = host.current();
        ContactsParams params = new ContactsParams.Builder().setMode(101).setDeptSelectAble(true).build(caller);
        ContactIntentAdapter.getInstance().startContactActivityForResult(caller, params, 1001);
        return host.waitFor(MXContactsActivity.class);
    }
}
