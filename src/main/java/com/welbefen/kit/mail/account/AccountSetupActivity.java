/*
 * Edits an account's incoming (IMAP or POP3) and outgoing SMTP server settings on one screen, then
 * tests them against the live servers. onCreate loads the account by UUID and initServerData
 * decodes its store and transport URIs into the fields. The SMTP Next button writes a new store
 * URI and starts a background check: incoming first, then outgoing once the transport URI is
 * rebuilt from the SMTP fields. On success the edit flow saves and closes, while a new account
 * moves on to outgoing setup. On failure the last working URIs are restored, or a certificate or
 * error dialog is shown.
 */
package com.welbefen.kit.mail.account;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupOutgoing;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.fragment.ConfirmationDialogFragment;
import com.welbefen.kit.mail.k9.helper.Utility;
import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.AuthenticationFailedException;
import com.welbefen.kit.mail.k9.mail.CertificateValidationException;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;
import com.welbefen.kit.mail.k9.mail.ServerSettings;
import com.welbefen.kit.mail.k9.mail.Store;
import com.welbefen.kit.mail.k9.mail.Transport;
import com.welbefen.kit.mail.k9.mail.filter.Hex;
import com.welbefen.kit.mail.k9.service.MailService;
import com.welbefen.kit.mail.util.PreferenceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles clicks on both Next buttons itself and receives the button callbacks of the confirmation
 * dialogs it shows through showDialogFragment.
 */
public class AccountSetupActivity extends K9Activity implements
        View.OnClickListener, ConfirmationDialogFragment.ConfirmationDialogFragmentListener {

    /**
     * Intent extra carrying the account UUID; onSaveInstanceState also stores the UUID under this
     * key so onCreate can reload the same account.
     */
    private static final String EXTRA_ACCOUNT = "account";
    /**
     * Passed through unchanged to AccountSetupOutgoing when a new account moves on to outgoing
     * setup.
     */
    private static final String EXTRA_MAKE_DEFAULT = "makeDefault";

    /**
     * Bundle keys for the spinner positions; initServerData reads them back instead of deriving
     * positions from the URIs, so a restored screen keeps the user's choice.
     */
    private static final String STATE_SECURITY_TYPE_POSITION = "stateSecurityTypePosition";
    private static final String STATE_SMTP_SECURITY_TYPE_POSITION = "stateSmtpSecurityTypePosition";
    private static final String STATE_AUTH_TYPE_POSITION = "authTypePosition";

    /**
     * Account being edited; the URI setters below change it in place, and it is saved only in the
     * edit flow after a successful check.
     */
    private Account mAccount;

    private boolean mMakeDefault;
    private EditText mPasswordView;
    private EditText mUsernameView;

    /**
     * Either "IMAP" or "POP3": set by the protocol buttons, then overwritten by initServerData
     * with the decoded store type, and read by onNext to build the store URI.
     */
    private String mStoreType;
    private Button mail_protocol_imap;
    private Button mail_protocol_pop3;
    /**
     * Last accepted incoming spinner position; the selection listener ignores callbacks for this
     * same position, so restoring the spinner does not reset the port field.
     */
    private int mCurrentSecurityTypeViewPosition;
    private Spinner mSecurityTypeView;
    private ArrayAdapter<AuthType> mAuthTypeAdapter;

    private EditText mServerView;
    private EditText mPortView;
    private EditText mSmtpUsernameView;
    private EditText mSmtpPasswordView;

    private EditText mSmtpPortView;
    private EditText mSmtpServerView;
    private Spinner mSmtpSecurityTypeView;
    /**
     * SMTP counterparts of the incoming position, plus the last port text that validateSmtpFields
     * recorded as its baseline.
     */
    private int mSmtpCurrentSecurityTypeViewPosition;
    private String mSmtpCurrentPortViewSetting;

    private Button mNextButton;
    private Button mSmtpNextButton;
    private ImageButton mBtnBack;
    private TextView mTvTitle;

    /**
     * Store and transport URIs as they were when initServerData last finished; a failed check
     * writes them back onto the account.
     */
    private String defaultCorrectIncomingUri;
    private String defaultCorrectOutgoingUri;

    /**
     * The plain and SSL default port pairs are copied into mDefaultPort and mDefaultSslPort, and
     * getDefaultPort picks one of them based on the selected security.
     */
    private static final String SMTP_PORT = "587";

    private static final String SMTP_SSL_PORT = "465";

    /**
     * Set to true before each check starts; the certificate dialog's negative button reopens
     * incoming setup only while it is still false.
     */
    private boolean keepAccount;

    private static final String IMAP_PORT = "143";
    private static final String IMAP_SSL_PORT = "993";

    private static final String POP3_PORT = "110";

    private static final String POP3_SSL_PORT = "995";

    /**
     * The activity is built on the main thread, so this handler posts to the UI thread;
     * worker-thread code uses it to show dialogs.
     */
    private Handler mHandler = new Handler();

    /**
     * Start empty and are filled by initServerData or a protocol button; until then getDefaultPort
     * returns "".
     */
    private String mDefaultPort = "";
    private String mDefaultSslPort = "";

    private ActionBar mActionBar;
    private ConnectionSecurity[] mConnectionSecurityChoices = ConnectionSecurity.values();
    /**
     * Server text remembered for each protocol, so switching protocols swaps the host field
     * instead of losing what was typed.
     */
    private String mPop3ServerValue = "";
    private String mImapServerValue = "";
    /**
     * Progress dialog shown by onSmtpNext; the success, error and certificate paths each dismiss
     * it when it is non-null.
     */
    private ProgressDialog waitingDialog;

    /**
     * Opens the screen without an action, which selects the new-account branch in
     * checkServerSettingsDone and onActivityResult.
     */
    public static void actionIncomingSettings(Activity context, Account account,
            boolean makeDefault) {
        Intent i = new Intent(context, AccountSetupActivity.class);
        i.putExtra(EXTRA_ACCOUNT, account.getUuid());
        i.putExtra(EXTRA_MAKE_DEFAULT, makeDefault);
        context.startActivity(i);
    }

    public static void actionEditIncomingSettings(Activity context, Account account) {
        context.startActivity(intentActionEditIncomingSettings(context, account));
    }

    /**
     * ACTION_EDIT marks the edit flow: after a successful check the account is saved and the
     * screen closes instead of moving on to outgoing setup.
     */
    public static Intent intentActionEditIncomingSettings(Context context, Account account) {
        Intent intent = new Intent(context, AccountSetupActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        return intent;
    }

    /**
     * URI.toString on a URI parsed from a string returns that same string, so both URIs are stored
     * unchanged; the parse only sends a malformed URI to failure(). The current host text is kept
     * as the POP3 value and the IMAP value is shown.
     */
    private void onImap() {
        try {
            mStoreType = "IMAP";
            URI oldStoreUri = new URI(mAccount.getStoreUri());
            mAccount.setStoreUri(oldStoreUri.toString());
            URI oldTransportUri = new URI(mAccount.getTransportUri());
            mAccount.setTransportUri(oldTransportUri.toString());
            mPop3ServerValue = mServerView.getText().toString();
            mServerView.setText(mImapServerValue);
            mServerView.setSelection(mImapServerValue.length());
        } catch (Exception e) {
            failure(e);
        }
    }

    private void onPop() {

        try {
            mStoreType = "POP3";
            URI oldStoreUri = new URI(mAccount.getStoreUri());
            URI newUri = new URI("pop3+ssl+",
                    oldStoreUri.getUserInfo(), oldStoreUri.getHost(), oldStoreUri.getPort(), null,
                    null, null);
            mAccount.setStoreUri(newUri.toString());

            URI oldTransportUri = new URI(mAccount.getTransportUri());
            URI newTransportUri = new URI("smtp+tls+",
                    oldTransportUri.getUserInfo(), oldTransportUri.getHost(),
                    oldTransportUri.getPort(), null,
                    null, null);
            mAccount.setTransportUri(newTransportUri.toString());

            mImapServerValue = mServerView.getText().toString();
            mServerView.setText(mPop3ServerValue);
            mServerView.setSelection(mPop3ServerValue.length());
        } catch (Exception e) {
            failure(e);
        }
    }

    /**
     * Order matters here: views and listeners come first, then the account is loaded, then a
     * protocol is chosen, and initServerData fills the fields last so its values win over the ones
     * onPop or onImap put in the host field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_account_setup);
        resetHeaderLayout();
        mUsernameView = (EditText) findViewById(R.id.account_username);
        mPasswordView = (EditText) findViewById(R.id.account_password);

        mServerView = (EditText) findViewById(R.id.account_server);
        mPortView = (EditText) findViewById(R.id.account_port);
        mSecurityTypeView = (Spinner) findViewById(R.id.account_security_type);
        mNextButton = (Button) findViewById(R.id.next_btn);
        mNextButton.setOnClickListener(this);

        mSmtpUsernameView = (EditText) findViewById(R.id.smtp_account_username);
        mSmtpPasswordView = (EditText) findViewById(R.id.smtp_account_password);
        mSmtpServerView = (EditText) findViewById(R.id.smtp_account_server);
        mSmtpPortView = (EditText) findViewById(R.id.smtp_account_port);
        mSmtpSecurityTypeView = (Spinner) findViewById(R.id.smtp_account_security_type);
        mSmtpNextButton = (Button) findViewById(R.id.smtp_next_btn);
        mSmtpNextButton.setOnClickListener(this);
        // initServerData selects this spinner by the enum ordinal, so it relies on the adapter
        // listing ConnectionSecurity values in enum order.
        mSmtpSecurityTypeView.setAdapter(ConnectionSecurity.getArrayAdapter(this));
        // Both port fields accept only digits, but they can still be empty or exceed int range,
        // which makes Integer.parseInt throw later.
        mSmtpPortView.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        // Used only so that updateAuthPlainTextFromSecurityType can switch the PLAIN entry's label
        // between insecure and normal wording.
        mAuthTypeAdapter = AuthType.getArrayAdapter(this);

        mail_protocol_imap = (Button) findViewById(R.id.mail_protocol_imap);
        mail_protocol_pop3 = (Button) findViewById(R.id.mail_protocol_pop3);
        // Switching protocol rewrites the URIs, swaps the host text and sets the plain and SSL
        // port defaults. It applies the same delete-policy value that initServerData uses for the
        // type (2 for IMAP, 0 for POP3). It then refills the port field for the current security
        // choice.
        mail_protocol_imap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onImap();
                mail_protocol_imap.setSelected(true);
                mail_protocol_pop3.setSelected(false);
                mDefaultPort = IMAP_PORT;
                mDefaultSslPort = IMAP_SSL_PORT;
                mAccount.setDeletePolicy(2);

                updatePortFromSecurityType();
            }
        });

        mail_protocol_pop3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPop();
                mail_protocol_imap.setSelected(false);
                mail_protocol_pop3.setSelected(true);
                mDefaultPort = POP3_PORT;
                mDefaultSslPort = POP3_SSL_PORT;
                mAccount.setDeletePolicy(0);
                updatePortFromSecurityType();

            }
        });

        mPortView.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
        mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
        mMakeDefault = getIntent().getBooleanExtra(EXTRA_MAKE_DEFAULT, false);

        // Chooses POP3 when the store URI contains "pop" anywhere; an empty or missing URI, or any
        // other URI, selects IMAP.
        if (!TextUtils.isEmpty(mAccount.getStoreUri()) && mAccount.getStoreUri().contains("pop")) {
            mail_protocol_imap.setSelected(false);
            mail_protocol_pop3.setSelected(true);
            onPop();
        } else {
            mail_protocol_imap.setSelected(true);
            mail_protocol_pop3.setSelected(false);
            onImap();
        }

        // After a restore, the UUID saved in onSaveInstanceState takes precedence over the one in
        // the intent.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(EXTRA_ACCOUNT))
        {
            String uuid = savedInstanceState.getString(EXTRA_ACCOUNT);
            mAccount = Preferences.getPreferences(this).getAccount(uuid);
        }

        initServerData(savedInstanceState);
        initializeActionBar();
    }

    /**
     * Any exception, including an unknown store type, goes to failure() and stops the rest of the
     * method: the transport fields stay unfilled and the URI snapshots keep their old values.
     */
    private void initServerData(Bundle savedInstanceState) {
        try {
            ServerSettings settings = Store.decodeStoreUri(mAccount.getStoreUri());
            if (settings.username != null) {
                mUsernameView.setText(settings.username);
            }

            if (settings.password != null) {
                mPasswordView.setText(settings.password);
            }

            // The decoded type takes precedence over the value onPop or onImap set earlier in
            // onCreate.
            mStoreType = settings.type;

            if ("POP3".equals(settings.type)) {
                mDefaultPort = POP3_PORT;
                mDefaultSslPort = POP3_SSL_PORT;
                mAccount.setDeletePolicy(0);
            } else if ("IMAP".equals(settings.type)) {
                mDefaultPort = IMAP_PORT;
                mDefaultSslPort = IMAP_SSL_PORT;
                mAccount.setDeletePolicy(2);
            } else {
                throw new Exception("Unknown account type: " + mAccount.getStoreUri());
            }

            // Select currently configured security type
            ArrayAdapter<ConnectionSecurity> securityTypesAdapter = ConnectionSecurity
                    .getArrayAdapter(this, mConnectionSecurityChoices);
            mSecurityTypeView.setAdapter(securityTypesAdapter);
            // A saved position takes precedence over the one derived from the URI's security, so a
            // restored screen keeps the user's choice.
            if (savedInstanceState == null) { // do not overwrite restored values
                mCurrentSecurityTypeViewPosition = securityTypesAdapter.getPosition(settings
                        .connectionSecurity);
            } else {
                mCurrentSecurityTypeViewPosition = savedInstanceState
                        .getInt(STATE_SECURITY_TYPE_POSITION);
            }
            // Passing false avoids animation; no listener is attached yet because
            // initializeViewListeners runs in onPostCreate.
            mSecurityTypeView.setSelection(mCurrentSecurityTypeViewPosition, false);
            updateAuthPlainTextFromSecurityType(settings.connectionSecurity);

            // Both remembered values get the same host, so switching protocol afterwards keeps
            // showing this host.
            if (settings.host != null) {
                mServerView.setText(settings.host);
                mImapServerValue = settings.host;
                mPop3ServerValue = settings.host;
            }

            // A port of -1 means the URI carried none. The field is then filled from the security
            // type; for example, IMAP with SSL_TLS_REQUIRED gives "993".
            if (settings.port != -1) {
                mPortView.setText(Integer.toString(settings.port));
            } else {
                updatePortFromSecurityType();
            }
            ServerSettings transportSettings;

            transportSettings = Transport.decodeTransportUri(mAccount.getTransportUri());

            if (savedInstanceState == null) {
                // The position is the enum ordinal, unless a saved position exists.
                mSmtpCurrentSecurityTypeViewPosition = transportSettings.connectionSecurity
                        .ordinal();
            } else {
                mSmtpCurrentSecurityTypeViewPosition = savedInstanceState
                        .getInt(STATE_SMTP_SECURITY_TYPE_POSITION);
            }
            mSmtpSecurityTypeView.setSelection(mSmtpCurrentSecurityTypeViewPosition, false);

            // An empty SMTP username is skipped, just like a null one, so the field keeps its
            // current text.
            if (transportSettings.username != null && !transportSettings.username.isEmpty()) {
                mSmtpUsernameView.setText(transportSettings.username);
            }

            if (transportSettings.password != null) {
                mSmtpPasswordView.setText(transportSettings.password);
            }

            if (transportSettings.host != null) {
                mSmtpServerView.setText(transportSettings.host);
            }

            if (transportSettings.port != -1) {
                mSmtpPortView.setText(Integer.toString(transportSettings.port));
            } else {
                updateSmtpPortFromSecurityType();
            }
            // Records the port shown now as the baseline that validateSmtpFields compares against
            // and restores from.
            mSmtpCurrentPortViewSetting = mSmtpPortView.getText().toString();
            // Snapshot taken only after every field has loaded. The Throwable handler in
            // checkIncoimgAndOutgoing writes these URIs back and reruns this method with a null
            // bundle, so the fields show them again.
            defaultCorrectIncomingUri = mAccount.getStoreUri();
            defaultCorrectOutgoingUri = mAccount.getTransportUri();
        } catch (Exception e) {
            failure(e);
        }
    }

    /**
     * The header's back button only finishes the activity; unlike system back and the home item,
     * it does not call resetAccountData.
     */
    private void resetHeaderLayout() {
        mBtnBack = (ImageButton) findViewById(R.id.btn_mx_mail_message_setup);
        mTvTitle = (TextView) findViewById(R.id.tv_mx_message_setup);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String serverLabel = getString(R.string.mx_mail_account_settings_server_label);
        mTvTitle.setText(serverLabel);
    }

    /**
     * Initialize listeners for the incoming and outgoing settings views
     */
    private void initializeViewListeners() {
        // Reacts only when the position differs from the stored one, so the spinner's first
        // selection callback does not overwrite a port loaded from the URI.
        // updatePortFromSecurityType detaches the text watcher while it writes, so validation is
        // called here explicitly afterwards.
        mSecurityTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mCurrentSecurityTypeViewPosition != position) {
                    updatePortFromSecurityType();
                    validateFields();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Any edit to the username, password, server or port reruns validateFields.
        mUsernameView.addTextChangedListener(validationTextWatcher);
        mPasswordView.addTextChangedListener(validationTextWatcher);
        mServerView.addTextChangedListener(validationTextWatcher);
        mPortView.addTextChangedListener(validationTextWatcher);

        // Same pattern as the incoming spinner: a real change refills the SMTP port and then
        // revalidates, because the port write itself bypasses the watcher.
        mSmtpSecurityTypeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mSmtpCurrentSecurityTypeViewPosition != position) {
                    updateSmtpPortFromSecurityType();
                    validateSmtpFields();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSmtpUsernameView.addTextChangedListener(validationSmtpTextWatcher);
        mSmtpPasswordView.addTextChangedListener(validationSmtpTextWatcher);
        mSmtpServerView.addTextChangedListener(validationSmtpTextWatcher);
        mSmtpPortView.addTextChangedListener(validationSmtpTextWatcher);
    }

    /**
     * Shows the blocking progress dialog before the check starts; it stays up until the outgoing
     * check succeeds or an error or certificate dialog dismisses it.
     */
    protected void onSmtpNext() {
        showWaittingDialog();
        onNext();
    }

    /**
     * Runs a single check on a new background thread. INCOMING checks the store settings, then
     * lists folders and synchronizes the inbox before counting as success. OUTGOING opens and
     * closes a transport. On success, checkServerSettingsDone runs on this same worker thread. For
     * INCOMING it chains straight into the OUTGOING check, so outgoing is tested only after
     * incoming passes.
     */
    private void checkIncoimgAndOutgoing(final CheckDirection direction) {
        new Thread() {

            @Override
            public void run() {
                // Stays empty; it is the dialog argument when the exception has no message of its
                // own.
                String errorString = "";
                Log.i("MXMail",
                        "[AccountSetupCheckSettings][onCreate][run]mDirection");
                // need to set the thread priority
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    MessagingController.getInstance(getApplication())
                            .clearCertificateErrorNotifications(AccountSetupActivity.this,
                                    mAccount, direction);
                    if (direction == CheckDirection.INCOMING) {
                        Store store = mAccount.getRemoteStore();
                        store.checkSettings();
                        MXMail.setBackgroundOps(MXMail.BACKGROUND_OPS.ALWAYS);
                        MessagingController.getInstance(getApplication())
                                .listFoldersSynchronous(mAccount, true, null);
                        MessagingController.getInstance(getApplication())
                                .synchronizeMailbox(mAccount, mAccount.getInboxFolderName(), null, null);
                    }

                    if (direction == CheckDirection.OUTGOING) {
                        Log.i("MXMail",
                                "[AccountSetupCheckSettings][onCreate][run]mDirection is OUTGOING");
                        Transport transport = Transport.getInstance(mAccount);
                        // Closing before opening makes the test open a new connection instead of
                        // reusing one that is already open.
                        transport.close();
                        transport.open();
                        transport.close();
                    }
                    Log.i("MXMail",
                            "[AccountSetupCheckSettings][onCreate][run]setResult");
                    checkServerSettingsDone(direction);
                } catch (AuthenticationFailedException afe) {
                    Log.e("MXMail", "Error while testing settings", afe);
                    MXLog.log("mxmail", "[AcccountSetupActivity]AuthenticationFailedException" + afe);
                    MXMail.authFailed(AccountSetupActivity.this,
                            afe.getMessage(), mAccount.getDescription());
                    showOAuthErrorDialog(R.string.mx_mail_account_setup_failed_dlg_auth_message_fmt,
                            errorString);
                } catch (CertificateValidationException cve) {
                    handleCertificateValidationException(cve, direction);
                } catch (final Throwable t) {
                    Log.e("MXMail", "Error while testing settings", t);
                    showErrorDialog(
                            R.string.mx_mail_account_setup_failed_dlg_server_message_fmt,
                            t.getMessage() == null ? errorString : t.getMessage());
                    mAccount.setStoreUri(defaultCorrectIncomingUri);
                    mAccount.setTransportUri(defaultCorrectOutgoingUri);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initServerData(null);
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * After a successful incoming check, builds the SMTP URI from the SMTP fields with PLAIN auth,
     * calls deleteCertificate for that host and port, and starts the outgoing check. After a
     * successful outgoing check, it dismisses the progress dialog and finishes through the
     * no-argument overload.
     */
    private void checkServerSettingsDone(final CheckDirection direction) {
        String username = "";
        String password = "";
        if (direction == CheckDirection.INCOMING) {
            ConnectionSecurity securityType = (ConnectionSecurity) mSmtpSecurityTypeView
                    .getSelectedItem();
            username = mSmtpUsernameView.getText().toString();
            password = mSmtpPasswordView.getText().toString();
            String host = mSmtpServerView.getText().toString();
            // Runs inside the worker's try block, so an empty or out-of-range port ends in the
            // generic error dialog rather than crashing the thread.
            int port = Integer.parseInt(mSmtpPortView.getText().toString());
            String uri = Transport.createTransportUri(new ServerSettings("SMTP", host, port,
                    securityType, AuthType.PLAIN, username, password, null));
            mAccount.deleteCertificate(host, port, CheckDirection.OUTGOING);
            mAccount.setTransportUri(uri);
            keepAccount = true;
            checkIncoimgAndOutgoing(CheckDirection.OUTGOING);
        } else if (direction == CheckDirection.OUTGOING) {
            // The dialog is dismissed only while the activity is not finishing.
            if (!isFinishing()) {
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
            }
            checkServerSettingsDone();
        }
    }

    /**
     * A certificate chain is needed for the accept dialog; without one, a plain server error is
     * shown, with "" when the exception has no message.
     */
    private void handleCertificateValidationException(CertificateValidationException cve,
            CheckDirection direction) {

        Log.e("MXMail", "Error while testing settings", cve);

        if (cve.getCertChain() != null) {
            acceptKeyDialog(
                    R.string.mx_mail_account_setup_failed_dlg_certificate_message_fmt, cve,
                    direction);
        } else {
            showErrorDialog(
                    R.string.mx_mail_account_setup_failed_dlg_server_message_fmt,
                    cve.getMessage() == null ? "" : cve.getMessage());
        }
    }

    /**
     * Posted to the UI thread. The message comes from the deepest of up to two cause levels: with
     * ex, then cause, then cause, the innermost message is used. The dialog then lists each
     * certificate's subject, matching alternative names, issuer and SHA-1 fingerprint.
     */
    private void acceptKeyDialog(final int msgResId, final CertificateValidationException ex,
            final CheckDirection direction) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                String exMessage = "Unknown Error";

                if (ex != null) {
                    if (ex.getCause() != null) {
                        if (ex.getCause().getCause() != null) {
                            exMessage = ex.getCause().getCause().getMessage();
                        } else {
                            exMessage = ex.getCause().getMessage();
                        }
                    } else {
                        exMessage = ex.getMessage();
                    }
                }
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
                final StringBuilder chainInfo = new StringBuilder(100);
                // If SHA-1 is unavailable, sha1 stays null and the fingerprint lines are left out
                // rather than failing the dialog.
                MessageDigest sha1 = null;
                try {
                    sha1 = MessageDigest.getInstance("SHA-1");
                } catch (NoSuchAlgorithmException e) {
                    Log.e("MXMail", "Error while initializing MessageDigest", e);
                }

                final X509Certificate[] chain = ex.getCertChain();
                for (int i = 0; i < chain.length; i++) {
                    // display certificate chain information
                    // TODO: localize this strings
                    chainInfo.append("Certificate chain[").append(i).append("]:\n");
                    chainInfo.append("Subject: ").append(chain[i].getSubjectDN().toString())
                            .append("\n");

                    // display SubjectAltNames too
                    // (the user may be mislead into mistrusting a certificate
                    // by the subjectDN if it specifies a different hostname
                    // using
                    // SubjectAltNames)
                    try {
                        // Each entry is a list of an Integer type and a value; types 1, 2, 6 and 7
                        // are read as strings, and the other types are logged and skipped.
                        Collection<List<?>> subjectAlternativeNames = chain[i]
                                .getSubjectAlternativeNames();
                        if (subjectAlternativeNames != null) {
                            // The list of SubjectAltNames may be very long
                            // TODO: localize this string
                            StringBuilder altNamesText = new StringBuilder();
                            altNamesText.append("Subject has ").append(
                                    subjectAlternativeNames.size()).append(
                                    " alternative names\n");

                            // we need these for matching
                            String storeURI = mAccount.getStoreUri();
                            String transportURI = mAccount.getTransportUri();
                            // Uri.parse accepts schemes such as "imap+ssl+", so the host part can
                            // be taken from both stored URIs.
                            String storeHost = Uri.parse(storeURI).getHost();
                            String transportHost = Uri.parse(transportURI).getHost();

                            // display only relevant SubjectAltNames (that match
                            // the store or transport server's hostname)
                            for (List<?> altName : subjectAlternativeNames) {
                                int type = (Integer) altName.get(0);
                                Object value = altName.get(1);
                                String name = null;
                                switch (type) {
                                    case 0:
                                        Log.w("MXMail", "SubjectAltName of type OtherName not supported.");
                                        continue;
                                    case 1: // RFC822Name
                                        name = (String) value;
                                        break;
                                    case 2: // DNS
                                        name = (String) value;
                                        break;
                                    case 3:
                                        Log.w("MXMail", "unsupported SubjectAltName of type x400Address");
                                        continue;
                                    case 4:
                                        Log.w("MXMail", "unsupported SubjectAltName of type directoryName");
                                        continue;
                                    case 5:
                                        Log.w("MXMail", "unsupported SubjectAltName of type ediPartyName");
                                        continue;
                                    case 6: // URI
                                        name = (String) value;
                                        break;
                                    case 7: // IPAddress
                                        name = (String) value;
                                        break;
                                    default:
                                        Log.w("MXMail", "unsupported SubjectAltName of unknown type");
                                        continue;
                                }
                                // if some of the SubjectAltNames match the
                                // store or transport hostname, display
                                // them
                                if (name.equalsIgnoreCase(storeHost)
                                        || name.equalsIgnoreCase(transportHost)) {
                                    // TODO: localize this string
                                    altNamesText.append("Subject(alt): ").append(name).append(",...")
                                            .append("\n");
                                } else if (name.startsWith("*.")
                                        && (storeHost.endsWith(name.substring(2)) ||
                                                transportHost.endsWith(name.substring(2)))) {
                                    // TODO: localize this string
                                    altNamesText.append("Subject(alt): ").append(name).append(",...")
                                            .append("\n");
                                }
                            }
                            // Added for every certificate that has alternative names, so the count
                            // line appears even when none of the names match.
                            chainInfo.append(altNamesText);
                        }
                    } catch (Exception e1) {
                        // don't fail just because of subjectAltNames
                        Log.w("MXMail", "cannot display SubjectAltNames in dialog", e1);
                    }
                    chainInfo.append("Issuer: ").append(chain[i].getIssuerDN().toString())
                            .append("\n");
                    if (sha1 != null) {
                        // The digest is reset for each certificate so that fingerprints do not mix
                        // data from earlier entries in the chain.
                        sha1.reset();
                        try {
                            char[] sha1Sum = Hex.encodeHex(sha1.digest(chain[i].getEncoded()));
                            chainInfo.append("Fingerprint (SHA-1): ").append(new String(sha1Sum))
                                    .append("\n");
                        } catch (CertificateEncodingException e) {
                            Log.e("MXMail", "Error while encoding certificate", e);
                        }
                    }
                }

                // The message combines the formatted error text and the chain details, joined by a
                // space.
                new AlertDialog.Builder(AccountSetupActivity.this)
                        .setTitle(getString(R.string.mx_mail_account_setup_failed_dlg_invalid_certificate_title))
                        .setMessage(
                                getString(msgResId, exMessage) + " " + chainInfo.toString())
                        .setCancelable(true)
                        .setPositiveButton(
                                getString(R.string.mx_mail_account_setup_failed_dlg_invalid_certificate_accept),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // Only the first certificate of the chain is stored, for
                                        // the direction that failed.
                                        acceptCertificate(chain[0], direction);
                                    }
                                })
                        .setNegativeButton(
                                getString(R.string.mx_mail_account_setup_basics_manual_setup_action),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // Reopens incoming setup for new-account use only when no
                                        // check has started; every check path first sets
                                        // keepAccount to true.
                                        if (!keepAccount) {
                                            actionIncomingSettings(AccountSetupActivity.this,
                                                    mAccount,
                                                    true);
                                        }
                                        finish();
                                    }
                                })
                        .show();
            }
        });
    }

    /**
     * Even if storing the certificate throws, the error dialog is queued and the same direction is
     * checked again.
     */
    private void acceptCertificate(X509Certificate certificate,
            final CheckDirection direction) {
        try {
            mAccount.addCertificate(direction, certificate);
            mAccount.setBelongToCertificateAccount(true);
        } catch (CertificateException e) {
            showErrorDialog(R.string.mx_mail_account_setup_failed_dlg_certificate_message_fmt,
                    e.getMessage() == null ? "" : e.getMessage());
        }
        keepAccount = true;
        checkIncoimgAndOutgoing(direction);
    }

    /**
     * Posts through mHandler because this is called from the worker thread, while fragment
     * transactions and getString formatting run on the UI thread.
     */
    private void showErrorDialog(final int msgResId, final Object... args) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showDialogFragment(R.id.mx_dialog_account_setup_error,
                        getString(msgResId, args));
            }
        });
    }

    private void showOAuthErrorDialog(final int msgResId, final Object... args) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showDialogFragment(R.id.mx_dialog_account_setup_oauth_error,
                        getString(msgResId, args));
            }
        });
    }

    /**
     * Both known ids produce the same title; only the button label differs, and any other id
     * throws. commitAllowingStateLoss keeps the commit from throwing if the state has already been
     * saved.
     */
    private void showDialogFragment(int dialogId, String customMessage) {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }

        DialogFragment fragment;
        if (dialogId == R.id.mx_dialog_account_setup_error) {
            fragment = ConfirmationDialogFragment.newInstance(dialogId,
                    getString(R.string.mx_mail_account_setup_failed_dlg_title),
                    customMessage,
                    getString(R.string.mx_mail_account_setup_basics_manual_setup_action));
        } else if (dialogId == R.id.mx_dialog_account_setup_oauth_error) {
            fragment = ConfirmationDialogFragment.newInstance(dialogId,
                    getString(R.string.mx_mail_account_setup_failed_dlg_title),
                    customMessage,
                    getString(R.string.mx_ok));
        } else {
            throw new RuntimeException("Called showDialog(int) with unknown dialog id.");
        }

        FragmentTransaction ta = getFragmentManager().beginTransaction();
        ta.add(fragment, getDialogTag(dialogId));
        ta.commitAllowingStateLoss();
        // Prevent dismissing of dialog if back is pressed or it's canceled.
        fragment.setCancelable(false);
    }

    /**
     * Locale.US keeps the digits ASCII in every locale; for example, id 42 gives "dialog-42".
     */
    private String getDialogTag(int dialogId) {
        return String.format(Locale.US, "dialog-%d", dialogId);
    }

    /**
     * Only afterTextChanged acts; it revalidates after each completed edit of an incoming field.
     */
    TextWatcher validationTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            validateFields();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Same as the incoming watcher, but for the four SMTP fields.
     */
    TextWatcher validationSmtpTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            validateSmtpFields();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * The auth-type position is always stored as 0; the UUID and both spinner positions are what
     * onCreate and initServerData read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_ACCOUNT, mAccount.getUuid());
        outState.putInt(STATE_SECURITY_TYPE_POSITION, mCurrentSecurityTypeViewPosition);
        outState.putInt(STATE_AUTH_TYPE_POSITION, 0);
        outState.putInt(STATE_SMTP_SECURITY_TYPE_POSITION, mSmtpCurrentSecurityTypeViewPosition);
    }

    /**
     * Listeners are attached only here, after onCreate has filled the fields, so those initial
     * writes trigger no validation. The two validations then run once, and validateSmtpFields,
     * which runs last, decides the initial state of the SMTP Next button.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initializeViewListeners();
        validateFields();
        validateSmtpFields();
    }

    /**
     * Despite its name, the boolean is true when security is not NONE. A username with a password
     * always passes; a username alone passes only over TLS. For example, "a" with an empty
     * password passes with SSL_TLS_REQUIRED but fails with NONE. validateSmtpFields sets this same
     * SMTP Next button, so whichever runs last decides its state.
     */
    private void validateFields() {
        ConnectionSecurity connectionSecurity = (ConnectionSecurity) mSecurityTypeView
                .getSelectedItem();
        final boolean isStrippedConnectionSecurityNone = connectionSecurity != ConnectionSecurity.NONE;

        mCurrentSecurityTypeViewPosition = mSecurityTypeView.getSelectedItemPosition();

        boolean hasUsername = Utility.requiredFieldValid(mUsernameView);
        boolean hasPassword = hasUsername && Utility.requiredFieldValid(mPasswordView);
        boolean cantUseUserPassword = hasUsername && isStrippedConnectionSecurityNone;
        boolean useUserAndPassword = hasPassword || cantUseUserPassword;

        mSmtpNextButton.setEnabled(Utility.domainFieldValid(mServerView)
                && Utility.requiredFieldValid(mPortView) && useUserAndPassword);
    }

    private void validateSmtpFields() {
        final boolean isAuthTypeExternal = false;
        boolean isStrippedConnectionSecurityNone;
        ConnectionSecurity connectionSecurity;
        connectionSecurity = (ConnectionSecurity) mSmtpSecurityTypeView.getSelectedItem();
        isStrippedConnectionSecurityNone = connectionSecurity != ConnectionSecurity.NONE;
        if (isAuthTypeExternal && !isStrippedConnectionSecurityNone) {
            Toast.makeText(
                    this,
                    getString(R.string.mx_mail_account_setup_outgoing_invalid_setting_combo_notice,
                            getString(R.string.mx_mail_account_setup_incoming_auth_type_label),
                            AuthType.EXTERNAL.toString(),
                            getString(R.string.mx_mail_account_setup_incoming_security_label),
                            ConnectionSecurity.NONE.toString()),
                    Toast.LENGTH_LONG).show();

            AdapterView.OnItemSelectedListener onItemSelectedListener = mSmtpSecurityTypeView
                    .getOnItemSelectedListener();
            mSmtpSecurityTypeView.setOnItemSelectedListener(null);
            mSmtpSecurityTypeView.setSelection(mSmtpCurrentSecurityTypeViewPosition, false);
            mSmtpSecurityTypeView.setOnItemSelectedListener(onItemSelectedListener);

            mSmtpPortView.removeTextChangedListener(validationSmtpTextWatcher);
            mSmtpPortView.setText(mSmtpCurrentPortViewSetting);
            mSmtpPortView.addTextChangedListener(validationSmtpTextWatcher);
            connectionSecurity = (ConnectionSecurity) mSmtpSecurityTypeView.getSelectedItem();
            isStrippedConnectionSecurityNone = connectionSecurity != ConnectionSecurity.NONE;
        } else {
            // Records the current SMTP spinner position and port text as the new baseline.
            mSmtpCurrentSecurityTypeViewPosition = mSmtpSecurityTypeView.getSelectedItemPosition();
            mSmtpCurrentPortViewSetting = mSmtpPortView.getText().toString();
        }
        // The SMTP side needs a username, a password, a valid server and a non-empty port before
        // the SMTP Next button is enabled.
        boolean hasUsername = Utility.requiredFieldValid(mSmtpUsernameView);
        boolean hasPassword = hasUsername && !isAuthTypeExternal
                && Utility.requiredFieldValid(mSmtpPasswordView);

        boolean isNextButtonEnabled = Utility.domainFieldValid(mSmtpServerView)
                && Utility.requiredFieldValid(mSmtpPortView) && hasPassword;
        mSmtpNextButton.setEnabled(isNextButtonEnabled);
    }

    /**
     * Also updates the PLAIN label; the watcher is detached so writing the port does not trigger
     * validateFields.
     */
    private void updatePortFromSecurityType() {
        ConnectionSecurity securityType = (ConnectionSecurity) mSecurityTypeView.getSelectedItem();
        updateAuthPlainTextFromSecurityType(securityType);
        mPortView.removeTextChangedListener(validationTextWatcher);
        mPortView.setText(getDefaultPort(securityType));
        mPortView.addTextChangedListener(validationTextWatcher);
    }

    /**
     * The watcher is detached while the default is written; the spinner listener validates
     * afterwards.
     */
    private void updateSmtpPortFromSecurityType() {
        ConnectionSecurity securityType = (ConnectionSecurity) mSmtpSecurityTypeView
                .getSelectedItem();
        mSmtpPortView.removeTextChangedListener(validationSmtpTextWatcher);
        mSmtpPortView.setText(getDefaultPort(securityType));
        mSmtpPortView.addTextChangedListener(validationSmtpTextWatcher);
    }

    /**
     * NONE and STARTTLS_REQUIRED use the plain port, and SSL_TLS_REQUIRED uses the SSL port. For
     * example, POP3 with STARTTLS_REQUIRED gives "110". Any other value logs an error and returns
     * "".
     */
    private String getDefaultPort(ConnectionSecurity securityType) {
        String result;
        switch (securityType) {
            case NONE:
            case STARTTLS_REQUIRED:
                result = mDefaultPort;
                break;
            case SSL_TLS_REQUIRED:
                result = mDefaultSslPort;
                break;
            default:
                Log.e("MXMail", "Unhandled ConnectionSecurity type encountered");
                result = "";
                break;
        }
        return result;
    }

    /**
     * Only NONE switches PLAIN to the insecure wording; every other security type uses the normal
     * text.
     */
    private void updateAuthPlainTextFromSecurityType(ConnectionSecurity securityType) {
        switch (securityType) {
            case NONE:
                AuthType.PLAIN.useInsecureText(true, mAuthTypeAdapter);
                break;
            default:
                AuthType.PLAIN.useInsecureText(false, mAuthTypeAdapter);
        }
    }

    /**
     * Acts only on RESULT_OK and mirrors the no-argument checkServerSettingsDone, except that it
     * does not reset the auth-failed mark.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (Intent.ACTION_EDIT.equals(getIntent().getAction())) {
                boolean isPushCapable = false;
                try {
                    Store store = mAccount.getRemoteStore();
                    isPushCapable = store.isPushCapable();
                } catch (Exception e) {
                    Log.e("MXMail", "Could not get remote store", e);
                }

                if (isPushCapable
                        && mAccount.getFolderPushMode() != Account.FolderMode.NONE) {
                    MailService.actionRestartPushers(this, null);
                }
                mAccount.refreshMXConversation(this);
                mAccount.save(Preferences.getPreferences(this));
                finish();
            } else {

                try {

                    /*
                     * Set the username and password for the outgoing settings
                     * to the username and password the user just set for
                     * incoming.
                     */
                    String username = mUsernameView.getText().toString();
                    String password = null;
                    // The two constants differ, so the password is always taken from the field.
                    if (AuthType.EXTERNAL != AuthType.PLAIN) {
                        password = mPasswordView.getText().toString();
                    }

                    URI oldUri = new URI(mAccount.getTransportUri());

                    // Host and port come from the old transport URI, where getPort returns -1 if
                    // there was none. Security is forced to SSL/TLS and auth to PLAIN.
                    String newUri = Transport.createTransportUri(new ServerSettings(
                            "SMTP", oldUri.getHost(), oldUri.getPort(),
                            ConnectionSecurity.SSL_TLS_REQUIRED, AuthType.PLAIN, username,
                            password, null));

                    mAccount.setTransportUri(newUri);
                } catch (URISyntaxException use) {
                    /*
                     * If we can't set up the URL we just continue. It's only a
                     * convenience.
                     */
                }
                AccountSetupOutgoing.actionOutgoingSettings(this, mAccount, mMakeDefault);
                finish();
            }
        }
    }

    /**
     * Builds the store URI from the incoming fields and starts the incoming check without waiting
     * for it. An empty or out-of-range port makes parseInt throw; the catch then shows the failure
     * toast and no check starts.
     */
    protected void onNext() {

        try {
            ConnectionSecurity securityType = (ConnectionSecurity) mSecurityTypeView
                    .getSelectedItem();

            String username = mUsernameView.getText().toString();
            String password = null;
            // Auth is fixed to PLAIN, so the password branch is the one taken.
            AuthType authenticationType = AuthType.PLAIN;
            if (authenticationType == AuthType.EXTERNAL) {
                password = null;
            } else {
                password = mPasswordView.getText().toString();
            }
            String host = mServerView.getText().toString();
            int port = Integer.parseInt(mPortView.getText().toString());
            Map<String, String> extra = null;

            // Only IMAP adds these namespace and path-prefix options to the store URI; POP3 passes
            // a null map.
            if ("IMAP".equals(mStoreType)) {
                // Only happens with IMAP
                if (null == extra) {
                    extra = new HashMap<String, String>();
                }
                extra.put("autoDetectNamespace", "true");
                extra.put("pathPrefix", "true");
            }

            // Called for the incoming host and port before the new store URI is written.
            mAccount.deleteCertificate(host, port, CheckDirection.INCOMING);

            ServerSettings server = new ServerSettings(mStoreType, host, port, securityType,
                    authenticationType, username, password, null, extra);
            MXLog.log("mxmail", "[AccountSetupActivity] host is {} and username is {} ", host, username);
            mAccount.setStoreUri(Store.createStoreUri(server));
            // Compression is turned on for all three connection kinds the account distinguishes.
            mAccount.setCompression("MOBILE", true);
            mAccount.setCompression("WIFI", true);
            mAccount.setCompression("OTHER", true);
            keepAccount = true;
            checkIncoimgAndOutgoing(CheckDirection.INCOMING);

        } catch (Exception use) {
            failure(use);
        }
    }

    /**
     * In the edit flow this restarts pushers when the store can push and folder push mode is not
     * NONE. It then clears the auth-failed mark, refreshes, saves and closes. If the push check
     * throws, pushers are simply not restarted. A new account goes on to outgoing setup.
     */
    private void checkServerSettingsDone() {
        if (Intent.ACTION_EDIT.equals(getIntent().getAction())) {
            boolean isPushCapable = false;
            try {
                Store store = mAccount.getRemoteStore();
                isPushCapable = store.isPushCapable();
            } catch (Exception e) {
                Log.e("MXMail", "Could not get remote store", e);
            }

            if (isPushCapable
                    && mAccount.getFolderPushMode() != Account.FolderMode.NONE) {
                MailService.actionRestartPushers(this, null);
            }
            PreferenceUtils.resetAuthFailedAccount(this, mAccount.getDescription());
            mAccount.refreshMXConversation(this);
            mAccount.save(Preferences.getPreferences(this));
            finish();

        } else {

            try {

                /*
                 * Set the username and password for the outgoing settings to
                 * the username and password the user just set for
                 * incoming.
                 */
                String username = mUsernameView.getText().toString();
                String password = null;
                if (AuthType.EXTERNAL != AuthType.PLAIN) {
                    password = mPasswordView.getText().toString();
                }

                // The transport URI keeps its host and port but is rewritten with the incoming
                // username and password and SSL/TLS security. An unparsable URI skips this step
                // and outgoing setup still opens.
                URI oldUri = new URI(mAccount.getTransportUri());

                String newUri = Transport.createTransportUri(new ServerSettings(
                        "SMTP", oldUri.getHost(), oldUri.getPort(),
                        ConnectionSecurity.SSL_TLS_REQUIRED, AuthType.PLAIN, username,
                        password, null));

                mAccount.setTransportUri(newUri);
                // In the new-account flow, the auth-failed mark is cleared only when the transport
                // URI parses; otherwise outgoing setup still opens with the mark left in place.
                PreferenceUtils.resetAuthFailedAccount(this, mAccount.getDescription());
            } catch (URISyntaxException use) {
                /*
                 * If we can't set up the URL we just continue. It's only a
                 * convenience.
                 */
            }
            AccountSetupOutgoing.actionOutgoingSettings(this, mAccount, mMakeDefault);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // R.id.next and next_btn start the check without the progress dialog; smtp_next_btn
            // shows the dialog first.
            if (id == R.id.next || id == R.id.next_btn) {
                onNext();
            } else if (id == R.id.smtp_next_btn) {
                onSmtpNext();
            }
        } catch (Exception e) {
            failure(e);
        }
    }

    /**
     * Shows the exception message in a long toast through the application context; a null message
     * is formatted as "null".
     */
    private void failure(Exception use) {
        Log.e("MXMail", "Failure", use);
        String toastText = getString(R.string.mx_mail_account_setup_bad_uri,
                use.getMessage());

        Toast toast = Toast.makeText(getApplication(), toastText, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The dialog cannot be cancelled, so it stays until one of the check paths dismisses it; each
     * call replaces the stored reference.
     */
    private void showWaittingDialog() {
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setTitle(getString(R.string.mx_warning_dialog_title));
        waitingDialog.setMessage(getString(R.string.mx_mail_check_incoming_outgoing_settings));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);
        waitingDialog.show();
    }

    /**
     * The action bar is configured and then hidden; the visible title comes from
     * resetHeaderLayout.
     */
    private void initializeActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setIcon(R.drawable.mx_btn_back);
        mActionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.hide();
        TextView title = (TextView) mActionBar.getCustomView()
                .findViewById(R.id.actionbar_title_first);
        String titleText = getString(R.string.mx_mail_account_setup_incoming_title);
        title.setText(titleText);
    }

    @Override
    public void doPositiveClick(int dialogId) {
    }

    /**
     * Both dialog ids lead to no further action; the fragment simply closes.
     */
    @Override
    public void doNegativeClick(int dialogId) {
        if (dialogId == R.id.mx_dialog_account_setup_error) {
            // do nothing
        } else if (dialogId == R.id.mx_dialog_account_setup_oauth_error) {
            // do nothing
        }
    }

    @Override
    public void dialogCancelled(int dialogId) {
    }

    /**
     * The home item resets the account data and finishes; returning false for other items leaves
     * them to default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Preferences.getPreferences(this).resetAccountData();
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The account data is reset before the default back handling finishes the activity.
        Preferences.getPreferences(this).resetAccountData();
        super.onBackPressed();
    }
}
