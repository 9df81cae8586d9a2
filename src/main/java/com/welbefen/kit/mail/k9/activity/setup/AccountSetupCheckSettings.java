/*
 * Tests an account's incoming and outgoing mail server settings on a worker thread behind a
 * progress dialog, then saves the account and moves setup on. onCreate reads the account UUID,
 * direction and keep flag from the intent and starts a thread that runs checkIncoimgAndOutgoing; a
 * successful INCOMING check continues into the OUTGOING check on the same thread through
 * checkServerSettingsDone. The worker reaches the UI only through runnables posted to mHandler,
 * and those runnables skip their work once mDestroyed is set. Failures open confirmation dialog
 * fragments or a certificate dialog, and their button callbacks decide whether to finish, reopen
 * server settings, delete the account or relaunch the check.
 */
package com.welbefen.kit.mail.k9.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.mail.AppLoadingActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.account.AccountSetupActivity;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.fragment.ConfirmationDialogFragment;
import com.welbefen.kit.mail.k9.mail.AuthenticationFailedException;
import com.welbefen.kit.mail.k9.mail.CertificateValidationException;
import com.welbefen.kit.mail.k9.mail.Store;
import com.welbefen.kit.mail.k9.mail.Transport;
import com.welbefen.kit.mail.k9.mail.filter.Hex;
import com.welbefen.kit.mail.k9.mail.store.WebDavStore;
import com.welbefen.kit.mail.util.PreferenceUtils;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Checks the given settings to make sure that they can be used to send and
 * receive mail.
 */
public class AccountSetupCheckSettings extends K9Activity implements
		View.OnClickListener,
		ConfirmationDialogFragment.ConfirmationDialogFragmentListener {

	/**
	 * Intent extra holding the account UUID, not the Account itself; onCreate resolves it through
	 * Preferences.
	 */
	public static final String EXTRA_ACCOUNT = "account";
	/**
	 * Holds a CheckDirection, read back in onCreate with getSerializableExtra.
	 */
	public static final String EXTRA_CHECK_DIRECTION = "checkDirection";
	/**
	 * Boolean extra that onCreate reads with a default of true when it is absent.
	 */
	public static final String EXTRA_KEEP_ACCOUNT = "EXTRA_KEEP_ACCOUNT";
	/**
	 * onActivityResult ignores the request code and forwards any result code to this activity's
	 * own caller.
	 */
	public static final int ACTIVITY_REQUEST_CODE = 1;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * worker thread run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private ProgressBar mProgressBar;

	private TextView mMessageView;
	private Account mAccount;
	/**
	 * mCanceled is set by the cancel button and by onDestroy, and the worker polls it between
	 * stages; mDestroyed is set only in onDestroy.
	 */
	private boolean mCanceled;
	private boolean mDestroyed;
	private AccountSetupCheckSettings.CheckDirection mDirection;

	/* about MX params BEGIN*/
	private boolean keepAccount;
	/**
	 * Non-cancelable dialog shown in onCreate; the only dismiss is in the delayed runnable after a
	 * successful outgoing check.
	 */
	private ProgressDialog waitingDialog;
	private ActionBar mActionBar;
	private MXVariableTextView mTvTitle;
	private ImageButton mBtnBack;

	/* about MX params END*/

	public enum CheckDirection {
		INCOMING, OUTGOING
	}

	/**
	 * Launches a check for a result, with NO_HISTORY so the screen leaves the back stack once the
	 * user navigates away. acceptCertificate also calls this to start a fresh check, passing
	 * keepAccount as true.
	 */
	public static void actionCheckSettings(final Activity context,
			final Account account,
			final AccountSetupCheckSettings.CheckDirection direction, final boolean keepAccount) {
		Log.i("MXMail","[AccountSetupCheckSettings][actionCheckSettings]");
		Log.i("MXMail","[AccountSetupCheckSettings][actionCheckSettings]direction:"+direction);
		PreferenceUtils.saveAPPFTTStatus(context);
		Intent i = new Intent(context, AccountSetupCheckSettings.class);
		i.putExtra(EXTRA_ACCOUNT, account.getUuid());
		i.putExtra(EXTRA_CHECK_DIRECTION, direction);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.putExtra(EXTRA_KEEP_ACCOUNT, keepAccount);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Log.i("MXMail","[AccountSetupCheckSettings][actionCheckSettings]startActivityForResult");
		Log.i("MXMail","[AccountSetupCheckSettings][actionCheckSettings]context:"+context);
		context.startActivityForResult(i, ACTIVITY_REQUEST_CODE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("MXMail","[AccountSetupCheckSettings][onCreate]");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_mail_account_setup_check_settings);
		mMessageView = (TextView) findViewById(R.id.message);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		setMessage(R.string.mx_mail_account_setup_check_settings_retr_info_msg);
		mProgressBar.setIndeterminate(true);

		String accountUuid = getIntent().getStringExtra(EXTRA_ACCOUNT);
		mAccount = Preferences.getPreferences(this).getAccount(accountUuid);
		mDirection = (CheckDirection) getIntent().getSerializableExtra(
				EXTRA_CHECK_DIRECTION);
		// A caller that omits the extra is treated as keeping the account.
		keepAccount = getIntent().getBooleanExtra(EXTRA_KEEP_ACCOUNT,true);
		Log.i("MXMail","[AccountSetupCheckSettings][onCreate]mAccount:"+mAccount);
		Log.i("MXMail","[AccountSetupCheckSettings][onCreate]mDirection:"+mDirection);
		initializeActionBar();
		// The dialog is shown before the thread starts, so it covers the whole check.
		showWaittingDialog();
		// The thread is not stored anywhere, so it cannot be interrupted; cancelling relies only
		// on the mCanceled and mDestroyed flags.
		new Thread() {
			@Override
			public void run() {
				AccountSetupCheckSettings.this.checkIncoimgAndOutgoing(
						AccountSetupCheckSettings.this.mDirection);
			};
		}.start();
	}

	/**
	 * Runs on the worker thread. The parameter mDirection shadows the field: the stage branches
	 * use the parameter, and the notification clearing uses the field. Each stage either returns
	 * normally or throws to one of the three catch blocks below, which skips every later stage.
	 * For example, a wrong password during store.checkSettings lands in the
	 * AuthenticationFailedException handler, so the folder listing never runs.
	 */
	private void checkIncoimgAndOutgoing(CheckDirection mDirection) {
		Log.i("MXMail","[AccountSetupCheckSettings][onCreate][run]mDirection");
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try {

			Log.i("MXMail","[AccountSetupCheckSettings][onCreate][run]mDestroyed:"+mDestroyed);
			Log.i("MXMail","[AccountSetupCheckSettings][onCreate][run]mCanceled:"+mCanceled);
			// This checkpoint is repeated before, between and after the stages: a destroyed
			// activity returns silently, and a cancelled one finishes.
			if (mDestroyed) {
				return;
			}
			if (mCanceled) {
				finish();
				return;
			}

			MessagingController controller = MessagingController
					.getInstance(getApplication());
			// uses the direction this activity was started with
			controller.clearCertificateErrorNotifications(this, mAccount,
					this.mDirection);
			// The incoming stage verifies the store login, then lists folders and synchronizes the
			// inbox so the new account starts with data.
			if (mDirection == CheckDirection.INCOMING) {
				Store store = mAccount.getRemoteStore();
				if (store instanceof WebDavStore) {
					setMessage(R.string.mx_mail_account_setup_check_settings_authenticate);
				} else {
					setMessage(R.string.mx_mail_account_setup_check_settings_check_incoming_msg);
				}
				store.checkSettings();

				if (store instanceof WebDavStore) {
					setMessage(R.string.mx_mail_account_setup_check_settings_fetch);
				}
				// The global background-ops mode is forced to ALWAYS before the first folder
				// listing and sync.
				MXMail.setBackgroundOps(MXMail.BACKGROUND_OPS.ALWAYS);
				MessagingController.getInstance(getApplication())
						.listFoldersSynchronous(mAccount, true, null);
				MessagingController.getInstance(getApplication())
						.synchronizeMailbox(mAccount,
								mAccount.getInboxFolderName(), null, null);
			}
			if (mDestroyed) {
				return;
			}
			if (mCanceled) {
				finish();
				return;
			}
			// The outgoing stage closes the transport before opening it, so open starts from a
			// closed state. It then closes it again, which proves connection and authentication
			// without sending anything.
			if (mDirection == CheckDirection.OUTGOING) {
				Log.i("MXMail","[AccountSetupCheckSettings][onCreate][run]mDirection is OUTGOING");
				// For WebDav stores the status text is left as it was.
				if (!(mAccount.getRemoteStore() instanceof WebDavStore)) {
					setMessage(R.string.mx_mail_account_setup_check_settings_check_outgoing_msg);
				}
				Transport transport = Transport.getInstance(mAccount);
				transport.close();
				transport.open();
				transport.close();
			}

			if (mDestroyed) {
				return;
			}
			if (mCanceled) {
				finish();
				return;
			}
			Log.i("MXMail","[AccountSetupCheckSettings][onCreate][run]setResult");
			// Reached only after every stage that applied to this direction returned without
			// throwing.
			checkServerSettingsDone(mDirection);
		} catch (final AuthenticationFailedException afe) {
			Log.e("MXMail", "Error while testing settings", afe);
			MXLog.log("MXMail", "AuthenticationFailedException"+afe);
			// The second argument to showOAuthErrorDialog is an empty string, so the format
			// placeholder in the auth message is filled with nothing.
			MXMail.authFailed(this, afe.getMessage(), mAccount.getDescription());
			showOAuthErrorDialog(
					R.string.mx_mail_account_setup_failed_dlg_auth_message_fmt,
					"");
		} catch (CertificateValidationException cve) {
			handleCertificateValidationException(cve);
		} catch (Throwable t) {
			Log.e("MXMail", "Error while testing settings", t);
			// A null exception message becomes "", so the formatted text does not show the word
			// null.
			String message =  t.getMessage() != null ? t.getMessage():"";
			showErrorDialog(
					R.string.mx_mail_account_setup_failed_dlg_server_message_fmt,
					message);
		}
	}

    /**
     * After the incoming check succeeds, checks the outgoing settings; after
     * the outgoing check succeeds, saves the account and continues the setup.
     */
	private void checkServerSettingsDone(final CheckDirection direction) {
        // keepAccount is cleared before the outgoing check. From here on, failure dialogs take the
        // first-add path of reopening incoming settings or deleting the account, even when the
        // activity started with keepAccount true.
        if (direction == CheckDirection.INCOMING) {
        	MXLog.log("mxmail","checked incoming finished, Now check outgoing");
        	keepAccount = false;
        	// This recursion stays on the worker thread; the outgoing run ends in the else branch
        	// below.
        	checkIncoimgAndOutgoing(CheckDirection.OUTGOING);
        } else if(direction == CheckDirection.OUTGOING) {
        	MXLog.log("mxmail","checked outgoing finished");
        	// The description becomes the email before saving, so resetAuthFailedAccount below is
        	// keyed by the email address.
        	mAccount.setDescription(mAccount.getEmail());
			mAccount.refreshMXConversation(AccountSetupCheckSettings.this);
        	mAccount.save(Preferences.getPreferences(this));
        	setResult(RESULT_OK);
        	MXMail.setMailServices(AccountSetupCheckSettings.this, true);
			MXMail.setServicesEnabled(AccountSetupCheckSettings.this);
			PreferenceUtils.resetAuthFailedAccount(this, mAccount.getDescription());
			MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
			Log.i("Dev_mail","[AccountSetupBasics][onActivityResult]currentUser:"+currentUser);
			// With a current MX user, the account takes that user's name, is saved a second time
			// and app loading starts. Without one, AccountSetupNames asks for the name.
			if(currentUser != null) {
				mAccount.setName(currentUser.getName());
				mAccount.save(Preferences.getPreferences(this));
				AppLoadingActivity.loadApp(this, null, mAccount.getEmail());
			} else {
				AccountSetupNames.actionSetNames(this,mAccount);
			}
			// Posted to the UI-thread handler, this runs 1500 ms after the next screen is
			// launched. The dismiss is skipped when the activity is already finishing, but finish
			// is called either way.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(!isFinishing()) {
						if(waitingDialog!= null) {
							waitingDialog.dismiss();
						}
					}
	        		finish();
	        	}
			},1500);
        }
    }
    
    /**
     * setCancelable(false) keeps the back key from closing the dialog while the checks run.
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
	 * Every call, whatever the path, also prints a stack trace of the caller to the log.
	 */
	@Override
	public void finish() {
		super.finish();
		Log.i("MXMail","[finish][xxxxxxxxxx]");
		new Exception().printStackTrace();
	}

	/**
	 * This and the lifecycle overrides below only log, then delegate to super.
	 */
	@Override
	protected void onStart() {
		Log.i("MXMail","[AccountSetupCheckSettings][onStart]");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.i("MXMail","[AccountSetupCheckSettings][onResume]");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i("MXMail","[AccountSetupCheckSettings][onPause]");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i("MXMail","[AccountSetupCheckSettings][onStop]");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.i("MXMail","[AccountSetupCheckSettings][onRestart]");
		super.onRestart();
	}

	/**
	 * A certificate chain allows the user to trust the server through acceptKeyDialog. Without a
	 * chain there is nothing to accept, so the generic server error is shown with the exception
	 * text or "".
	 */
	private void handleCertificateValidationException(
			CertificateValidationException cve) {
		Log.e("MXMail", "Error while testing settings", cve);
		if (cve.getCertChain() != null) {
			acceptKeyDialog(
					R.string.mx_mail_account_setup_failed_dlg_certificate_message_fmt,
					cve);
		} else {
			showErrorDialog(
					R.string.mx_mail_account_setup_failed_dlg_server_message_fmt,
					cve.getMessage() == null ? "" : cve.getMessage());
		}
	}

	/**
	 * Setting both flags stops the worker at its next checkpoint and makes posted runnables skip
	 * their UI work.
	 */
	@Override
	public void onDestroy() {
		Log.i("MXMail","[AccountSetupCheckSettings][onDestroy]");
		super.onDestroy();
		mDestroyed = true;
		mCanceled = true;
	}

	/**
	 * Posting lets the worker thread call this; text queued after destruction is dropped.
	 */
	private void setMessage(final int resId) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mDestroyed) {
					return;
				}
				mMessageView.setText(getString(resId));
			}
		});
	}

	/**
	 * Picks the most specific message available: the cause's cause, else the cause, else the
	 * exception's own message. "Unknown Error" remains only when ex is null. For each certificate
	 * in the chain it then lists the subject, any alternative names that match the account hosts,
	 * the issuer and a SHA-1 fingerprint.
	 */
	private void acceptKeyDialog(final int msgResId,
			final CertificateValidationException ex) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mDestroyed) {
					return;
				}
				String exMessage = "Unknown Error";

				if (ex == null) {
				} else if (ex.getCause() != null) {
					if (ex.getCause().getCause() != null) {
						exMessage = ex.getCause().getCause().getMessage();
					} else {
						exMessage = ex.getCause().getMessage();
					}
				} else {
					exMessage = ex.getMessage();
				}

				mProgressBar.setIndeterminate(false);

				StringBuilder chainInfo = new StringBuilder(100);
				// If SHA-1 is unavailable, sha1 stays null and the fingerprint lines are left out.
				MessageDigest sha1 = null;
				try {
					sha1 = MessageDigest.getInstance("SHA-1");
				} catch (NoSuchAlgorithmException e) {
					Log.e("MXMail", "Error while initializing MessageDigest",
							e);
				}

				// Declared final so the accept listener can read chain[0] later.
				final X509Certificate[] chain = ex.getCertChain();
				// We already know chain != null (tested before calling this
				// method)
				for (int i = 0; i < chain.length; i++) {
					// display certificate chain information
					// TODO: localize this strings
					chainInfo.append("Certificate chain[").append(i)
							.append("]:\n");
					chainInfo.append("Subject: ")
							.append(chain[i].getSubjectDN().toString())
							.append("\n");

					// display SubjectAltNames too
					// (the user may be mislead into mistakenly accepting an
					// entirely different certificate if the subject is
					// an intermediate CA and the SubjectAltNames are what
					// really identifies a server)
					try {
						// Java returns each entry as a two-element list of an Integer type tag and
						// a value, or null when the certificate has no such extension.
						Collection<List<?>> subjectAlternativeNames = chain[i]
								.getSubjectAlternativeNames();
						// The list of SubjectAltNames may be very long
						// TODO: display them in a scrollable dialog
						// TODO: localize this strings
						if (subjectAlternativeNames != null) {
							StringBuilder sb = new StringBuilder();
							// The count covers every alternative name, including those that are
							// skipped or do not match below.
							sb.append("Subject has ")
									.append(subjectAlternativeNames.size())
									.append(" alternative names\n");

							// we need these for matching
							String storeURIHost = Uri.parse(
									mAccount.getStoreUri()).getHost();
							String transportURIHost = Uri.parse(
									mAccount.getTransportUri()).getHost();

							for (List<?> subjectAlternativeName : subjectAlternativeNames) {
								Integer type = (Integer) subjectAlternativeName
										.get(0);
								Object value = subjectAlternativeName.get(1);
								String name = null;

								// Tags 1, 2, 6 and 7 come back as strings and are kept; every
								// other tag logs a warning and continues to the next entry.
								switch (type) {
								case 0:
									Log.w("MXMail",
											"SubjectAltName of type OtherName not supported.");
									continue;
								case 1:
									// RFC822Name
									name = (String) value;
									break;
								case 2:
									// DNSName
									name = (String) value;
									break;
								case 3:
									Log.w("MXMail",
											"unsupported SubjectAltName of type x400Address");
									continue;
								case 4:
									Log.w("MXMail",
											"unsupported SubjectAltName of type directoryName");
									continue;
								case 5:
									Log.w("MXMail",
											"unsupported SubjectAltName of type ediPartyName");
									continue;
								case 6:
									// UniformResourceIdentifier
									name = (String) value;
									break;
								case 7:
									// iPAddress
									name = (String) value;
									break;
								default:
									Log.w("MXMail",
											"unsupported SubjectAltName of unknown type");
									continue;
								}

								// A name is listed if it equals either host, ignoring case, or if
								// it is a wildcard whose suffix ends either host. For example,
								// "*.example.com" gives "example.com", and the host
								// "imap.example.com" ends with it, so the name is listed.
								if (name.equalsIgnoreCase(storeURIHost)
										|| name.equalsIgnoreCase(transportURIHost)) {
									// a matching SubjectAltName is enough to
									// make sure at least the user is warned
									// about having a certificate for someone
									// else,
									// so for the standard case the user knows
									// the host is who he thinks it is
									sb.append("Subject(alt): ").append(name)
											.append(",...\n");
								} else if (name.startsWith("*.")
										&& (storeURIHost.endsWith(name
												.substring(2)) || transportURIHost
												.endsWith(name.substring(2)))) {

									sb.append("Subject(alt): ").append(name)
											.append(",...\n");
								}
							}
							// The summary is added only when the certificate has alternative
							// names; a parsing exception skips just this part.
							chainInfo.append(sb);
						}
					} catch (Exception e) {
						// don't fail just because of subjectAltNames
						Log.w("MXMail",
								"cannot display SubjectAltNames in dialog", e);
					}

					chainInfo.append("Issuer: ")
							.append(chain[i].getIssuerDN().toString())
							.append("\n");
					// The fingerprint is the SHA-1 digest of the certificate's encoded bytes,
					// turned into characters by Hex.encodeHex.
					if (sha1 != null) {
						sha1.reset();
						try {
							char[] sha1sum = Hex.encodeHex(sha1.digest(chain[i]
									.getEncoded()));
							chainInfo.append("Fingerprint (SHA-1): ")
									.append(new String(sha1sum))
									.append("\n");
						} catch (CertificateEncodingException e) {
							Log.e("MXMail",
									"Error while encoding certificate", e);
						}
					}
				}

				// The message fills exMessage into msgResId's format, then appends the chain
				// details after a space.
				new AlertDialog.Builder(AccountSetupCheckSettings.this)
						.setTitle(
								getString(R.string.mx_mail_account_setup_failed_dlg_invalid_certificate_title))
						.setMessage(
								getString(msgResId, exMessage) + " "
										+ chainInfo.toString())
						.setCancelable(true)
						.setPositiveButton(
								getString(R.string.mx_mail_account_setup_failed_dlg_invalid_certificate_accept),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Only the first certificate in the chain is stored.
										acceptCertificate(chain[0]);
									}
								})
						.setNegativeButton(
								getString(R.string.mx_mail_account_setup_basics_manual_setup_action),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// On the first-add path the incoming settings editor is
										// reopened. The activity finishes either way.
										if(!keepAccount) {//for the first add 
											AccountSetupActivity.actionIncomingSettings(AccountSetupCheckSettings.this,mAccount,true);
										}
										finish();
									}
								}
						).show();
			}
		});
	}

	/**
	 * Stores the certificate for the current direction and flags the account. If storing throws,
	 * an error dialog is posted, and the check is relaunched with keepAccount true in both cases.
	 */
	private void acceptCertificate(X509Certificate certificate) {
		try {
			mAccount.addCertificate(mDirection, certificate);
			mAccount.setBelongToCertificateAccount(true);
		} catch (CertificateException e) {
			showErrorDialog(
					R.string.mx_mail_account_setup_failed_dlg_certificate_message_fmt,
					e.getMessage() == null ? "" : e.getMessage());
		}

		actionCheckSettings(AccountSetupCheckSettings.this, mAccount, mDirection,true);
	}

	/**
	 * The child's result code is passed on to this activity's caller; requestCode and data are
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("MXMail","[onActivityResult]");
		setResult(resultCode);
		finish();
	}

	/**
	 * Only raises the flag and updates the text. A network call already running is not
	 * interrupted, so the worker finishes the activity at its next checkpoint.
	 */
	private void onCancel() {
		mCanceled = true;
		setMessage(R.string.mx_mail_account_setup_check_settings_canceling_msg);
	}

	/**
	 * Only the view with id cancel is acted on.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			onCancel();
		}
	}

	/**
	 * Posted to the UI thread because it is called from the worker's catch blocks; args fill the
	 * format string in msgResId.
	 */
	private void showErrorDialog(final int msgResId, final Object... args) {
		mHandler.post(new Runnable() {
			public void run() {
				showDialogFragment(R.id.mx_dialog_account_setup_error,
						getString(msgResId, args));
			}
		});
	}

	/**
	 * Same posting as showErrorDialog, but for the OAuth dialog, which is built with a single OK
	 * label.
	 */
	private void showOAuthErrorDialog(final int msgResId,
			final Object... args) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showDialogFragment(
						R.id.mx_dialog_account_setup_oauth_error,
						getString(msgResId, args));
			}
		});
	}

	/**
	 * Throws RuntimeException for any id other than the two setup dialogs. commitAllowingStateLoss
	 * lets the dialog be added even after the activity has saved its state.
	 */
	private void showDialogFragment(int dialogId, String customMessage) {
		if (mDestroyed) {
			return;
		}
		mProgressBar.setIndeterminate(false);

		final DialogFragment fragment;
		if (dialogId == R.id.mx_dialog_account_setup_error) {
			fragment = ConfirmationDialogFragment
					.newInstance(
							dialogId,
							getString(R.string.mx_mail_account_setup_failed_dlg_title),
							customMessage,
							getString(R.string.mx_mail_account_setup_basics_manual_setup_action)
					);
		} else if (dialogId == R.id.mx_dialog_account_setup_oauth_error) {
			fragment = ConfirmationDialogFragment
					.newInstance(
							dialogId,
							getString(R.string.mx_mail_account_setup_failed_dlg_title),
							customMessage, getString(R.string.mx_ok));
		} else {
			throw new RuntimeException(
					"Called showDialog(int) with unknown dialog id.");
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(fragment, getDialogTag(dialogId));
		ft.commitAllowingStateLoss();
		fragment.setCancelable(false);
	}

	private String getDialogTag(int dialogId) {
		// Builds a tag of "dialog-" followed by the id in decimal; Locale.US keeps the digits
		// ASCII.
		return String.format(Locale.US, "dialog-%d", dialogId);
	}

	/**
	 * Both dialogs simply finish on the positive button.
	 */
	@Override
	public void doPositiveClick(int dialogId) {
		if (dialogId == R.id.mx_dialog_account_setup_error) {
			finish();
		} else if (dialogId == R.id.mx_dialog_account_setup_oauth_error) {
			finish();
		}
	}

	/**
	 * For the error dialog on the first-add path, the incoming settings are reopened. For the
	 * OAuth dialog, the email is read before any deletion, the account is deleted only on the
	 * first-add path, and basics setup restarts with that email and RESULT_CANCELED.
	 */
	@Override
	public void doNegativeClick(int dialogId) {
		if (dialogId == R.id.mx_dialog_account_setup_error) {
			if(!keepAccount) {
				AccountSetupActivity.actionIncomingSettings(this,mAccount,true);
			} 
			finish();
		} else if (dialogId == R.id.mx_dialog_account_setup_oauth_error) {
			String email = mAccount.getEmail();
			if(!keepAccount) {
				Preferences.getPreferences(this).deleteAccount(mAccount);
			}
			AccountSetupBasics.actionNewAccountClearTop(this, mAccount, email);
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	/**
	 * Nothing to do: showDialogFragment makes both fragments non-cancelable.
	 */
	@Override
	public void dialogCancelled(int dialogId) {
		
	}
	
	/**
	 * The action bar is configured and then hidden, so the visible title and back button come from
	 * the layout's own views.
	 */
	private void initializeActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setIcon(R.drawable.mx_btn_back);
		mActionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setHomeButtonEnabled(true);

		mActionBar.hide();

		TextView textView = (TextView) mActionBar
				.getCustomView().findViewById(R.id.actionbar_title_first);
		/* set title of the ActionBar */
		textView.setText(getString(R.string.mx_mail_title_validate_server_config));
		super.initActionBar();

		/* initialize some widgets on the ActionBar */
		mBtnBack = (ImageButton) findViewById(R.id.btn_mx_mail_mx_mail_account_check_settings_back);
		mTvTitle = (MXVariableTextView) findViewById(R.id.tv_mx_mail_account_check_settings_title);
		/* set title of title text */
		mTvTitle.setText(getString(R.string.mx_mail_title_validate_server_config));
		// Finishes without calling setResult, so the caller receives Android's default result
		// code, RESULT_CANCELED. A running worker stops at its next checkpoint once onDestroy sets
		// the flags.
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountSetupCheckSettings.this.finish();
			}
		});
	}
}
