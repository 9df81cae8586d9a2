/*
 * Tests the contact pop menus by clicking their buttons or rows on a bare activity and reading the
 * intent started next. A number dials through ACTION_DIAL and an SMS row opens an smsto: URI. An
 * e-mail row sends an ACTION_SENDTO mailto: intent. The call-back button follows the
 * dial-wait-call preference and reports the number to the menu's listener.
 */
package com.welbefen.kit.internal.common.view.pop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.KitCommonTests;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailPopMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** A contact's number menu dials through the system dialer, writes an SMS, and offers the call-back only when enabled. */
    @Test
    public void dialsTextsAndOffersTheCallBackWhenEnabled() {
        SignIn.as(host, "zhangsan", "zs123456");
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are the contact's name, an empty string and the mobile number.
        ContactDetailPopMenu menu = new ContactDetailPopMenu(detail, "李四", "", "13800000002");
        menu.getContentView().findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in. It does not place the call.
        assertEquals("tel:13800000002", dial.getDataString());
        menu.getContentView().findViewById(R.id.sms_btn).performClick();
        assertEquals("smsto:13800000002", shadowOf(detail).getNextStartedActivity().getDataString());

        // After each change to the preference, a fresh menu is built and checked, so the asserts
        // never reuse a menu built under the old setting.
        MXPreferenceEngine.getInstance(app).saveDialWaitCallEnable(false);
        assertEquals(View.GONE, new ContactDetailPopMenu(detail, "李四", "", "13800000002").getContentView()
                .findViewById(R.id.wait_call_btn).getVisibility());
        MXPreferenceEngine.getInstance(app).saveDialWaitCallEnable(true);
        // A one-element array lets the anonymous listener pass the number back out to the test.
        String[] dialled = new String[1];
        ContactDetailPopMenu enabled = new ContactDetailPopMenu(detail, "李四", "", "13800000002");
        enabled.setListener(new ContactDetailPopMenu.ContactDetailPopMenuClickListener() {
            @Override
            public void onClickDialBack(String tel) {
                dialled[0] = tel;
            }

            @Override
            public void onAddToMobile(String tel) {
            }
        });
        enabled.getContentView().findViewById(R.id.wait_call_btn).performClick();
        assertEquals("13800000002", dialled[0]);
    }

    /** The list menus: a number row dials, an SMS row writes, an e-mail row writes a mail (the app's own composer handles mailto). */
    @Test
    public void listMenusDialTextAndMail() {
        SignIn.as(host, "zhangsan", "zs123456");
        Activity contacts = Robolectric.buildActivity(Activity.class).setup().get();
        // Each list menu is given one number or address, so its single row is the one clicked.
        new ContactCallPopMenu(contacts, "李四", "", new String[]{"010-60000002"}).getContentView()
                .findViewById(R.id.callnumber).performClick();
        assertEquals("tel:010-60000002", shadowOf(contacts).getNextStartedActivity().getDataString());
        new ContactSMSPopMenu(contacts, new String[]{"13800000002"}).getContentView().findViewById(R.id.callnumber).performClick();
        assertEquals("smsto:13800000002", shadowOf(contacts).getNextStartedActivity().getDataString());
        ContactEmailPopMenu mail = new ContactEmailPopMenu(contacts, Collections.singletonList("lisi@office.test"));
        // The mail row is found by the address text it shows.
        KitCommonTests.find(mail.getContentView(), "lisi@office.test").performClick();
        Intent compose = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals("mailto:lisi@office.test", compose.getDataString());
    }
}
