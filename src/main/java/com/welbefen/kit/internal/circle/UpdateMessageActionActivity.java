/*
 * Edits an existing activity-type message by reusing the new-activity form from its parent. It
 * prefills the fields from the MessagePO passed as "message" and hides the bottom bar. The right
 * button runs commitReady. After the attachment step reports success, the edited title, location,
 * content and stored ISO 8601 times are sent to modifyActivityMessage. On success the returned
 * activity replaces the one inside the message, which goes back to the caller with RESULT_OK.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;

public class UpdateMessageActionActivity extends NewMessageActionActivity {


    ActivityAttachmentPO actionAttach;
    MessagePO message;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = (MessagePO) getIntent().getSerializableExtra("message");
        // Without a "message" extra, the form keeps the parent's new-activity defaults and titles.
        if (message != null) {
            actionAttach = message.getMessageItemPO().getActivityVO();
            titeName.setText(R.string.mx_edit_message_action);
            rightButton.setText(R.string.mx_modify);
            // The ISO 8601 strings are kept as they are for the modify request, while the
            // action_*_date strings are reformatted for display only.
            iso8601_action_start_date = actionAttach.getStart(this);
            iso8601_action_end_date = actionAttach.getEnd(this);
            iso8601_action_confirm_date = actionAttach.getConfirm_end_time(this);
            action_start_date = SystemDateUtils.iso8601ToCustomerDate(actionAttach.getStart(this), getString(R.string.mx_date_format_y_m_d_h_m));
            action_end_date = SystemDateUtils.iso8601ToCustomerDate(actionAttach.getEnd(this), getString(R.string.mx_date_format_y_m_d_h_m));
            action_confirm_date = SystemDateUtils.iso8601ToCustomerDate(actionAttach.getConfirm_end_time(this), getString(R.string.mx_date_format_y_m_d_h_m));
            action_theme.setText(actionAttach.getTitle());
            // Characters 5 to 16 of the formatted date are shown, so the string must be at least
            // 17 long. For a pattern laid out as yyyy-MM-dd HH:mm, this leaves MM-dd HH:mm.
            action_start.setText(action_start_date.substring(5, 17));
            action_end.setText(action_end_date.substring(5, 17));
            action_confirm.setText(action_confirm_date.substring(5, 17));
            action_location.setText(actionAttach.getLocation(this));
            action_content.setText(actionAttach.getDescription(this));
        }

        new_message_bottombar.setVisibility(View.GONE);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commitReady comes from the parent; this class continues the edit in
                // uploadAttachSuccess.
                commitReady();
            }
        });
    }

    public void uploadAttachSuccess(ArrayList<String> attachResults) {
        // The upload results go only to formatUploadAttach; they are not among the arguments of
        // modifyActivityMessage.
        super.formatUploadAttach(attachResults);
        // The attachment's API URL is what the service receives as the activity id.
        final String activityId = actionAttach.getApi_url();
        final String content = action_content.getText().toString();
        final String title = action_theme.getText().toString();
        final String location = action_location.getText().toString();
        service.modifyActivityMessage(activityId, title, location, content, iso8601_action_start_date, iso8601_action_end_date, iso8601_action_confirm_date, new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title),
                getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object object) {
                WBSysUtils.toast(UpdateMessageActionActivity.this, getResources().getString(R.string.mx_toast_change_success), Toast.LENGTH_SHORT);
                // The object from the server replaces the activity inside the same MessagePO, so
                // the caller gets the edited values in the "message" extra.
                message.getMessageItemPO().setActivityVO((ActivityAttachmentPO) object);
                Intent data = new Intent();
                data.putExtra("message", message);
                setResult(Activity.RESULT_OK, data);
                updateFileComplete();
                finish();
            }

            @Override
            public void failure(MXError mxError) {
                super.failure(mxError);
            }
        });
    }


}
