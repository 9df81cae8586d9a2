package com.welbefen.kit.mail.setting;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.Mail;
import com.welbefen.kit.mail.k9.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppHost;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class MailSettingInfoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** Removing the account from the inbox's settings: it is gone, and its new-mail registration at the kit server is dropped. */
    @Test
    public void aRemovedAccountIsGoneWithItsRegistration() {
        Mail.account(host).findViewById(R.id.btn_mx_mail_message_list_settings).performClick();
        MailSettingActivity settings = host.waitFor(MailSettingActivity.class);
        ((LinearLayout) settings.findViewById(R.id.accounts_container)).getChildAt(0).performClick();
        host.waitFor(MailSettingInfoActivity.class).findViewById(R.id.mail_setting_account_remove).performClick();
        host.step();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        host.until(() -> Preferences.getPreferences(app).getAccounts().length == 0, 10000, "the account removed");
        host.until(() -> Backend.server().store().find("kitExchangeRegistrations", "email", "zhangsan@office.test") == null,
                10000, "the registration dropped");
    }
}
