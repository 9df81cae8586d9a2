/*
 * Lets the user rename a conversation: the current name and id come from the intent extras
 * "Conversation_name" and "Conversation_id", and the name prefills the edit box. Save rejects
 * blank input with a toast; otherwise it calls ConversationService, and on success it returns the
 * new name under "Conversation_name" with RESULT_OK and finishes. The back key and the left title
 * button finish without setting a result.
 */
package com.welbefen.kit.internal.im;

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
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * 修改会话名称界面
 *
 */
public class ConversationSettingChangeNameActivity extends BaseActivity {

    private EditText changed_name      = null;               // 会话名称编辑框
    private ImageButton leftbutton       = null;                  // 左侧按钮
    private Button saveButton          = null;                  // 右侧保存按钮
    private TextView system_titleName = null;          // 系统标题名字

    private ConversationService      service          = null;
    /**
     * -999 is used when the launching intent carries no "Conversation_id".
     */
    private int                      conversationID   = -999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new ConversationService();
        initView();
    }

    // 初始化view页面的相关view
    private void initView() {
        this.setContentView(R.layout.mx_conversation_message_setting_change_name);
        system_titleName = (TextView)findViewById(R.id.title_name);
        system_titleName.setText(R.string.mx_message_setting_change_title);
        String conversationName = getIntent().getStringExtra("Conversation_name");
        changed_name = (EditText)findViewById(R.id.changed_name);
        if (conversationName != null && !"".equals(conversationName)) {
            changed_name.setText(conversationName);
            // Puts the cursor after the existing name so typing appends to it.
            changed_name.setSelection(conversationName.length());
        }
        conversationID = getIntent().getIntExtra("Conversation_id", -999);
        saveButton = (Button)findViewById(R.id.title_right_button);
        saveButton.setText(R.string.mx_save);
        saveButton.setVisibility(View.VISIBLE);
        
        saveButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final String input = changed_name.getText().toString();
                // Only the trimmed text is checked for blankness; the untrimmed input, surrounding
                // spaces included, is what gets sent and returned.
                if ("".equals(input.trim())) {
                    WBSysUtils.toast(ConversationSettingChangeNameActivity.this,ConversationSettingChangeNameActivity.this.getString(R.string.mx_toast_input_group_chat_name),Toast.LENGTH_SHORT);
                } else {
                    service.changeConversationName(conversationID, input, new WBViewCallBack(ConversationSettingChangeNameActivity.this,true,getResources().getString(R.string.mx_warning_dialog_title),getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                        @Override
                        public void success(Object obj) {
                            // The caller receives the new name in the result, so it can update its
                            // display.
                            Intent data = new Intent();
                            data.putExtra("Conversation_name", input);
                            ConversationSettingChangeNameActivity.this.setResult(Activity.RESULT_OK,data);
                            ConversationSettingChangeNameActivity.this.finish();
                        }

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }
                    });
                }
            }
        });
        leftbutton = (ImageButton)findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing this way sets no result, so the caller gets RESULT_CANCELED.
                finish();
            }
        });

    }
    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event) {
        switch (_keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key behaves like the left button and finishes without a result.
                finish();
                return true;
        }
        return super.onKeyDown(_keyCode, _event);
    }
}
