/*
 * Lists an account's folder names, taken from the account's local store. Folders saved on the
 * device are shown at once. A worker thread then asks the messaging controller to list the folders
 * from the server, and back on the UI thread the list is read again from the local store. Tapping
 * a folder opens a message list for a search limited to that folder and this account.
 */
package com.welbefen.kit.mail.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.search.LocalSearch;

/**
 * The folders of an account, read again from the server when the screen opens; a folder opens
 * its message list.
 */
public class FolderList extends K9Activity implements AdapterView.OnItemClickListener {
    private static final String EXTRA_ACCOUNT = "account";
    private Account mAccount;
    private ArrayAdapter<String> mAdapter;

    /**
     * Only the UUID travels in the intent; onCreate looks the account up again through
     * Preferences, so a pending account can be found as well.
     */
    public static void actionHandleAccount(Context context, Account account) {
        Intent intent = new Intent(context, FolderList.class);
        intent.putExtra(EXTRA_ACCOUNT, account.getUuid());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT));
        // A missing extra or an unknown UUID closes the screen before any layout is set, so
        // loadFolders never runs on a null account.
        if (mAccount == null) {
            finish();
            return;
        }
        setContentView(R.layout.mx_mail_folder_list);
        ((TextView) findViewById(R.id.tv_mx_mail_folder_list_title)).setText(mAccount.getDescription());
        findViewById(R.id.btn_mx_mail_folder_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.lv_mx_mail_folder_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Shows the folders already stored locally before the server round trip, so the list is
        // not empty while the network call runs.
        loadFolders();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    MessagingController.getInstance(getApplication()).listFoldersSynchronous(mAccount, true, null);
                } catch (MessagingException e) {
                    error = e.getMessage();
                }
                // The error is copied into a final local because the inner Runnable can only
                // capture final variables.
                final String message = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            Toast.makeText(FolderList.this, message, Toast.LENGTH_LONG).show();
                        }
                        // The folders are reloaded even after a failure, so the list shows
                        // whatever the local store now holds, next to the error toast.
                        loadFolders();
                    }
                });
            }
        }).start();
    }

    private void loadFolders() {
        // The adapter is cleared first because loadFolders runs twice, and appending again would
        // list each folder twice.
        mAdapter.clear();
        try {
            for (LocalStore.LocalFolder folder : mAccount.getLocalStore().getFolders()) {
                mAdapter.add(folder.getName());
            }
        } catch (MessagingException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = mAdapter.getItem(position);
        // The folder name serves both as the search's name and as its only allowed folder, and the
        // search is limited to this account's UUID.
        LocalSearch search = new LocalSearch(name);
        search.addAllowedFolder(name);
        search.addAccountUuid(mAccount.getUuid());
        MessageList.actionDisplaySearch(this, search, false, false);
    }
}
