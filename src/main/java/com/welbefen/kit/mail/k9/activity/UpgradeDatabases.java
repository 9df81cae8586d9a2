package com.welbefen.kit.mail.k9.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.mail.MessagingException;

/**
 * Opens the local store of every account once after the mail module changed version, which
 * brings their databases up to date, with a progress bar; then starts the screen that asked.
 */
public class UpgradeDatabases extends Activity {
    private static final String EXTRA_START_INTENT = "start_intent";
    private static final String KEY_DATABASES_VERSION = "databasesUpgradedForVersion";
    /**
     * Raised with each change of the local store's schema.
     */
    private static final int DATABASES_VERSION = 1;

    /**
     * Returns false when the databases are up to date. Otherwise it starts the upgrade, which
     * starts startIntent when done, and returns true.
     */
    public static boolean actionUpgradeDatabases(Context context, Intent startIntent) {
        if (Preferences.getPreferences(context).getPreferences().getInt(KEY_DATABASES_VERSION, 0) >= DATABASES_VERSION) {
            return false;
        }
        Intent intent = new Intent(context, UpgradeDatabases.class);
        intent.putExtra(EXTRA_START_INTENT, startIntent);
        context.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Preferences preferences = Preferences.getPreferences(UpgradeDatabases.this);
                for (Account account : preferences.getAccounts()) {
                    try {
                        account.getLocalStore();
                    } catch (MessagingException e) {
                        Log.e("MXMail", "Database of " + account.getDescription() + " not upgraded", e);
                    }
                }
                preferences.getPreferences().edit().putInt(KEY_DATABASES_VERSION, DATABASES_VERSION).commit();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent startIntent = getIntent().getParcelableExtra(EXTRA_START_INTENT);
                        if (startIntent != null) {
                            startActivity(startIntent);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }
}
