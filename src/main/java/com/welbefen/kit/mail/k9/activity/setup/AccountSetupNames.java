/*
 * Asks for the sender name of the account named by the UUID in the intent, pre-filled with its
 * current name, on a layout built in code. Done trims the name, saves the account to the
 * preferences, opens mail for that account's address through AppLoadingActivity and closes the
 * screen.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.K9Activity;

/**
 * Last setup step when no kit user is logged in to take the name from: asks the name shown as
 * the sender, saves it and opens the account.
 */
public class AccountSetupNames extends K9Activity {
    private static final String EXTRA_ACCOUNT = "account";

    public static void actionSetNames(Context context, Account account) {
        Intent intent = new Intent(context, AccountSetupNames.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Account account = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        // An unknown UUID closes the screen without showing anything.
        if (account == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint(R.string.mx_mail_account_setup_names_user_name_label);
        name.setText(account.getName());
        Button done = new Button(this);
        done.setText(R.string.mx_mail_done_action);
        layout.addView(name);
        layout.addView(done);
        setContentView(layout);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped; a blank entry is saved as an empty
                // name.
                account.setName(name.getText().toString().trim());
                account.save(Preferences.getPreferences(AccountSetupNames.this));
                // The account's address tells app loading which account to open.
                AppLoadingActivity.loadApp(AccountSetupNames.this, null, account.getEmail());
                finish();
            }
        });
    }
}
