package com.welbefen.kit.mail.setting;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welbefen.kit.R;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.Mail;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupOutgoing;
import com.welbefen.kit.mail.k9.mail.Transport;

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

    /** The outgoing entry opens the SMTP settings as the account holds them; a changed port that passes the check is saved. */
    @Test
    public void aChangedOutgoingPortIsSaved() {
        GreenMail moved = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        moved.start();
        moved.setUser("zhangsan@office.test", "zhangsan@office.test", "zs123456");
        try {
            MessageList inbox = Mail.account(host);
            inbox.findViewById(R.id.btn_mx_mail_message_list_settings).performClick();
            MailSettingActivity settings = host.waitFor(MailSettingActivity.class);
            ((LinearLayout) settings.findViewById(R.id.accounts_container)).getChildAt(0).performClick();
            host.waitFor(MailSettingInfoActivity.class).findViewById(R.id.mx_mail_account_settings_outgoing).performClick();
            AccountSetupOutgoing outgoing = host.waitFor(AccountSetupOutgoing.class);
            EditText port = outgoing.findViewById(R.id.account_port);
            assertEquals(String.valueOf(Backend.server().mail().smtpPort()), port.getText().toString());
            port.setText(String.valueOf(moved.getSmtp().getPort()));
            outgoing.findViewById(R.id.next_btn).performClick();

            host.until(() -> host.current() == inbox && host.created.lastIndexOf(AppLoadingActivity.class)
                    > host.created.indexOf(AccountSetupOutgoing.class), 15000, "the checked account opened again");
            String saved = Preferences.getPreferences(app).getAccounts()[0].getTransportUri();
            assertEquals(moved.getSmtp().getPort(), Transport.decodeTransportUri(saved).port);
        } finally {
            moved.stop();
        }
    }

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
