/*
 * onCreate takes the current identity's ID, closing the screen when there is no user or identity,
 * and every later setting is keyed by that ID. The switch saves its preference as soon as it
 * changes. The update button disables itself and starts a download through the contact manager.
 * Both completion and error go through onEnd, which hides the progress, re-enables the button and
 * rereads the stored date and size. Each view change from the download callback is posted with
 * runOnUiThread, so it runs on the UI thread whichever thread calls back.
 */
package com.welbefen.kit.internal.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXDownLoaderCallback;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileUtils;

/**
 * Contact settings: caller identification for incoming calls, and the local copy of the company
 * contacts it looks numbers up in (its date and size, and an update).
 */
public class ContactsConfigActivity extends BaseActivity {

    private TextView dataInfo;
    private ProgressBar progress;
    private Button updateButton;
    private int identityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_contacts_config);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_contacts_config_title);
        ((ImageButton) findViewById(R.id.title_left_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        // Without an identity there is no ID to key settings by; the return stops onCreate before
        // any view setup.
        if (user == null || user.getCurrentIdentity() == null) {
            finish();
            return;
        }
        // Kept in a field because the listeners and later methods read it.
        identityId = user.getCurrentIdentity().getId();

        CheckBox callRemind = (CheckBox) findViewById(R.id.call_remind_switch);
        // The saved state is applied before the listener is attached, so this initial setChecked
        // does not trigger a save.
        callRemind.setChecked(MXPreferenceEngine.getInstance(this).isCallRemindEnable(identityId));
        callRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MXPreferenceEngine.getInstance(ContactsConfigActivity.this).saveCallRemindEnable(identityId, isChecked);
            }
        });

        dataInfo = (TextView) findViewById(R.id.contacts_data_info);
        progress = (ProgressBar) findViewById(R.id.contacts_data_progress);
        updateButton = (Button) findViewById(R.id.contacts_data_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateContactsData();
            }
        });
        showDataInfo();
    }

    private void showDataInfo() {
        String date = MXPreferenceEngine.getInstance(this).getContactsDataDate(identityId);
        // No stored date means no local copy yet; an empty string is treated the same as null.
        if (date == null || "".equals(date)) {
            dataInfo.setText(R.string.mx_contacts_config_no_data);
        } else {
            // The stored size is turned into readable text by FileUtils.bytesToHuman before being
            // placed into the message with the date.
            dataInfo.setText(getString(R.string.mx_contacts_config_data_info, date,
                    FileUtils.bytesToHuman(MXPreferenceEngine.getInstance(this).getContactsDataSize(identityId))));
        }
    }

    private void onEnd() {
        // Posted to the UI thread because the download callback that calls this may run elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                updateButton.setEnabled(true);
                showDataInfo();
            }
        });
    }

    private void updateContactsData() {
        // Disabled so a second download cannot start while one runs; only onEnd enables it again.
        updateButton.setEnabled(false);
        MXUIEngine.getInstance().getContactManager().downLoadContact(this, identityId, true, new MXDownLoaderCallback() {
            @Override
            public void onStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onCompelte() {
                // Rereads the date and size through onEnd so the new copy's details show.
                onEnd();
            }

            @Override
            public void onError(String error) {
                // Errors take the same path, so the button comes back and the last stored details
                // are shown again.
                onEnd();
            }

            // Progress amounts are ignored; the bar is only shown and hidden, never given a value.
            @Override
            public void onProgress(long progressValue, long total) {
            }
        });
    }
}
