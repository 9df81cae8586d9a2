package com.welbefen.kit.mail.k9.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;
import com.welbefen.kit.mail.k9.mail.ServerSettings;
import com.welbefen.kit.mail.k9.mail.Transport;

/**
 * The outgoing (SMTP) server of an account: host, port, security, user name and password, shown
 * as the account holds them. Next writes them to the account's transport URI and has
 * AccountSetupCheckSettings check them; once they pass, that screen saves the account and opens it
 * (through AccountSetupNames when no kit user is signed in) and this one closes. A check that does
 * not pass puts the loaded URI back on the account and this screen stays.
 */
public class AccountSetupOutgoing extends K9Activity implements View.OnClickListener {

    private static final String EXTRA_ACCOUNT = "account";

    private Account mAccount;
    /** The transport URI as loaded; a check that does not pass restores the account to it. */
    private String mDefaultTransportUri;
    private EditText mUsernameView;
    private EditText mPasswordView;
    private EditText mServerView;
    private EditText mPortView;
    private Spinner mSecurityTypeView;

    /**
     * Outgoing setup of a new account, after its incoming server. The default flag is not used:
     * the first saved account is the default one.
     */
    public static void actionOutgoingSettings(Activity context, Account account, boolean makeDefault) {
        Intent i = new Intent(context, AccountSetupOutgoing.class);
        i.putExtra(EXTRA_ACCOUNT, account.getUuid());
        context.startActivity(i);
    }

    /**
     * ACTION_EDIT marks a saved account, which a failed check keeps (no deletion, no return to
     * incoming setup).
     */
    public static void actionEditOutgoingSettings(Activity context, Account account) {
        Intent i = new Intent(context, AccountSetupOutgoing.class);
        i.setAction(Intent.ACTION_EDIT);
        i.putExtra(EXTRA_ACCOUNT, account.getUuid());
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_mail_account_setup_outgoing);
        setTitle(R.string.mx_mail_account_setup_outgoing_title);
        initActionBar();
        mUsernameView = (EditText) findViewById(R.id.account_username);
        mPasswordView = (EditText) findViewById(R.id.account_password);
        mServerView = (EditText) findViewById(R.id.account_server);
        mPortView = (EditText) findViewById(R.id.account_port);
        mSecurityTypeView = (Spinner) findViewById(R.id.account_security_type);
        findViewById(R.id.next_btn).setOnClickListener(this);

        mAccount = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        mDefaultTransportUri = mAccount.getTransportUri();
        ServerSettings settings = Transport.decodeTransportUri(mDefaultTransportUri);
        ArrayAdapter<ConnectionSecurity> securityTypesAdapter = ConnectionSecurity.getArrayAdapter(this);
        mSecurityTypeView.setAdapter(securityTypesAdapter);
        mSecurityTypeView.setSelection(securityTypesAdapter.getPosition(settings.connectionSecurity), false);
        mUsernameView.setText(settings.username);
        mPasswordView.setText(settings.password);
        mServerView.setText(settings.host);
        if (settings.port != -1) {
            mPortView.setText(Integer.toString(settings.port));
        }
    }

    /**
     * A port that is not a number is shown as a bad setting and the screen stays.
     */
    protected void onNext() {
        try {
            String host = mServerView.getText().toString();
            int port = Integer.parseInt(mPortView.getText().toString());
            ServerSettings server = new ServerSettings("SMTP", host, port,
                    (ConnectionSecurity) mSecurityTypeView.getSelectedItem(), AuthType.PLAIN,
                    mUsernameView.getText().toString(), mPasswordView.getText().toString(), null);
            mAccount.deleteCertificate(host, port, CheckDirection.OUTGOING);
            mAccount.setTransportUri(Transport.createTransportUri(server));
            AccountSetupCheckSettings.actionCheckSettings(this, mAccount, CheckDirection.OUTGOING,
                    Intent.ACTION_EDIT.equals(getIntent().getAction()));
        } catch (Exception e) {
            Log.e("MXMail", "Failure", e);
            Toast.makeText(getApplication(), getString(R.string.mx_mail_account_setup_bad_uri, e.getMessage()),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            finish();
        } else {
            mAccount.setTransportUri(mDefaultTransportUri);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_btn) {
            onNext();
        }
    }
}
