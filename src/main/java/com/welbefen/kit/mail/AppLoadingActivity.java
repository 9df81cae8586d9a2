/*
 * Decides which mail screen to open at startup. The static loadApp overloads clear account data
 * through Preferences.resetAccountData and start this activity, passing app info, an email or a
 * keep-account flag as extras. actionCheckSettings instead keeps the account data, stores the
 * account in the static mAccount, and passes its UUID and a check direction. onCreate reads those
 * extras and then hands off to the incoming settings check, runs database upgrades, opens an
 * existing account, or schedules new account setup. It finishes itself in every branch except the
 * settings check, which stays open so onActivityResult can chain the incoming check to an outgoing
 * one and then save mAccount.
 */
package com.welbefen.kit.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.BaseAccount;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.FolderList;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.activity.UpgradeDatabases;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupCheckSettings;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupNames;
import com.welbefen.kit.mail.k9.search.LocalSearch;
import com.welbefen.kit.mail.k9.search.SearchAccount;
import com.welbefen.kit.mail.util.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppLoadingActivity extends BaseActivity {

    /**
     * Shared across instances: it is set by actionCheckSettings and read by onActivityResult,
     * which needs it non-null, and that holds only after actionCheckSettings has run in this
     * process.
     */
    private static Account mAccount;
    /**
     * Read from EXTRA_KEEP_ACCOUNT in onCreate, false if the extra is absent, and forwarded to the
     * incoming settings check.
     */
    private        boolean keepAccount;
    /**
     * Per instance and false until the first RESULT_OK, so onActivityResult can tell whether the
     * incoming check (false) or the outgoing check (true) just succeeded.
     */
    private boolean mCheckedIncoming = false;

    /**
     * Clears account data before launching. When app info is given, it stores the avatar URL and
     * chat display order under the mail app ID and puts the info in the "mail_app" extra; onCreate
     * saves the same two values again from that extra.
     */
    public static void loadApp(Context context, MXAppInfo mxAppInfo) {

        Preferences.getPreferences(context).resetAccountData();

        Intent i = new Intent(context, AppLoadingActivity.class);
        if (mxAppInfo != null) {
            MXPreferenceEngine.getInstance(context).saveAppInfoAvatar(mxAppInfo.getAvatarUrl(), MXMail.getInstance().getMailAppID(context));
            MXPreferenceEngine.getInstance(context).saveCustomConversationDisplayOrder(mxAppInfo.getChatDisplayOrder(), MXMail.getInstance().getMailAppID
                    (context));
            i.putExtra("mail_app", mxAppInfo);
        }
        context.startActivity(i);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
     * non-Activity context, and passes keepAccount; the avatar and display order are saved only
     * later, in onCreate.
     */
    public static void loadApp(Context context, MXAppInfo appId, boolean keepAccount) {
        Preferences.getPreferences(context).resetAccountData();

        Intent i = new Intent(context, AppLoadingActivity.class);
        if (appId != null) {
            i.putExtra("mail_app", appId);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_KEEP_ACCOUNT", keepAccount);
        context.startActivity(i);
    }

    /**
     * Passes an email under "mail_accout_id"; onCreate opens the account whose getEmail() equals
     * it.
     */
    public static void loadApp(Context context, MXAppInfo appId, String email) {
        Preferences.getPreferences(context).resetAccountData();

        Intent i = new Intent(context, AppLoadingActivity.class);
        i.putExtra("mail_accout_id", email);
        if (appId != null) {
            i.putExtra("mail_app", appId);
        }
        context.startActivity(i);
    }

    /**
     * Unlike loadApp it keeps account data, records the account in mAccount for onActivityResult,
     * and passes a direction, which onCreate needs together with the "account" extra to take the
     * settings-check path.
     */
    public static void actionCheckSettings(Context context, Account account, MXAppInfo
            mxAppInfo,
            String mAuthtoken,
                                           AccountSetupCheckSettings.CheckDirection direction, boolean keepAccount) {

        mAccount = account;
        PreferenceUtils.saveAPPFTTStatus(context);
        Intent i =  new Intent(context, AppLoadingActivity.class);
        i.putExtra("account", account.getUuid());
        i.putExtra("checkDirection", direction);
        i.putExtra("EXTRA_KEEP_ACCOUNT", keepAccount);

        if ( mxAppInfo != null) {
            i.putExtra("mail_app", mxAppInfo);
        }
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i("MXMail", "[AppLoadingActivity][onCreate]");
        super.onCreate(savedInstanceState);
        String mAccountID = getIntent().getStringExtra("account");
        keepAccount = getIntent().getBooleanExtra("EXTRA_KEEP_ACCOUNT", false);
        AccountSetupCheckSettings.CheckDirection direction = (AccountSetupCheckSettings.CheckDirection) getIntent().getSerializableExtra
                ("checkDirection");
        // Both the account UUID and a direction are required here; the check starts with INCOMING
        // whatever direction was passed, and the method returns without finish() so this activity
        // remains for onActivityResult.
        if (!TextUtils.isEmpty(mAccountID) && direction != null) {
            AccountSetupCheckSettings.actionCheckSettings(this, Preferences.getPreferences(this)
                            .getAccount
                                    (mAccountID),
                    AccountSetupCheckSettings.CheckDirection.INCOMING, keepAccount);
            return;
        }

        Preferences prefs = Preferences.getPreferences(this);
        Account[] accounts = prefs.getAccounts();

        Intent myIntent = getIntent();
        String accoutUUID = myIntent.getStringExtra("mail_accout_id");
        // Any non-null "mail_app" extra is cast to MXAppInfo, so callers must put only MXAppInfo
        // under that key.
        Serializable appId = myIntent.getSerializableExtra("mail_app");
        Log.i("MXMail", "[onCreate]accoutUUID:" + accoutUUID);
        if (appId != null) {
            MXAppInfo appInfo = (MXAppInfo) appId;
            String avatarUrl = appInfo.getAvatarUrl();
            MXPreferenceEngine.getInstance(this).saveAppInfoAvatar(avatarUrl, MXMail
                    .getInstance().getMailAppID(this));
            MXPreferenceEngine.getInstance(this).saveCustomConversationDisplayOrder(appInfo
                    .getChatDisplayOrder(), MXMail.getInstance().getMailAppID(this));
        }

        PreferenceUtils.isAPPFTT(this);

        // Reached when accounts exist or an import was requested: upgrades are tried first, then
        // an account is opened.
        if ("importSettings".equals(myIntent.getAction()) || accounts.length >= 1) {
            Log.i("MXMail", "[onCreate]actionUpgradeDatabases");
            // A true result means the upgrade flow took over, so this activity only finishes.
            if (UpgradeDatabases.actionUpgradeDatabases(this, myIntent)) {
                finish();
                return;
            }
            // "startup" defaults to true, so only an explicit false skips opening; with the
            // importSettings action and no accounts, nothing is opened.
            if (myIntent.getBooleanExtra("startup", true) && accounts.length > 0) {
                // With no email, the default account opens, falling back to the first stored
                // account.
                if (accoutUUID == null || "".equals(accoutUUID)) {
                    Account defaultAccount = Preferences.getPreferences(this)
                            .getDefaultAccount();
                    if (defaultAccount != null) {
                        onOpenAccount(defaultAccount);
                    } else {
                        onOpenAccount(accounts[0]);
                    }
                } else {
                    // The loop has no break, so each account whose email matches is opened; with
                    // no match, none opens and the activity still finishes.
                    for (int i = 0; i < accounts.length; i++) {
                        if (accounts[i].getEmail().equals(accoutUUID)) {
                            onOpenAccount(accounts[i]);
                        }
                    }
                }

            }
            finish();
            return;
        }

        // Reached only with no accounts and no importSettings action: setup is posted 50 ms later
        // on the main looper while finish() runs at once, so the runnable fires after this
        // activity has begun finishing.
        Handler delayedTasksHandler = new Handler(getMainLooper());

        // No account yet: start the account setup
        delayedTasksHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AccountSetupBasics.actionNewAccount(AppLoadingActivity.this);
            }
        }, 50); // Wait 50 ms
        finish();
    }

    /*
     * Starts the next Activity
     */
    private boolean onOpenAccount(BaseAccount account) {
        // Search accounts open their related search directly; a plain account must be enabled and
        // available, otherwise false is returned and nothing opens.
        if ((account instanceof SearchAccount)) {
            SearchAccount unreadAccount = (SearchAccount) account;

            MessageList.actionDisplaySearch(this, unreadAccount.getRelatedSearch(), false, false);
        } else {
            final Account realAccount = (Account) account;

            if (!realAccount.isEnabled()) {
                onActivateAccount(realAccount);
                return false; // Do not finish current activity.
            }
            if (!realAccount.isAvailable(this)) {
                String toastText = getString(R.string.mx_mail_account_unavailable, account
                        .getDescription());
                Toast toast = Toast.makeText(getApplication(), toastText, Toast.LENGTH_SHORT);
                toast.show();
                Log.i("MXMail", "refusing to open account that is not available");
                return false; //Do not finish current activity
            }

            // "-NONE-" as the auto-expand folder means there is no folder to open, so the folder
            // list is shown instead.
            if ("-NONE-".equals(realAccount.getAutoExpandFolderName())) {
                FolderList.actionHandleAccount(this, realAccount);
            } else {
                // Open the INBOX (or whatever folder the account's set to open by default)
                final LocalSearch search = new LocalSearch(realAccount.getAutoExpandFolderName());
                // The search is limited to that one folder and this account's UUID, so for example
                // only INBOX of this one account is listed.
                search.addAllowedFolder(realAccount.getAutoExpandFolderName());
                search.addAccountUuid(realAccount.getUuid());

                // Display is posted 50 ms later; search is final so the runnable can capture it.
                Handler delayedTasksHandler = new Handler(getMainLooper());
                delayedTasksHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MessageList.actionDisplaySearch(AppLoadingActivity.this,
                                search, false, true);
                    }
                }, 50); // Wait 50 ms

            }
        }
        // True means a screen was started or posted.
        return true;
    }

    /**
     * Wraps the single account in a list because promptForServerPasswords takes a list.
     */
    private void onActivateAccount(Account account) {
        List<Account> disabledAccounts = new ArrayList<Account>();
        disabledAccounts.add(account);
        promptForServerPasswords(disabledAccounts);
    }

    private void promptForServerPasswords(final List<Account> disabledAccounts) {
    }

    /**
     * This override and the lifecycle overrides after it up to onDestroy only log under the MXMail
     * tag before delegating to the superclass.
     */
    @Override
    protected void onResume() {
        Log.i("MXMail", "[AppLoadingActivity][onResume]");
        super.onResume();
    }


    @Override
    protected void onPause() {
        Log.i("MXMail", "[AppLoadingActivity][onPause]");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i("MXMail", "[AppLoadingActivity][onStop]");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i("MXMail", "[AppLoadingActivity][onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("MXMail", "[AppLoadingActivity][onActivityResult]");
        // A cancelled check ends this activity; result codes other than CANCELED and OK are
        // ignored.
        if (resultCode == RESULT_CANCELED)
            finish();
        else if (resultCode == RESULT_OK) {
            Log.i("MXMail", "[AppLoadingActivity][onActivityResult]mCheckedIncoming:" +
                    mCheckedIncoming);
            // The first success is the incoming check: it is flagged and the outgoing check on
            // mAccount starts after 1 s, with keepAccount fixed to false.
            if (!mCheckedIncoming) {
                mCheckedIncoming = true;
                Handler delayedTasksHandler = new Handler(getMainLooper());
                delayedTasksHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AccountSetupCheckSettings.actionCheckSettings(AppLoadingActivity.this,
                                mAccount, AccountSetupCheckSettings.CheckDirection.OUTGOING, false);
                    }
                }, 1000); // Wait 1 s

            } else {
                // On the second success, the description becomes the email, conversations are
                // refreshed and the account is saved before mail services are enabled.
                mAccount.setDescription(mAccount.getEmail());
                mAccount.refreshMXConversation(this);
                mAccount.save(Preferences.getPreferences(this));
                MXMail.setServicesEnabled(this);
                MXCurrentUser mxCurrentUser = MXAPI.getInstance(this).currentUser();

                // With a logged-in MX user, the account name is taken from that user and saved
                // again, and the app is reloaded through loadApp, which clears account data first;
                // without a user, the names screen opens instead.
                if (mxCurrentUser != null) {
                    mAccount.setName(mxCurrentUser.getName());
                    mAccount.save(Preferences.getPreferences(this));
                    loadApp(this, null);
                } else {
                    AccountSetupNames.actionSetNames(this, mAccount);
                }

                // The activity finishes only after the outgoing check; after the first success it
                // stays open so the second result can arrive.
                finish();
            }

        }

    }
}
