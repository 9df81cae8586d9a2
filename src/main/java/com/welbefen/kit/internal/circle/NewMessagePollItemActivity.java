/*
 * Edits a single poll option: the caller either passes an existing option and its position in the
 * "pollItemPO" and "pollItemIndex" extras, which prefill the text box, or passes neither to create
 * a new option. The confirm button turns the typed text into an option and returns it with
 * RESULT_OK under the same extra keys. The back button finishes without setting a result. Blank or
 * whitespace-only text is rejected with a toast, and the screen stays open.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.circle.WBVoteOptionPO;
import com.welbefen.kit.internal.common.util.WBSysUtils;

public class NewMessagePollItemActivity extends BaseActivity {

    private ImageButton leftButton;
    private Button      rightButton;
    private TextView    titeName;

    private EditText poll_item_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_new_message_poll_item);

        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        rightButton = (Button) findViewById(R.id.title_right_button);
        titeName = (TextView) findViewById(R.id.title_name);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mx_ok);
        titeName.setText(R.string.mx_new_single_poll_item);

        poll_item_content = (EditText) findViewById(R.id.poll_item_content);

        // Read once here and captured by the confirm listener. When present, this same object is
        // renamed and sent back; otherwise a fresh option is built on confirm.
        final WBVoteOptionPO updateOption = (WBVoteOptionPO) getIntent().getSerializableExtra("pollItemPO");
        // Defaults to 0 when the caller sent no index. It is only echoed back for edits, so the
        // caller can replace the option at that position.
        final int index = getIntent().getIntExtra("pollItemIndex", 0);
        if (updateOption != null) {
            poll_item_content.setText(updateOption.getName());
            // Puts the cursor after the existing text, so typing continues the old name instead of
            // starting before it.
            poll_item_content.setSelection(updateOption.getName().length());
        }
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewMessagePollItemActivity.this.finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String optionName = poll_item_content.getText().toString();
                // Because of trim(), input such as three spaces counts as empty and only shows the
                // toast.
                if (optionName == null || optionName.trim().length() == 0) {
                    WBSysUtils.toast(NewMessagePollItemActivity.this, getResources().getString(R.string.mx_toast_vote_item_needed), Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent();

                    WBVoteOptionPO pollItemPO = null;
                    // 修改已有选项
                    if (updateOption != null) {
                        updateOption.setName(optionName);
                        intent.putExtra("pollItemPO", updateOption);
                        // Only edits carry pollItemIndex back, which is how a caller can tell an
                        // edited option from a new one.
                        intent.putExtra("pollItemIndex", index);
                    } else {
                        // 新增选项
                        pollItemPO = new WBVoteOptionPO();
                        // New options are returned with index 1, zero users and a null user list,
                        // and without pollItemIndex.
                        pollItemPO.setIndex(1);
                        pollItemPO.setName(optionName);
                        pollItemPO.setUsers(null);
                        pollItemPO.setUsers_count(0);
                        intent.putExtra("pollItemPO", pollItemPO);
                    }
                    // The result is set before finish(), so the caller's onActivityResult receives
                    // it.
                    NewMessagePollItemActivity.this.setResult(RESULT_OK, intent);
                    NewMessagePollItemActivity.this.finish();
                }
            }
        });

    }

}
