/*
 * Shows a one-field editor filled from the launching intent and, on save, sends the trimmed text
 * to WBUserService.editAccount for the column named in the intent. Control runs from onCreate,
 * which reads the extras and wires the two title buttons, to save, which rejects empty input and
 * starts the call, and then to the callback. On success the callback hands the column and value
 * back to the caller and closes the screen. The column field carries state from onCreate to that
 * later callback.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * Edits one field of the user's own details (extras "edit_item" column, "item_name" label,
 * "item_value"). The new value is saved on the server; the result carries "change_column" and
 * "change_value".
 */
public class EditAccountChangeItemActivity extends BaseActivity {

    /**
     * Read only when save runs, so the text at the moment of pressing is what gets sent.
     */
    private EditText valueView;
    private String column;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_message_setting_change_name);
        // Kept in a field because save and its callback run later and return it unchanged; a
        // missing extra leaves it null, and that null is passed on as is.
        column = getIntent().getStringExtra("edit_item");
        ((TextView) findViewById(R.id.title_name)).setText(getIntent().getStringExtra("item_name"));
        valueView = (EditText) findViewById(R.id.changed_name);
        String value = getIntent().getStringExtra("item_value");
        if (value != null) {
            valueView.setText(value);
            // Puts the cursor after the existing text so typing appends; with no value extra this
            // is skipped and the box starts empty.
            valueView.setSelection(value.length());
        }
        // The shared title bar's right button is relabelled and made visible here to act as the
        // save action.
        Button saveButton = (Button) findViewById(R.id.title_right_button);
        saveButton.setText(R.string.mx_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        ((ImageButton) findViewById(R.id.title_left_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes without calling setResult, so the caller gets RESULT_CANCELED and no
                // extras.
                finish();
            }
        });
    }

    private void save() {
        // Trimmed before both the empty check and the send, so "   " counts as empty and " abc "
        // is saved as "abc".
        final String value = valueView.getText().toString().trim();
        if (value.length() == 0) {
            WBSysUtils.toast(this, R.string.mx_toast_input_can_not_be_empty, Toast.LENGTH_SHORT);
            return;
        }
        new WBUserService().editAccount(value, column, new WBViewCallBack(this, true,
                getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object result) {
                // The base callback's handling runs first, and only then does this screen set its
                // result and finish.
                super.success(result);
                Intent data = new Intent();
                data.putExtra("change_column", column);
                // value is the trimmed text, so the caller receives exactly what was sent to the
                // server.
                data.putExtra("change_value", value);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

            @Override
            public void failure(MXError error) {
                // Only the base handling runs; the screen stays open with the typed text, so the
                // user can press save again.
                super.failure(error);
            }
        });
    }
}
