/*
 * Renames a work-circle group. The name field is prefilled from the "group_name" extra, and on
 * save a non-blank name is sent to the group service together with the "group_id" extra. On
 * success the new name goes back under "group_name" with RESULT_OK and the screen closes. The
 * title-bar back button and the back key close the screen without setting a result, so the caller
 * sees the platform default RESULT_CANCELED.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.welbefen.kit.internal.core.service.WBGroupService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

public class WorkcircleSettingChangeNameActivity extends BaseActivity {

    private EditText changed_name = null;
    private ImageButton leftbutton = null;
    private Button saveButton = null;
    private TextView system_titleName = null;

    private WBGroupService service = null;
    /**
     * -999 is the value used when the intent has no "group_id" extra, and it is sent to the
     * service unchanged.
     */
    private int groupID = -999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created before initView because the save listener built there calls it.
        service = new WBGroupService();
        initView();
    }

    private void initView() {
        setContentView(R.layout.mx_conversation_message_setting_change_name);
        system_titleName = (TextView) findViewById(R.id.title_name);
        system_titleName
                .setText(R.string.mx_work_circle_setting_change_title);
        String name = getIntent().getStringExtra("group_name");
        changed_name = (EditText) findViewById(R.id.changed_name);
        // A null or empty name leaves the field blank. Otherwise the cursor is placed at the end,
        // so "Sales" gives selection 5.
        if (name != null && !"".equals(name)) {
            changed_name.setText(name);
            changed_name.setSelection(name.length());
        }
        groupID = getIntent().getIntExtra("group_id", -999);
        saveButton = (Button) findViewById(R.id.title_right_button);
        saveButton.setText(R.string.mx_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String name = changed_name.getText().toString();
                // Only the blank check trims the text. The untrimmed text is what gets sent, so "
                // Team " passes and is sent with its spaces.
                if ("".equals(name.trim())) {
                    WBSysUtils.toast(WorkcircleSettingChangeNameActivity.this,
                            R.string.mx_create_group_name_hint,
                            Toast.LENGTH_SHORT);
                    return;
                }
                service.changeGroupName(groupID, name,
                        new WBViewCallBack(
                                WorkcircleSettingChangeNameActivity.this, true,
                                getResources().getString(
                                        R.string.mx_warning_dialog_title),
                                getResources().getString(
                                        R.string.mx_warning_dialog_in_progress)) {

                            @Override
                            public void success(Object result) {
                                Intent intent = new Intent();
                                // The name is the one read when save was clicked, not the field's
                                // content at the time the callback runs.
                                intent.putExtra("group_name", name);
                                WorkcircleSettingChangeNameActivity.this
                                        .setResult(Activity.RESULT_OK, intent);
                                WorkcircleSettingChangeNameActivity.this
                                        .finish();
                            }

                            @Override
                            public void failure(MXError mxerror) {
                                // This adds nothing to the inherited failure handling. No result
                                // is set and finish is not called here.
                                super.failure(mxerror);
                            }
                        });
            }
        });
        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkcircleSettingChangeNameActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed here and finishes without a result. Every other key
                // goes to the default handling.
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
