/*
 * Tests the phone-contact picker from start to finish. PhoneBook stands in for the contacts
 * provider, the user signs in, and selectAddressContacts opens the picker with a title. The test
 * ticks one name, confirms, and checks the list that reached the callback's onResult.
 */
package com.welbefen.kit.internal.contact;

import static org.junit.Assert.assertEquals;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.AddressContact;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AddressContactsCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class LocalContactListActivityTest {
    private final AppHost host = new AppHost();

    /** A caller's pick from the phone book (MXAPI.selectAddressContacts) gets the ticked person with the number. */
    @Test
    public void picksAPersonFromThePhoneBook() {
        // Registered before the picker opens, so its contact queries reach the fake provider.
        PhoneBook.install();
        SignIn.as(host, "zhangsan", "zs123456");
        List<AddressContact> picked = new ArrayList<>();
        MXAPI.getInstance(host.current()).selectAddressContacts(host.current(), "选择手机联系人", new AddressContactsCallback() {
            @Override
            public void onResult(List<AddressContact> result) {
                picked.addAll(result);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(MXError error) {
            }

            @Override
            public void onLoading() {
            }
        });
        host.waitFor(LocalContactListActivity.class);
        // Waiting for the second person shows the list has loaded; PhoneBook gives that person no
        // number.
        Screen.waitText(host, "赵六");
        Screen.tap(host, "王五");
        // The confirm button in the title bar hands the ticked contacts back to the callback.
        Screen.click(host, R.id.title_right_button);

        host.until(() -> !picked.isEmpty(), 10000, "the picked contact");
        assertEquals(1, picked.size());
        assertEquals("王五", picked.get(0).getName());
        // PhoneBook answers "138 0000 1111" with spaces, so this checks that the picker hands back
        // the digits without them.
        assertEquals("13800001111", picked.get(0).getPhoneNumber());
    }
}
