/*
 * Keeps one shared store of mail accounts and global mail settings in private shared preferences.
 * On first use it loads the global settings through MXMail, then builds an Account for each UUID
 * in the comma-separated "accountUuids" list. New accounts wait in a separate pending map.
 * accountSaved moves an account into the saved map, rewrites the UUID list and makes the first
 * saved account the default. The public methods are synchronized on the one instance, so the two
 * maps and the stored list are never changed halfway by two threads at once.
 */
package com.welbefen.kit.mail.k9;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbefen.kit.mail.MXMail;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The mail accounts and global mail settings, kept in the "MXMail" preferences. A new account
 * stays pending (found by getAccount only) until it is first saved.
 */
public class Preferences {
    private static final String ACCOUNT_UUIDS = "accountUuids";
    private static final String DEFAULT_ACCOUNT_UUID = "defaultAccountUuid";
    /**
     * The single instance, built lazily on the application context so that it never holds on to an
     * activity.
     */
    private static Preferences sInstance;

    private final SharedPreferences mStorage;
    /**
     * Saved accounts, keyed by UUID; LinkedHashMap keeps insertion order, which sets both the
     * order the accounts are listed in and the order of the stored UUID list.
     */
    private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
    /**
     * Pending accounts made by newAccount that have not been saved yet; they are never written to
     * the UUID list.
     */
    private final Map<String, Account> mNewAccounts = new LinkedHashMap<String, Account>();

    private Preferences(Context context) {
        mStorage = context.getSharedPreferences("MXMail", Context.MODE_PRIVATE);
        MXMail.loadPrefs(mStorage);
        loadAccounts();
    }

    public static synchronized Preferences getPreferences(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            // MXMail.app is only filled when nothing set it earlier, so an existing value is kept.
            if (MXMail.app == null) {
                MXMail.app = app;
            }
            sInstance = new Preferences(app);
        }
        return sInstance;
    }

    public SharedPreferences getPreferences() {
        return mStorage;
    }

    private void loadAccounts() {
        mAccounts.clear();
        // An empty stored list splits into one empty string, which the length check skips; for
        // "a,b" the map gets two accounts in that order.
        for (String uuid : mStorage.getString(ACCOUNT_UUIDS, "").split(",")) {
            if (uuid.length() > 0) {
                mAccounts.put(uuid, new Account(mStorage, uuid));
            }
        }
    }

    /**
     * Drops pending accounts and unsaved changes: the accounts are read again as saved.
     */
    public synchronized void resetAccountData() {
        mNewAccounts.clear();
        loadAccounts();
    }

    /**
     * The saved accounts, in the order they were added.
     */
    public synchronized Account[] getAccounts() {
        return mAccounts.values().toArray(new Account[mAccounts.size()]);
    }

    /**
     * A saved or pending account, or null.
     */
    public synchronized Account getAccount(String uuid) {
        Account account = mAccounts.get(uuid);
        return account != null ? account : mNewAccounts.get(uuid);
    }

    public synchronized Account newAccount() {
        Account account = new Account(mStorage, UUID.randomUUID().toString());
        mNewAccounts.put(account.getUuid(), account);
        return account;
    }

    /**
     * The account chosen as default, else the first one; null without accounts.
     */
    public synchronized Account getDefaultAccount() {
        // A missing key or a stale UUID gives null from the map, and the method then falls back to
        // the first saved account; for example, with saved accounts a and b and no default key, it
        // returns a.
        Account account = mAccounts.get(mStorage.getString(DEFAULT_ACCOUNT_UUID, ""));
        if (account == null && !mAccounts.isEmpty()) {
            account = mAccounts.values().iterator().next();
        }
        return account;
    }

    synchronized void accountSaved(Account account) {
        mNewAccounts.remove(account.getUuid());
        // Saving an account that is already saved only drops it from the pending map, so nothing
        // is written again.
        if (!mAccounts.containsKey(account.getUuid())) {
            mAccounts.put(account.getUuid(), account);
            SharedPreferences.Editor editor = mStorage.edit().putString(ACCOUNT_UUIDS, joinUuids());
            // The first account ever saved becomes the default; later saves keep the default
            // already stored.
            if (!mStorage.contains(DEFAULT_ACCOUNT_UUID)) {
                editor.putString(DEFAULT_ACCOUNT_UUID, account.getUuid());
            }
            editor.commit();
        }
    }

    public synchronized void deleteAccount(Account account) {
        mNewAccounts.remove(account.getUuid());
        mAccounts.remove(account.getUuid());
        // The UUID list is rewritten after the account leaves the map. Removing the default key,
        // the account's own data (through account.remove) and the list update all go into one
        // editor and one commit.
        SharedPreferences.Editor editor = mStorage.edit().putString(ACCOUNT_UUIDS, joinUuids());
        if (account.getUuid().equals(mStorage.getString(DEFAULT_ACCOUNT_UUID, null))) {
            editor.remove(DEFAULT_ACCOUNT_UUID);
        }
        account.remove(editor, mStorage);
        editor.commit();
    }

    /**
     * Joins the saved UUIDs in map order with commas and no trailing comma, for example "a,b";
     * with no accounts it gives "".
     */
    private String joinUuids() {
        StringBuilder sb = new StringBuilder();
        for (String uuid : mAccounts.keySet()) {
            sb.append(sb.length() > 0 ? "," : "").append(uuid);
        }
        return sb.toString();
    }
}
