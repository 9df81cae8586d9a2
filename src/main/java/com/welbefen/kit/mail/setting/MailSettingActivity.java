/*
 * Shows the mail settings screen, which lists every configured account by email address and offers
 * a debug toggle only when MXSharePreferenceEngine reports debug as enabled. onCreate builds the
 * header, the debug switch and the account list. It then gets the LocalBroadcastManager, registers
 * a receiver that closes the screen on the logout action, and sets up the action bar. onResume
 * clears and rebuilds the account rows so changes made in MailSettingInfoActivity show up, and
 * tapping a row opens that account's detail screen. The back button opens the default account, or
 * else the first listed one, before finishing.
 */
package com.welbefen.kit.mail.setting;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.BaseAccount;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.FolderList;
import com.welbefen.kit.mail.k9.activity.K9Activity;
import com.welbefen.kit.mail.k9.activity.MessageList;
import com.welbefen.kit.mail.k9.search.LocalSearch;
import com.welbefen.kit.mail.k9.search.SearchAccount;

public class MailSettingActivity extends K9Activity {


    private ActionBar mActionBar;


    private BroadcastReceiver finishBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Starts as an empty array so the back handler can test its length before any load. Each
     * initAccountList call replaces it.
     */
    private Account[] accounts = new Account[0];
    private LinearLayout accounts_container;


    public static void startSetting(Context context) {
        Intent intent = new Intent(context, MailSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_mail_activity_mail_setting);

        resetHeaderLayout();
        initDebugSwitcher();
        initAccountList();
        // Must be assigned before registReceiver, which registers through this manager.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        registReceiver();
        initializeActionBar();
    }

    private void resetHeaderLayout() {
        ImageButton mBtnBack = (ImageButton) findViewById(R.id.btn_mx_mail_activity_mail_setting_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Prefers the default account and falls back to the first account loaded by
                // initAccountList. If neither exists nothing is opened, but the screen still
                // finishes.
                Account account = Preferences.getPreferences(MailSettingActivity.this).getDefaultAccount();
                if (account != null) {
                    onOpenAccount(account);
                } else if (accounts.length > 0) {
                    onOpenAccount(accounts[0]);
                }
                finish();
            }
        });
    }

    /**
     * Returns false when the account is disabled or unavailable, the latter with a toast, and true
     * otherwise. A SearchAccount returns true without opening anything. The caller here ignores
     * the result.
     */
    private boolean onOpenAccount(BaseAccount account) {
        if (account instanceof SearchAccount) {
            return true;
        } else {
            Account realAccount = (Account) account;
            if (!realAccount.isEnabled()) {
                return false;
            }
            if (!realAccount.isAvailable(this)) {
                String toastText = getString(R.string.mx_mail_account_unavailable, account.getDescription());

                Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
                toast.show();

                Log.i("MXMail", "refusing to open account that is not available");
                return false;
            }
            // The "-NONE-" folder name routes to the folder list. Any other name opens a message
            // list limited to that one folder and this account's UUID.
            if ("-NONE-".equals(realAccount.getAutoExpandFolderName())) {
                FolderList.actionHandleAccount(this, realAccount);
            } else {
                LocalSearch tmpSearch = new LocalSearch(realAccount.getAutoExpandFolderName());
                tmpSearch.addAllowedFolder(realAccount.getAutoExpandFolderName());
                tmpSearch.addAccountUuid(realAccount.getUuid());
                MessageList.actionDisplaySearch(this, tmpSearch, false, true);
            }

        }
        return true;
    }


    private void initDebugSwitcher() {
        LinearLayout debugLayout = (LinearLayout) findViewById(R.id.mail_setting_debug);
        final CheckBox mail_setting_debug_check = (CheckBox) findViewById(R.id.mail_setting_debug_check);

        // When debug is off the method returns here, so the row keeps its layout visibility and
        // the checkbox is neither wired nor synced with MXMail.DEBUG.
        if (MXSharePreferenceEngine.isDebugEnable(this)) {
            debugLayout.setVisibility(View.VISIBLE);
        } else {
            return;
        }

        debugLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click lands on the whole row, so the checkbox is flipped by hand and its new
                // state becomes MXMail.DEBUG.
                if (!mail_setting_debug_check.isChecked()) {
                    mail_setting_debug_check.setChecked(true);

                } else {
                    mail_setting_debug_check.setChecked(false);
                }
                MXMail.DEBUG = mail_setting_debug_check.isChecked();
                // The save runs on a background thread because editor.commit writes synchronously.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = Preferences
                                .getPreferences(getApplicationContext())
                                .getPreferences().edit();
                        MXMail.save(editor);
                        editor.commit();
                    }
                }).start();
            }

        });
        // Runs after the listener is attached and shows the current flag. For example, with DEBUG
        // true the box starts checked, and one tap sets it and DEBUG to false.
        mail_setting_debug_check.setChecked(MXMail.DEBUG);
    }

    private void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.mail.logout");
        finishBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.mail.logout".equals(intent.getAction())) {
                    finish();
                }
            }
        };
        // Paired with the unregister call in onDestroy.
        mLocalBroadcastManager.registerReceiver(finishBroadcastReceiver, intentFilter);
    }

    private void initializeActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setIcon(R.drawable.mx_btn_back);
        mActionBar.setCustomView(R.layout.mx_mail_actionbar_custom);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setHomeButtonEnabled(true);
        TextView actionBarTitle = (TextView) mActionBar.getCustomView().findViewById(R.id.actionbar_title_first);
        actionBarTitle.setText(getString(R.string.mx_mail_preferences_action));
        // The action bar is configured and then hidden, so navigation on this screen relies on the
        // layout's own back button.
        mActionBar.hide();
        super.initActionBar();
    }

    private void initAccountList() {
        accounts = Preferences.getPreferences(this).getAccounts();
        accounts_container = (LinearLayout) findViewById(R.id.accounts_container);
        for (Account account : accounts) {
            // Each row is tagged with its Account so the click listener can read the account back
            // from the view.
            View view = LayoutInflater.from(this).inflate(R.layout.mx_setting_account_item, null);
            view.setTag(account);
            TextView account_name = (TextView) view.findViewById(R.id.account_name);
            account_name.setText(account.getEmail());
            accounts_container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Account account = (Account) v.getTag();
                    MailSettingInfoActivity.showSettingInfo(MailSettingActivity.this, account);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the existing rows first. Otherwise every resume would append a second copy of
        // each account.
        accounts_container.removeAllViews();
        initAccountList();
    }

    @Override
    protected void onDestroy() {
        // Skips unregistering when the receiver was never created.
        if (finishBroadcastReceiver != null)
            mLocalBroadcastManager.unregisterReceiver(finishBroadcastReceiver);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, and every item is reported as handled because the method
        // always returns true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }


}
