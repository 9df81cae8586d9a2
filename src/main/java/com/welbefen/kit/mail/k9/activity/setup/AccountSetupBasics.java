/*
 * Runs the screen that adds a mail account from an address and a password. onCreate prefills the
 * address from an intent extra, a stored account or the cached current user, and validateFields
 * enables the init button only for a valid address and a non-empty password. onNext either
 * rewrites the credentials of the account named by the intent or looks up a Provider for the
 * domain, then builds the server URIs from its templates in finishAutoSetup, or falls back to
 * onManualSetup. checkIncoimgAndOutgoing tests the incoming server on a worker thread, then the
 * outgoing one through checkServerSettingsDone, and saves the account only after both pass.
 * Failures are posted back through mHandler as dialogs, and mAccount, mProvider, mCheckedIncoming,
 * keepAccount and waitingDialog are shared across these steps.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.MXMailService;
import com.welbefen.kit.mail.account.AccountSetupActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.fragment.ConfirmationDialogFragment;
import com.welbefen.kit.mail.k9.helper.Utility;
import com.welbefen.kit.mail.k9.mail.AuthType;
import com.welbefen.kit.mail.k9.mail.AuthenticationFailedException;
import com.welbefen.kit.mail.k9.mail.CertificateValidationException;
import com.welbefen.kit.mail.k9.mail.ConnectionSecurity;
import com.welbefen.kit.mail.k9.mail.LoginExtraInfo;
import com.welbefen.kit.mail.k9.mail.ServerSettings;
import com.welbefen.kit.mail.k9.mail.Store;
import com.welbefen.kit.mail.k9.mail.Transport;
import com.welbefen.kit.mail.k9.mail.filter.Hex;
import com.welbefen.kit.mail.k9.view.ClientCertificateSpinner;
import com.welbefen.kit.mail.util.PreferenceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AccountSetupBasics extends K9Activity
		implements View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener,
		ClientCertificateSpinner.OnClientCertificateChangedListener,
		ConfirmationDialogFragment.ConfirmationDialogFragmentListener {
	public static final int ACTIVITY_REQUEST_CODE = 1;
	/**
	 * Id passed to showDialog when the provider has a note, and matched again in onCreateDialog.
	 */
	private static final int DIALOG_NOTE = 1;
	/**
	 * The same literal doubles as the saved-state key in onSaveInstanceState and
	 * onRestoreInstanceState, so both places must change together.
	 */
	private static final String EXTRA_ACCOUNT = "com.fsck.k9.AccountSetupBasics.account";
	private static final String EXTRA_ACCOUNT_EMAIL = "com.fsck.k9.AccountSetupBasics.account.email";
	/**
	 * Read once in onCreate; a non-empty value is shown as a long toast.
	 */
	private static final String EXTRA_TOAST_INFO = "com.fsck.k9.AccountSetupBasics.toast.info";
	/**
	 * These literals are repeated as plain strings in the save and restore methods rather than
	 * referenced.
	 */
	private static final String STATE_KEY_PROVIDER = "com.fsck.k9.AccountSetupBasics.provider";
	private static final String STATE_KEY_CHECKED_INCOMING = "com.fsck.k9.AccountSetupBasics.checkedIncoming";
	private EditText mEmailView;
	private EditText mPasswordView;
	private RelativeLayout mRlEmailReal;
	private EditText mEtEmailReal;
	private View realDivider;
	private Button mInitButton;
	private ImageButton mBtnSeePassword;
	/**
	 * False means the password is masked; the eye button flips it and switchPassWordShow applies
	 * it.
	 */
	private boolean mPasswordShow = false;
	/**
	 * Becomes true after the first incoming check passes, so checkServerSettingsDone starts the
	 * outgoing check only once; it survives recreation through the saved state.
	 */
	private boolean mCheckedIncoming = false;
	/**
	 * Built when the activity is constructed on the main thread, so Runnables posted from the
	 * check thread run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private Account mAccount;
	/**
	 * Set from the provider lookup or from saved state; when it is null after the lookup, onNext
	 * goes to manual setup.
	 */
	private Provider mProvider;
	private ImageButton mBtnBack;
	private TextView mTvTitle;
	private ActionBar mActionBar;
	/**
	 * True after a certificate is accepted or credentials are reset. While true, the setup-error
	 * button skips the incoming settings screen, and the auth-error button keeps the account
	 * instead of deleting it.
	 */
	private boolean keepAccount;
	/**
	 * Shown at the start of onNext and dismissed by the error dialogs, by the duplicate-address
	 * toast path, or 1500 ms after a full success.
	 */
	private ProgressDialog waitingDialog;
	private String accountUuid;

	/**
	 * With no extras, onCreate may prefill the cached user's address, but only when no account is
	 * stored yet.
	 */
	public static void actionNewAccount(Context context) {
		Intent i = new Intent(context, AccountSetupBasics.class);
		context.startActivity(i);
	}

	/**
	 * A null origAccount is replaced by the default account, so the screen opens on that account's
	 * uuid and onNext takes the credential-reset path.
	 */
	public static void actionNewAccount(Context context, Account origAccount) {
		Intent i = new Intent(context, AccountSetupBasics.class);
		if (origAccount == null)
			origAccount = Preferences.getPreferences(context).getDefaultAccount();
		i.putExtra(EXTRA_ACCOUNT, origAccount.getUuid());
		context.startActivity(i);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of this screen. The
	 * address extra takes priority over the account's own address when onCreate prefills the
	 * field.
	 */
	public static void actionNewAccountClearTop(Context context, Account origAccount, String mail) {
		Intent i = new Intent(context, AccountSetupBasics.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (origAccount == null)
			origAccount = Preferences.getPreferences(context).getDefaultAccount();
		i.putExtra(EXTRA_ACCOUNT, origAccount.getUuid());
		i.putExtra(EXTRA_ACCOUNT_EMAIL, mail);
		context.startActivity(i);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_mail_account_setup_basics);
		resetHeaderLayout();
		this.mEmailView = ((EditText) findViewById(R.id.account_email));
		this.mPasswordView = ((EditText) findViewById(R.id.account_password));
		this.mBtnSeePassword = ((ImageButton) findViewById(R.id.mx_mail_loginpassword_see));
		this.mRlEmailReal = ((RelativeLayout) findViewById(R.id.rl_account_email_real));
		this.mEtEmailReal = ((EditText) findViewById(R.id.account_email_real));
		this.realDivider = findViewById(R.id.view_mail_account_email_real_divider);

		// Applies the masked state before the user can toggle it, so the field never starts in
		// plain text.
		switchPassWordShow();
		mBtnSeePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPasswordShow = !mPasswordShow;
				switchPassWordShow();
			}
		});
		this.mInitButton = ((Button) findViewById(R.id.init_btn));
		this.mInitButton.setOnClickListener(this);
		// Declared outside the try because the later check needs it to decide whether the cached
		// user's address may be used.
		String strMailAddress = null;
		try {
			accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
			strMailAddress = getIntent().getStringExtra(EXTRA_ACCOUNT_EMAIL);
			// Order of precedence: the explicit address extra, then the stored account's address,
			// otherwise the real-name field is emptied.
			if (!TextUtils.isEmpty(strMailAddress)) {
				mEmailView.setText(strMailAddress);
			} else if (!TextUtils.isEmpty(accountUuid)) {
				mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
				if (null != mAccount)
					mEmailView.setText(mAccount.getEmail());
			} else {
				MXLog.log("mxmail", "[AccountSetupBasic][onCreate] clear real name");
				mEtEmailReal.setText("");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The cached user's address is used only when there is no address extra and no account
		// exists; in every other case this branch does nothing.
		if (!TextUtils.isEmpty(strMailAddress) || Preferences.getPreferences(this).getAccounts().length >= 1) {
		} else {
			UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
			if (null != userAccount) {
				String emailValue = userAccount.getEmail();
				if (!TextUtils.isEmpty(emailValue)) {
					mEmailView.setText(emailValue);
					MXLog.log("mxmail", "[AccountSetupBasics] no extra email exist!");
					// Passing null hides the real-name row. The call after this block recomputes
					// it from the prefilled text.
					updateEmailRealView(null);
					// The address is already filled in, so the cursor moves to the password field.
					mPasswordView.requestFocus();
				}
			}
		}
		String emailValue = mEmailView.getText().toString();
		updateEmailRealView(emailValue);

		String toastMessageInfo = getIntent().getStringExtra(EXTRA_TOAST_INFO);
		if (!TextUtils.isEmpty(toastMessageInfo)) {
			Toast.makeText(this, toastMessageInfo, Toast.LENGTH_LONG).show();
		}
		initializeActionBar();
	}

	private void updateEmailRealView(String newEmail) {
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (null == userAccount)
			return;
		if (TextUtils.isEmpty(newEmail)) {
			mRlEmailReal.setVisibility(View.GONE);
			mEtEmailReal.setVisibility(View.GONE);
			realDivider.setVisibility(View.GONE);
			return;
		}
		// losses[1] is the text after the first '@', or "" when there is none.
		String[] losses = splitEmail(newEmail);
		HashMap<String, LoginExtraInfo> loginExtraInfoHashMap = MXMail.getLoginExtraInfoHashMap();
		if (null != loginExtraInfoHashMap) {
			// Entries are keyed by the current user's account id converted to a string.
			LoginExtraInfo loginExtraInfo = loginExtraInfoHashMap.get(String.valueOf(userAccount.getAccount_id()));
			String strMailUserName = loginExtraInfo.getmStrMailUserName();
			List<String> strMailDomains = loginExtraInfo.getmStrMailDomains();
			MXLog.log("mxmail", "[AccountSetupBasics] get login extra username is {} and domain  is {} ",
					strMailUserName, StringUtils.listToString(strMailDomains));
			if (null == strMailDomains || !strMailDomains.contains(losses[1])) {
				mRlEmailReal.setVisibility(View.GONE);
				mEtEmailReal.setVisibility(View.GONE);
				realDivider.setVisibility(View.GONE);
			} else {
				mRlEmailReal.setVisibility(View.VISIBLE);
				mEtEmailReal.setVisibility(View.VISIBLE);
				realDivider.setVisibility(View.VISIBLE);
				mEtEmailReal.setText(strMailUserName);
			}

		}

	}

	/**
	 * HideReturnsTransformationMethod shows the password as typed and PasswordTransformationMethod
	 * masks it; the button's selected state follows mPasswordShow.
	 */
	private void switchPassWordShow() {
		if (mPasswordShow) {
			mBtnSeePassword.setSelected(true);
			mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			mBtnSeePassword.setSelected(false);
			mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	/**
	 * Wires the layout's own header, whose back button simply finishes the screen.
	 */
	private void resetHeaderLayout() {
		mBtnBack = ((ImageButton) findViewById(R.id.btn_mx_mail_message_setup_basics_back));
		mTvTitle = ((TextView) findViewById(R.id.tv_mx_message_setup_basics_title));
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AccountSetupBasics.this.finish();
			}
		});
		mTvTitle.setText(getString(R.string.mx_mail_option_add_mail_account));
	}

	/**
	 * The system action bar is configured and then hidden, so the layout header is what the user
	 * sees. onConfigurationChanged calls this again.
	 */
	private void initializeActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setIcon(R.drawable.mx_btn_back);
		mActionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.hide();
		TextView actionBarTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.actionbar_title_first);
		actionBarTitle.setText(getString(R.string.mx_mail_option_add_mail_account));
		super.initActionBar();
	}

	/**
	 * Attached in onPostCreate, after onCreate's setText calls, so prefilling does not fire these
	 * watchers. Only the password field uses this activity's afterTextChanged to rerun
	 * validateFields. The address watcher only refreshes the real-name row.
	 */
	private void initializeViewListeners() {
		this.mEmailView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String login = s.toString();
				updateEmailRealView(login);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		this.mPasswordView.addTextChangedListener(this);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.mAccount != null)
			outState.putString("com.fsck.k9.AccountSetupBasics.account", this.mAccount.getUuid());
		if (this.mProvider != null)
			outState.putSerializable("com.fsck.k9.AccountSetupBasics.provider", this.mProvider);
		// Always stored, even as false, so a restore never keeps an older value.
		outState.putBoolean("com.fsck.k9.AccountSetupBasics.checkedIncoming", this.mCheckedIncoming);
	}

	/**
	 * Runs after onCreate and before onPostCreate. The account is looked up again by uuid and is
	 * null if it no longer exists.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("com.fsck.k9.AccountSetupBasics.account")) {
			String accountUuid = savedInstanceState.getString("com.fsck.k9.AccountSetupBasics.account");
			this.mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
		}
		if (savedInstanceState.containsKey("com.fsck.k9.AccountSetupBasics.provider")) {
			this.mProvider = ((Provider) savedInstanceState.getSerializable("com.fsck.k9.AccountSetupBasics.provider"));
		}
		this.mCheckedIncoming = savedInstanceState.getBoolean("com.fsck.k9.AccountSetupBasics.checkedIncoming");
	}

	/**
	 * The first validateFields call sets the button state for any text prefilled in onCreate.
	 */
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initializeViewListeners();
		validateFields();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Fires for the password field, which is the only view registered with this activity as its
	 * TextWatcher.
	 */
	public void afterTextChanged(Editable s) {
		validateFields();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void onClientCertificateChanged(String alias) {
		validateFields();
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		validateFields();
	}

	private void validateFields() {
		String email = this.mEmailView.getText().toString();
		boolean valid = (Utility.requiredFieldValid(this.mEmailView))
				&& (Utility.requiredFieldValid(this.mPasswordView)) && (StringUtils.checkEmail(email));
		this.mInitButton.setEnabled(valid);
	}

	/**
	 * Never returns null: a missing default account or any exception while reading it yields "".
	 */
	private String getOwnerName() {
		String name = null;
		try {
			name = getDefaultAccountName();
		} catch (Exception e) {
			Log.e("MXMail", "Could not get default account name", e);
		}
		if (name == null) {
			name = "";
		}
		return name;
	}

	/**
	 * Returns null when no default account exists.
	 */
	private String getDefaultAccountName() {
		String name = null;
		Account account = Preferences.getPreferences(this).getDefaultAccount();
		if (account != null) {
			name = account.getName();
		}
		return name;
	}

	public Dialog onCreateDialog(int id) {
		switch (id) {
		// Without a provider note no dialog is created.
		case DIALOG_NOTE:
			if ((this.mProvider != null) && (this.mProvider.note != null)) {
				// The positive button continues the automatic setup. The negative button only
				// closes the dialog.
				return new AlertDialog.Builder(this)
						.setMessage(this.mProvider.note)
						.setPositiveButton(getString(R.string.mx_mail_okay_action),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finishAutoSetup();
									}
								}).setNegativeButton(getString(R.string.mx_mail_cancel_action), null).create();
			}
		}

		return null;
	}

	private void finishAutoSetup() {
		String email = this.mEmailView.getText().toString();
		String password = this.mPasswordView.getText().toString();
		String[] emailParts = splitEmail(email);
		String user = "";
		String emailReal=mEtEmailReal.getText().toString();
		if(!TextUtils.isEmpty(emailReal)){
			user = mEtEmailReal.getText().toString();
		}else{
			user = email;
		}
		MXLog.log("mxmail", "[AccountSetupBasic][finishAutoSetup] email is {} and username is {} ",
				email,user
			);
		String domain = emailParts[1];
		try {
			String userEnc = URLEncoder.encode(user, "UTF-8");
			String passwordEnc = URLEncoder.encode(password, "UTF-8");
			String incomingUsername = this.mProvider.incomingUsernameTemplate;
			incomingUsername = incomingUsername.replaceAll("\\$email", email);
			incomingUsername = incomingUsername.replaceAll("\\$user", userEnc);
			incomingUsername = incomingUsername.replaceAll("\\$domain", domain);
			URI incomingUriTemplate = this.mProvider.incomingUriTemplate;
			// Only scheme, host and port come from the template; path, query and fragment are
			// dropped, and the user info carries the name and password.
			URI incomingUri = new URI(incomingUriTemplate.getScheme(), incomingUsername + ":" + passwordEnc,
					incomingUriTemplate.getHost(), incomingUriTemplate.getPort(), null, null, null);
			MXLog.log("mxmail", "[AccountSetupBasics][finishAutoSetup] incomingUri: " + incomingUri.getScheme() + "://"
					+ incomingUri.getHost() + ":" + incomingUri.getPort());
			String outgoingUsername = this.mProvider.outgoingUsernameTemplate;
			URI outgoingUriTemplate = this.mProvider.outgoingUriTemplate;
			URI outgoingUri;
			// Without an outgoing username template, the transport URI carries no user info at
			// all.
			if (outgoingUsername != null) {
				outgoingUsername = outgoingUsername.replaceAll("\\$email", email);
				outgoingUsername = outgoingUsername.replaceAll("\\$user", userEnc);
				outgoingUsername = outgoingUsername.replaceAll("\\$domain", domain);
				outgoingUri = new URI(outgoingUriTemplate.getScheme(), outgoingUsername + ":" + passwordEnc,
						outgoingUriTemplate.getHost(), outgoingUriTemplate.getPort(), null, null, null);
			} else {
				outgoingUri = new URI(outgoingUriTemplate.getScheme(), null, outgoingUriTemplate.getHost(),
						outgoingUriTemplate.getPort(), null, null, null);
			}
			MXLog.log("mxmail", "[AccountSetupBasics][finishAutoSetup] outgoingUri: " + outgoingUri.getScheme() + "://"
					+ outgoingUri.getHost() + ":" + outgoingUri.getPort());
			// A previously loaded account is deleted and a fresh one is created, so no old
			// settings carry over into the new URIs.
			if (null != mAccount) {
				Preferences.getPreferences(this).deleteAccount(mAccount);
				mAccount = null;
			}
			if (this.mAccount == null) {
				this.mAccount = Preferences.getPreferences(this).newAccount();
			}
			this.mAccount.setName(getOwnerName());
			this.mAccount.setEmail(email);
			this.mAccount.setStoreUri(incomingUri.toString());
			this.mAccount.setTransportUri(outgoingUri.toString());
			this.mAccount.setDraftsFolderName(getString(R.string.mx_mail_special_mailbox_name_drafts));
			this.mAccount.setTrashFolderName(getString(R.string.mx_mail_special_mailbox_name_trash));
			this.mAccount.setDeleteFolderName(getString(R.string.mx_mail_special_mailbox_name_trash));
			this.mAccount.setArchiveFolderName(getString(R.string.mx_mail_special_mailbox_name_archive));
			// Hosts ending in ".yahoo.com" get "Bulk Mail" as the spam folder; every other host
			// gets the localized name.
			if (incomingUriTemplate.getHost().toLowerCase(Locale.US).endsWith(".yahoo.com")) {
				this.mAccount.setSpamFolderName("Bulk Mail");
			} else {
				this.mAccount.setSpamFolderName(getString(R.string.mx_mail_special_mailbox_name_spam));
			}
			this.mAccount.setSentFolderName(getString(R.string.mx_mail_special_mailbox_name_sent));
			// IMAP URIs get delete policy 2 and POP3 URIs get 0. Any other scheme keeps the new
			// account's default.
			if (incomingUri.toString().startsWith("imap")) {
				this.mAccount.setDeletePolicy(2);
			} else if (incomingUri.toString().startsWith("pop3")) {
				this.mAccount.setDeletePolicy(0);
			}
			// Cleared so that failures in the check below lead to the manual incoming settings
			// screen.
			keepAccount = false;
			checkIncoimgAndOutgoing(AccountSetupCheckSettings.CheckDirection.INCOMING);
		} catch (UnsupportedEncodingException enc) {
			Log.e("MXMail", "Couldn't urlencode username or password.", enc);
			Preferences.getPreferences(this).deleteAccount(mAccount);
		} catch (URISyntaxException use) {
			Preferences.getPreferences(this).deleteAccount(mAccount);
			onManualSetup();
		}
	}

	/**
	 * Each call starts a new background-priority thread. INCOMING checks the store settings, lists
	 * the folders and synchronizes the inbox. OUTGOING opens and closes the transport. On success,
	 * checkServerSettingsDone runs on this same worker thread. Authentication failures,
	 * certificate failures and any other Throwable each lead to their own dialog, posted back to
	 * the UI thread.
	 */
	private void checkIncoimgAndOutgoing(final AccountSetupCheckSettings.CheckDirection direction) {
		new Thread() {

			public void run() {

				Log.i("MXMail", "[AccountSetupCheckSettings][onCreate][run]mDirection");
				String errorMessage = "";
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				try {
					MessagingController.getInstance(getApplication())
							.clearCertificateErrorNotifications(AccountSetupBasics.this, mAccount, direction);
					if (direction == AccountSetupCheckSettings.CheckDirection.INCOMING) {
						Store store = mAccount.getRemoteStore();
						store.checkSettings();
						// Background operations are switched on before the folder list and the
						// inbox sync run.
						MXMail.setBackgroundOps(MXMail.BACKGROUND_OPS.ALWAYS);
						MessagingController.getInstance(getApplication()).listFoldersSynchronous(mAccount, true,
								null);
						MessagingController.getInstance(getApplication()).synchronizeMailbox(mAccount,
								mAccount.getInboxFolderName(), null, null);
					}

					if (direction == AccountSetupCheckSettings.CheckDirection.OUTGOING) {
						Log.i("MXMail", "[AccountSetupCheckSettings][onCreate][run]mDirection is OUTGOING");
						Transport transport = Transport.getInstance(mAccount);

						// Closing first means open starts without any connection left over from
						// earlier use of this instance.
						transport.close();
						transport.open();
						transport.close();
					}
					Log.i("MXMail", "[AccountSetupCheckSettings][onCreate][run]setResult");
					checkServerSettingsDone(direction);
				} catch (AuthenticationFailedException afe) {
					Log.e("MXMail", "Error while testing settings", afe);
					MXLog.log("mxmail", "[AccountSetupBasics] AuthenticationFailedException" + afe);
					MXMail.authFailed(AccountSetupBasics.this, afe.getMessage(), mAccount.getDescription());
					// errorMessage is still "" here, so the format argument is empty.
					showOAuthErrorDialog(R.string.mx_mail_account_setup_failed_dlg_auth_message_fmt, errorMessage);

				} catch (CertificateValidationException cve) {

					handleCertificateValidationException(cve, direction);
				} catch (Throwable t) {

					Log.e("MXMail", "Error while testing settings", t);
					showErrorDialog(R.string.mx_mail_account_setup_failed_dlg_server_message_fmt,
							new Object[] { t.getMessage() == null ? errorMessage : t.getMessage() });
				}
			}
		}.start();
	}

	/**
	 * Called from the check thread, so the dialog is built in a Runnable posted through mHandler
	 * onto the UI thread.
	 */
	private void showErrorDialog(final int msgResId, final Object... args) {
		this.mHandler.post(new Runnable() {
			public void run() {
				showDialogFragment(R.id.mx_dialog_account_setup_error, getString(msgResId, args));
			}
		});
	}

	private void showOAuthErrorDialog(final int msgResId, final Object... args) {
		this.mHandler.post(new Runnable() {
			public void run() {
				showDialogFragment(R.id.mx_dialog_account_setup_oauth_error, getString(msgResId, args));
			}
		});
	}

	/**
	 * Cannot be cancelled, so it stays up until one of the completion or error paths dismisses it
	 * through this field.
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
	 * Replaces the progress dialog with a ConfirmationDialogFragment. The setup error uses the
	 * manual-setup text for its button, and the auth error uses the OK text. Any other id throws.
	 * commitAllowingStateLoss does not throw if the activity state was already saved, which can
	 * happen because this runs from a posted Runnable.
	 */
	private void showDialogFragment(int dialogId, String customMessage) {
		MXLog.log("mxmail", "[AccountSetupBasics] show dialog fragment");
		if (!isFinishing() && null != waitingDialog) {
			waitingDialog.dismiss();
		}
		DialogFragment fragment;
		if (R.id.mx_dialog_account_setup_error == dialogId) {
			MXLog.log("mxmail", "[AccountSetupBasics] set up error");
			final String dialogTitle = getString(R.string.mx_mail_account_setup_failed_dlg_title);
			final String manualSetupButtonText = getString(R.string.mx_mail_account_setup_basics_manual_setup_action);
			fragment = ConfirmationDialogFragment.newInstance(dialogId, dialogTitle, customMessage,
					manualSetupButtonText);
		} else if (R.id.mx_dialog_account_setup_oauth_error == dialogId) {
			MXLog.log("mxmail", "[AccountSetupBasics] set up oauth error");
			final String dialogTitle = getString(R.string.mx_mail_account_setup_failed_dlg_title);
			final String manualSetupButtonText = getString(R.string.mx_ok);
			fragment = ConfirmationDialogFragment.newInstance(dialogId, dialogTitle, customMessage,
					manualSetupButtonText);
		} else {
			throw new RuntimeException("Called showDialog(int) with unknown dialog id.");
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(fragment, getDialogTag(dialogId));
		ft.commitAllowingStateLoss();
		// setCancelable(false) is set after the transaction is committed; the fragment can then be
		// closed only through its buttons.
		fragment.setCancelable(false);
	}

	/**
	 * A chain in the exception opens the accept-certificate dialog. Without one, the server error
	 * dialog shows the exception message, or "".
	 */
	private void handleCertificateValidationException(CertificateValidationException cve,
			final AccountSetupCheckSettings.CheckDirection direction) {
		Log.e("MXMail", "Error while testing settings", cve);

		final X509Certificate[] chain = cve.getCertChain();

		if (chain != null) {
			acceptKeyDialog(R.string.mx_mail_account_setup_failed_dlg_certificate_message_fmt, cve, direction);
		} else {
			String message = "";
			if (cve.getMessage() != null) {
				message = cve.getMessage();
			}
			showErrorDialog(R.string.mx_mail_account_setup_failed_dlg_server_message_fmt, message);
		}
	}

	/**
	 * Builds a dialog that lists, for each certificate in the chain, its subject, the alternative
	 * names that match the account's hosts, its issuer and its SHA-1 fingerprint in hex. The
	 * message comes from the deepest of up to two cause levels. For example, if ex has cause c and
	 * c has cause d, then d's message is used. Accepting the certificate trusts the first (leaf)
	 * certificate.
	 */
	private void acceptKeyDialog(final int msgResId, final CertificateValidationException ex,
			final AccountSetupCheckSettings.CheckDirection direction) {
		this.mHandler.post(new Runnable() {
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
				if (!isFinishing() && null != waitingDialog) {
					waitingDialog.dismiss();
				}

				StringBuilder chainInfo = new StringBuilder(100);
				MessageDigest sha1 = null;
				try {
					sha1 = MessageDigest.getInstance("SHA-1");
				} catch (NoSuchAlgorithmException e) {
					Log.e("MXMail", "Error while initializing MessageDigest", e);
				}
				// Not null here, because handleCertificateValidationException only calls this
				// method when the chain is present.
				final X509Certificate[] chain = ex.getCertChain();
				for (int i = 0; i < chain.length; i++) {
					chainInfo.append("Certificate chain[").append(i).append("]:\n");
					chainInfo.append("Subject: ").append(chain[i].getSubjectDN().toString()).append("\n");

					try {
						Collection<List<?>> subjectAlternativeNames = chain[i].getSubjectAlternativeNames();
						if (subjectAlternativeNames != null) {
							StringBuilder altNamesText = new StringBuilder();

							altNamesText.append("Subject has ").append(subjectAlternativeNames.size())
									.append(" alternative names\n");

							// Hosts of the account's store and transport URIs, which the
							// alternative names are compared against.
							String storeURI = Uri.parse(mAccount.getStoreUri()).getHost();
							String transportUri = Uri.parse(mAccount.getTransportUri()).getHost();

							for (List<?> altName : subjectAlternativeNames) {
								// Each entry is a list [Integer type, value] as returned by
								// X509Certificate.getSubjectAlternativeNames. Types 1, 2, 6 and 7
								// (rfc822Name, dNSName, uniformResourceIdentifier, iPAddress)
								// arrive as strings and are compared. Types 0, 3, 4, 5 and any
								// unknown type are skipped.
								Integer type = (Integer) altName.get(0);
								Object value = altName.get(1);
								String name;
								switch (type.intValue()) {
								case 0:
									Log.w("MXMail", "SubjectAltName of type OtherName not supported.");
									continue;
								case 1:
									name = (String) value;
									break;
								case 2:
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
								case 6:
									name = (String) value;
									break;
								case 7:
									name = (String) value;
									break;
								default:
									Log.w("MXMail", "unsupported SubjectAltName of unknown type");
									continue;
								}
								// A name is listed when it equals either host, ignoring case. A
								// wildcard is listed when either host ends with the part after
								// "*.". For example, "*.example.org" is listed for the store host
								// "imap.example.org".
								if ((name.equalsIgnoreCase(storeURI)) || (name.equalsIgnoreCase(transportUri))) {
									altNamesText.append("Subject(alt): ").append(name).append(",...\n");
								} else if (name.startsWith("*.")) {
									if ((storeURI.endsWith(name.substring(2)))
											|| (transportUri.endsWith(name.substring(2)))) {
										altNamesText.append("Subject(alt): ").append(name).append(",...\n");
									}
								}
							}
							chainInfo.append(altNamesText);
						}
					} catch (Exception e1) {
						Log.w("MXMail", "cannot display SubjectAltNames in dialog", e1);
					}
					chainInfo.append("Issuer: ").append(chain[i].getIssuerDN().toString()).append("\n");
					// If SHA-1 could not be obtained, the fingerprint line is left out. reset
					// clears any digest state left from the previous certificate.
					if (sha1 != null) {
						sha1.reset();
						char[] sha1sum;
						try {
							sha1sum = Hex.encodeHex(sha1.digest(chain[i].getEncoded()));
							chainInfo.append("Fingerprint (SHA-1): ").append(new String(sha1sum)).append("\n");
						} catch (CertificateEncodingException e) {
							Log.e("MXMail", "Error while encoding certificate", e);
						}
					}
				}

				new AlertDialog.Builder(AccountSetupBasics.this)
						.setTitle(getString(R.string.mx_mail_account_setup_failed_dlg_invalid_certificate_title))
						.setMessage(getString(msgResId, new Object[] { exMessage }) + " " + chainInfo.toString())
						.setCancelable(true)
						.setPositiveButton(
								getString(R.string.mx_mail_account_setup_failed_dlg_invalid_certificate_accept),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										acceptCertificate(chain[0], direction);
									}
								})
						.setNegativeButton(getString(R.string.mx_mail_account_setup_basics_manual_setup_action),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// After a certificate was accepted or credentials were
										// reset, the manual settings screen is skipped and the
										// activity just finishes.
										if (keepAccount == false) {
											AccountSetupActivity.actionIncomingSettings(AccountSetupBasics.this,
													mAccount, true);
										}
										finish();
									}
								})
						.show();
			}
		});
	}

	/**
	 * Stores the certificate for the checked direction and marks the account as a certificate
	 * account, a flag onNext reads before its duplicate-address check. If storing fails, the error
	 * dialog is posted, but keepAccount is still set and the same direction is checked again.
	 */
	private void acceptCertificate(X509Certificate certificate,
			final AccountSetupCheckSettings.CheckDirection direction) {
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
	 * Both dialog ids take no action on the positive button.
	 */
	public void doPositiveClick(int dialogId) {
		if (dialogId == R.id.mx_dialog_account_setup_error) {
		} else if (dialogId == R.id.mx_dialog_account_setup_oauth_error) {

		}
	}

	public void dialogCancelled(int dialogId) {
	}

	/**
	 * On the setup error, the button opens the manual incoming settings unless keepAccount is set,
	 * then finishes. On the auth error, the unsaved account is deleted unless keepAccount is set,
	 * and the screen stays open so the user can edit and try again.
	 */
	public void doNegativeClick(int dialogId) {

		if (dialogId == R.id.mx_dialog_account_setup_error) {
			if (keepAccount == false) {
				AccountSetupActivity.actionIncomingSettings(AccountSetupBasics.this, mAccount, true);
			}
			finish();
		} else if (dialogId == R.id.mx_dialog_account_setup_oauth_error) {
			String email = mAccount.getEmail();
			if (keepAccount == false) {
				Preferences.getPreferences(this).deleteAccount(mAccount);
			}

		}
	}

	/**
	 * Builds the fragment tag from the id, for example "dialog-42" for an id of 42.
	 */
	private String getDialogTag(int dialogId) {
		return String.format(Locale.US, "dialog-%d", new Object[] { Integer.valueOf(dialogId) });
	}

	/**
	 * Used when the intent names an existing account. It clears the auth-failed mark for the typed
	 * address and trims both values when they are non-empty. It then decodes the stored store and
	 * transport URIs, swaps in the new username and password, encodes them again and rechecks the
	 * incoming server. keepAccount is set so that a failure does not lead to manual setup or
	 * deletion. Any exception is only printed.
	 */
	private void resetAccount() {
		try {
			String strLoginName = mEmailView.getText().toString();
			PreferenceUtils.resetAuthFailedAccount(this, strLoginName);
			String strLoginPassword = mPasswordView.getText().toString();
			if (!strLoginName.isEmpty()) {
				strLoginName = strLoginName.trim();
			}
			if (!strLoginPassword.isEmpty()) {
				strLoginPassword = strLoginPassword.trim();
			}
			ServerSettings settings = Store.decodeStoreUri(mAccount.getStoreUri());
			settings = settings.newUsernameAndPassword(strLoginName, strLoginPassword);
			String userPassword = Store.createStoreUri(settings);
			mAccount.setStoreUri(userPassword);
			settings = Transport.decodeTransportUri(mAccount.getTransportUri());
			settings = settings.newUsernameAndPassword(strLoginName, strLoginPassword);
			userPassword = Transport.createTransportUri(settings);
			mAccount.setTransportUri(userPassword);
			keepAccount = true;
			checkIncoimgAndOutgoing(AccountSetupCheckSettings.CheckDirection.INCOMING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onNext() {
		showWaittingDialog();
		// Reads the account from the intent again, replacing any mAccount restored from saved
		// state.
		accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
		mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
		if (!TextUtils.isEmpty(accountUuid) && mAccount != null) {
			MXLog.log("mxmail", "[AccountSetupBasics] reset account");
			resetAccount();
			return;
		}
		final String aMail = this.mEmailView.getText().toString();
		MXLog.log("mxmail", "[AccountSetupBasics] input email: " + aMail);
		final String password = this.mPasswordView.getText().toString();
		boolean belongToCertificateAccount = false;
		if (mAccount != null) {
			belongToCertificateAccount = mAccount.isBelongToCertificateAccount();
		}
		MXCurrentUser mUser = MXAPI.getInstance(AccountSetupBasics.this).currentUser();
		String emailContainer = null;
		if (mUser != null) {
			emailContainer = mUser.getEmail();
		}
		// Setup stops with a toast only when all three hold: the address is already stored, the
		// account is not a certificate account, and the address equals the current user's email.
		// Otherwise the provider lookup continues.
		if (!checkEmailExist(aMail) || (belongToCertificateAccount == true) || (!aMail.equals(emailContainer))) {
		} else {
			MXLog.log("mxmail", "[AccountSetupBasics] exist account is " + aMail);
			Toast.makeText(this, getString(R.string.mx_mail_account_exist_toast), Toast.LENGTH_LONG).show();
			if (!isFinishing() && null != waitingDialog) {
				waitingDialog.dismiss();
			}
			return;
		}
		final String[] emailParts = splitEmail(aMail);
		final String domain = emailParts[1];
		MXLog.log("mxmail", "[AccountSetupBasics] login mail is {} and domain is {}", aMail, domain);
		// The lookup is asynchronous. The callback shows a progress title and message, and its
		// success and failure handlers choose between automatic and manual setup.
		MXMailService.getInstance().findProviderForDomain(this, domain,
				new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title),
						getResources().getString(R.string.mx_warning_dialog_in_progress)) {
					@Override
					public void success(Object result) {
						MXLog.log("mxmail", "[AccountSetupBasics] find provider for domain succeed!");
						// A null result keeps the previous mProvider, which may have been restored
						// from saved state.
						if (null != result) {
							mProvider = (Provider) result;
						}
						String userName = null;
						if(!TextUtils.isEmpty(mEtEmailReal.getText().toString())){
							userName = mEtEmailReal.getText().toString();
						}else{
							userName = emailParts[0];
						}
						if (null == mProvider) {
							MXLog.log("mxmail", "[AccountSetupBasics] no default settings for account" + domain);
							onManualSetup();
							return;
						} else if (mProvider.support_exchange
								&& !PreferenceUtils.isSupportExchangeNotify(AccountSetupBasics.this, aMail)) {
							MXMailService.getInstance().registerExchange(AccountSetupBasics.this, aMail,
									userName, password, new WBViewCallBack(AccountSetupBasics.this) {

										@Override
										public void success(Object result) {
											super.success(result);
											MXLog.log("mxmail", "[AccountSetupBasics] save notify new mail: " + aMail);
											PreferenceUtils.registerExchangePushService(AccountSetupBasics.this, aMail);
										}

										@Override
										public void failure(MXError error) {
										}
									});
						}
						// A provider note is shown first, on the UI thread; its OK button then
						// runs finishAutoSetup.
						if (mProvider.note != null) {
							MXLog.log("mxmail", "[AccountSetupBasics] show note dialog");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showDialog(DIALOG_NOTE);
								}
							});
						} else {
							MXLog.log("mxmail", "[AccountSetupBasics] finishAutoSetup");
							finishAutoSetup();
						}

					}

					@Override
					public void failure(MXError error) {
						MXLog.log("mxmail", "[AccountSetupBasics] find domain failed: " + error.getMessage());
						// Error code 404 switches to manual setup; any other error is left to the
						// base callback.
						if (error.getErrorCode() == 404) {
							MXLog.log("mxmail", "[AccountSetupBasics] find domain failed and onManualsetup");
							onManualSetup();
						} else {
							super.failure(error);
						}

					}
				});
	}

	private boolean checkEmailExist(String aEmail) {
		boolean isExist = false;
		Account[] accounts = Preferences.getPreferences(this).getAccounts();
		for (int i = 0; i < accounts.length; i++) {
			String email = accounts[i].getEmail();
			if (aEmail.equals(email)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * Runs on the check thread. After the first incoming success it starts the outgoing check. A
	 * later incoming success does nothing once mCheckedIncoming is set. After an outgoing success
	 * it saves the account, enables the mail services and opens the app or the naming screen.
	 */
	private void checkServerSettingsDone(final AccountSetupCheckSettings.CheckDirection direction) {

		{
			if (direction == AccountSetupCheckSettings.CheckDirection.INCOMING) {
				if (mCheckedIncoming == false) {
					MXLog.log("mxmail", "[AccountSetupBasics] checked incoming finished, Now check outgoing");
					mCheckedIncoming = true;
					// Cleared so that an outgoing failure leads to the manual settings screen.
					keepAccount = false;
					checkIncoimgAndOutgoing(AccountSetupCheckSettings.CheckDirection.OUTGOING);
				}
			} else if (direction == AccountSetupCheckSettings.CheckDirection.OUTGOING) {
				MXLog.log("mxmail", "[AccountSetupBasics] checked outgoing finished");
				// The description is set to the address because the auth-failed reset below is
				// keyed on it.
				mAccount.setDescription(mAccount.getEmail());
				mAccount.refreshMXConversation(this);
				mAccount.save(Preferences.getPreferences(AccountSetupBasics.this));
				MXMail.setMailServices(this, true);
				MXMail.setServicesEnabled(this);
				PreferenceUtils.resetAuthFailedAccount(this, mAccount.getDescription());
				MXCurrentUser user = MXAPI.getInstance(this).currentUser();
				Log.i("Demo_mail", "[AccountSetupBasics][onActivityResult]currentUser:" + user);
				// With a current user, the account takes that user's name and the app loads.
				// Without one, the user names the account on the next screen.
				if (null != user) {
					mAccount.setName(user.getName());
					mAccount.save(Preferences.getPreferences(this));
					AppLoadingActivity.loadApp(this, null, mAccount.getEmail());
				} else {
					AccountSetupNames.actionSetNames(this, mAccount);
				}

				// The 1500 ms delay keeps the progress dialog up while the next screen starts,
				// then dismisses it and closes this one.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing() && null != waitingDialog) {
							waitingDialog.dismiss();
						}
						finish();
					}
				}, 1500);

			}
		}
	}

	private void onManualSetup() {
		String email = mEmailView.getText().toString();
		String[] emailParts = splitEmail(email);
		String userName = null;
		if(!TextUtils.isEmpty(mEtEmailReal.getText().toString())){
			userName = mEtEmailReal.getText().toString();
		}else{
			userName = emailParts[0];
		}
		MXLog.log("mxmail", "[AccountSetupBasics] [onManualSetup] real email user name is {} ",
				userName);
		String domain = emailParts[1];
		MXLog.log("mxmail", "[AccountSetupBasics] [onManualSetup] domain is {} ", domain);
		AuthType authType = AuthType.PLAIN;
		String password = mPasswordView.getText().toString();
		if (null == mAccount || null == Preferences.getPreferences(this).getAccount(mAccount.getUuid())) {
			mAccount = null;
			mAccount = Preferences.getPreferences(this).newAccount();
		}
		mAccount.setName(getOwnerName());
		mAccount.setEmail(email);
		ServerSettings storeServer = new ServerSettings("IMAP", "mail." + domain, -1, ConnectionSecurity.SSL_TLS_REQUIRED,
				authType, userName, password, null);

		ServerSettings sendServer = new ServerSettings("SMTP", "mail." + domain, -1,
				ConnectionSecurity.SSL_TLS_REQUIRED, authType, userName, password, null);
		String storeAddress = Store.createStoreUri(storeServer);
		MXLog.log("mxmail", "[AccountSetupBasics] [onManualSetup]store host is {}", Uri.parse(storeAddress).getHost());
		String sendAddress = Transport.createTransportUri(sendServer);
		mAccount.setStoreUri(storeAddress);
		mAccount.setTransportUri(sendAddress);
		mAccount.setDraftsFolderName(getString(R.string.mx_mail_special_mailbox_name_drafts));
		mAccount.setDeleteFolderName(getString(R.string.mx_mail_special_mailbox_name_trash));
		mAccount.setTrashFolderName(getString(R.string.mx_mail_special_mailbox_name_trash));
		mAccount.setSentFolderName(getString(R.string.mx_mail_special_mailbox_name_sent));
		mAccount.setArchiveFolderName(getString(R.string.mx_mail_special_mailbox_name_archive));
		if (domain.endsWith(".yahoo.com")) {
			mAccount.setSpamFolderName("Bulk Mail");
		} else {
			mAccount.setSpamFolderName(getString(R.string.mx_mail_special_mailbox_name_spam));
		}
		AccountSetupActivity.actionIncomingSettings(this, mAccount, true);
		finish();
	}


	 /**
	  * Both the next and init buttons run onNext, the manual-setup button goes to onManualSetup,
	  * and any other id is ignored.
	  */
	 public void onClick(View v)
	 {
		 int id = v.getId();
		 if (id == R.id.next || id == R.id.init_btn) {
			 onNext();
		 } else if (id == R.id.manual_setup) {
			 onManualSetup();
		 }
	 }
	private String[] splitEmail(String email) {
		String[] retParts = new String[2];
		String[] emailParts = email.split("@");
		retParts[0] = (emailParts.length > 0 ? emailParts[0] : "");
		retParts[1] = (emailParts.length > 1 ? emailParts[1] : "");
		return retParts;
	}

	/**
	 * Server defaults for a domain, returned by the provider lookup. It is Serializable so
	 * onSaveInstanceState can store it. The username templates may contain "$email", "$user" and
	 * "$domain". A non-null note triggers the note dialog, and support_exchange triggers push
	 * registration.
	 */
	public static class Provider implements Serializable {
		private static final long serialVersionUID = 8511656164616538989L;
		public String id;
		public String label;
		public String domain;
		public URI incomingUriTemplate;
		public String incomingUsernameTemplate;
		public URI outgoingUriTemplate;
		public String outgoingUsernameTemplate;
		public String note;
		public boolean support_exchange;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home item closes the screen, like the header back button.
		case android.R.id.home:
			finish();
			return true;
		}
		return false;
	}

	/**
	 * When this callback is delivered, the action bar setup is applied again.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initializeActionBar();
	}
}
