/*
 * Screen for composing a circle activity post: it extends the new-message screen with theme,
 * location and content fields plus three date pickers for start, end and confirm times. Each
 * picker callback stores both the picked string and an ISO 8601 form of it. commit validates the
 * fields and the time order, picks the group ID and starts the attachment upload. The upload
 * success hook then sends createActivityMessage with the stored values, returns the first result
 * item to the caller and finishes. Chosen people are written into the content field as @names at
 * the cursor.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.cal.CalendarDialog;
import com.welbefen.kit.internal.common.view.cal.CalendarDialogListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewMessageActionActivity extends NewMessageActivity implements AtpersonListener {

    EditText action_theme;

    EditText action_location;

    EditText action_content;

    TextView action_start;

    TextView action_end;

    TextView action_confirm;

    /**
     * Raw picker strings stay null until a date is picked; they are handed back to each dialog as
     * its preselected value and are parsed again by checkTimeLogic.
     */
    String action_start_date;

    String action_end_date;

    String action_confirm_date;

    /**
     * ISO 8601 forms are what the service receives; commitReady only checks that each one is
     * non-empty.
     */
    String iso8601_action_start_date;

    String iso8601_action_end_date;

    String iso8601_action_confirm_date;

    /**
     * Stays -1 until commitReady sets it, so uploadAttachSuccess depends on commitReady having run
     * first in the same commit.
     */
    private int groupID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titeName.setText(title);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mx_send);

        RelativeLayout plugin = (RelativeLayout) baseView.findViewById(R.id.plugin);
        // The sub layout is inflated with no parent and then added to the plugin container of the
        // base screen.
        View actionSubView = LayoutInflater.from(this).inflate(R.layout.mx_new_message_sub_action, null);
        plugin.addView(actionSubView);

        action_theme = (EditText) findViewById(R.id.action_theme);
        action_location = (EditText) findViewById(R.id.action_location);
        action_content = (EditText) findViewById(R.id.action_content);

        RelativeLayout action_start_item = (RelativeLayout) actionSubView.findViewById(R.id.action_start_item);
        action_start = (TextView) action_start_item.findViewById(R.id.action_start);

        RelativeLayout action_end_item = (RelativeLayout) actionSubView.findViewById(R.id.action_end_item);
        action_end = (TextView) action_end_item.findViewById(R.id.action_end);

        RelativeLayout action_confirm_item = (RelativeLayout) actionSubView.findViewById(R.id.action_confirm_item);
        action_confirm = (TextView) action_confirm_item.findViewById(R.id.action_confirm);
        action_start_item.setOnClickListener(onclickListener);
        action_end_item.setOnClickListener(onclickListener);
        action_confirm_item.setOnClickListener(onclickListener);
        // Registers this screen so the parent delivers picked people to onAtPerson.
        super.registerAtPersonListener(this);
        new_message_bottombar.hideAtButton();
    }

    View.OnClickListener onclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stays null for any other view ID, so the final check shows no dialog in that case.
            CalendarDialog dialog = null;
            int id = v.getId();
            if (id == R.id.action_start_item) {
                dialog = new CalendarDialog(NewMessageActionActivity.this, R.style.mx_common_dialog, getResources()
                        .getString(R.string.mx_toast_start_time_select), action_start_date,
                        new CalendarDialogListener() {
                            @Override
                            public void selectedDate(String date) {
                                action_start_date = date;
                                // The label drops the first five characters of the picked string,
                                // so a string shorter than five characters would throw here.
                                action_start.setText(action_start_date.substring(5));
                                // Only the start value gets ":59" appended and is parsed with the
                                // seconds pattern, so its ISO string carries 59 seconds, while end
                                // and confirm are parsed with the minute pattern.
                                iso8601_action_start_date = SystemDateUtils.dateStringToiso8601(
                                        getString(R.string.mx_date_format_y_m_d_h_m_s), date + ":59");
                            }
                        });

            } else if (id == R.id.action_end_item) {
                dialog = new CalendarDialog(NewMessageActionActivity.this, R.style.mx_common_dialog, getResources()
                        .getString(R.string.mx_toast_end_time_select), action_end_date, new CalendarDialogListener() {
                    @Override
                    public void selectedDate(String date) {
                        // The ISO form is computed from the callback argument before the raw field
                        // is replaced, and the same order is used for the confirm picker.
                        iso8601_action_end_date = SystemDateUtils.dateStringToiso8601(
                                getString(R.string.mx_date_format_y_m_d_h_m), date);
                        action_end_date = date;
                        action_end.setText(action_end_date.substring(5));
                    }
                });

            } else if (id == R.id.action_confirm_item) {
                dialog = new CalendarDialog(NewMessageActionActivity.this, R.style.mx_common_dialog, getResources()
                        .getString(R.string.mx_toast_stop_time_select), action_confirm_date,
                        new CalendarDialogListener() {
                            @Override
                            public void selectedDate(String date) {
                                iso8601_action_confirm_date = SystemDateUtils.dateStringToiso8601(
                                        getString(R.string.mx_date_format_y_m_d_h_m), date);
                                action_confirm_date = date;
                                action_confirm.setText(action_confirm_date.substring(5));
                            }
                        });
            }
            if (dialog != null)
                dialog.show();
        }
    };

    @Override
    public void commit() {
        commitReady();
    }

    /**
     * 发表新活动
     */
    protected void commitReady() {
        // Checks run in order: theme, start, end, confirm, location, then time order. The first
        // failure shows its toast and returns before any group ID is set or any upload starts.
        // Whitespace-only input counts as empty.
        String theme = action_theme.getText().toString();
        if (theme == null || theme.trim().length() == 0) {
            WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_activity_subject_input),
                    Toast.LENGTH_SHORT);
            return;
        }

        if (iso8601_action_start_date == null || iso8601_action_start_date.trim().length() == 0) {
            WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_activity_start_time_select),
                    Toast.LENGTH_SHORT);
            return;
        }

        if (iso8601_action_end_date == null || iso8601_action_end_date.trim().length() == 0) {
            WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_activity_end_time_select),
                    Toast.LENGTH_SHORT);
            return;
        }

        if (iso8601_action_confirm_date == null || iso8601_action_confirm_date.trim().length() == 0) {
            WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_activity_stop_time_select),
                    Toast.LENGTH_SHORT);
            return;
        }

        String location = action_location.getText().toString();
        if (location == null || location.trim().length() == 0) {
            WBSysUtils.toast(this, getResources().getString(R.string.mx_toast_activity_address_input),
                    Toast.LENGTH_SHORT);
            return;
        }

        if (!checkTimeLogic()) {
            return;
        }

        // The user's group is used only when the screen needs a group choice and one was made;
        // otherwise the default group ID is used.
        if (isNeedGroupSelected && selectedGroup != null) {
            groupID = selectedGroup.getId();
        } else {
            groupID = defaultGroupID;
        }

        // uploadAttachSuccess below overrides the parent's success hook, and that is where the
        // activity is actually sent.
        uploadAttach(false);
    }

    /**
     * 检查时间先后顺序的逻辑
     */
    private boolean checkTimeLogic() {
        // Both rules compare with after(), which is strict, so equal times pass. For example, a
        // start of 10:00 and an end of 09:00 is rejected, and a confirm time equal to the start is
        // accepted. A ParseException is only printed, and control then falls through to return
        // true.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.mx_date_format_y_m_d_h_m));
        try {
            if (dateFormat.parse(action_start_date).after(dateFormat.parse(action_end_date))) {
                WBSysUtils.toast(this,
                        getResources().getString(R.string.mx_toast_start_time_late_than_end_time_warnning),
                        Toast.LENGTH_SHORT);
                return false;
            }
            if (dateFormat.parse(action_confirm_date).after(dateFormat.parse(action_start_date))) {
                WBSysUtils.toast(this,
                        getResources().getString(R.string.mx_toast_stop_time_late_than_start_time_warnning),
                        Toast.LENGTH_SHORT);
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Passes the IDs to the parent's own success handling, so its bookkeeping runs before the
     * activity request is built.
     */
    public void formatUploadAttach(ArrayList<String> attachIDList) {
        super.uploadAttachSuccess(attachIDList);
    }

    @Override
    public void uploadAttachSuccess(final ArrayList<String> attachIDList) {
        // Taken before the request so the success callback can report how long the send took.
        final long timeStart = System.currentTimeMillis();
        formatUploadAttach(attachIDList);
        String content = action_content.getText().toString();
        String theme = action_theme.getText().toString();
        String location = action_location.getText().toString();
        // The field text is read again at send time, while the times come from the ISO fields set
        // by the pickers.
        service.createActivityMessage(groupID, theme, location, content, iso8601_action_start_date,
                iso8601_action_end_date, iso8601_action_confirm_date, attachIDList, selectedTopics,
                new WBViewCallBack(this, true,
                        getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object result) {
                        long timeEnd = System.currentTimeMillis();
                        HashMap<String, String> params = new HashMap<String, String>();
                        MXKit.getInstance().callBackCountDurationEvent(context, "mx_circles_event_send",
                                params, SystemDateUtils.msecDiffer(timeEnd, timeStart));
                        WBSysUtils.toast(NewMessageActionActivity.this, R.string.mx_message_create_complete_toast_action,
                                Toast.LENGTH_SHORT);
                        storeSelectedGroup();
                        Intent intent = new Intent();
                        // The result is cast to a list and its first element is returned to the
                        // caller as "messagePO"; a non-list or empty result would throw here,
                        // before setResult and finish.
                        intent.putExtra("messagePO", (Serializable) ((ArrayList<?>) result).get(0));
                        NewMessageActionActivity.this.setResult(Activity.RESULT_OK, intent);
                        NewMessageActionActivity.this.finish();
                        // Called after finish(), so it runs while the activity is already
                        // finishing.
                        NewMessageActionActivity.this.updateFileComplete();
                    }

                    @Override
                    public void failure(MXError error) {
                        // Failure handling is left entirely to WBViewCallBack; the screen stays
                        // open for another try.
                        super.failure(error);
                    }
                });
    }

    @Override
    public void onAtPerson(List<WBPersonPO> result) {
        // Each person adds " @" plus their name, and one trailing space closes the run, so people
        // A and B give " @A @B ". An empty list inserts a single space.
        int index = action_content.getSelectionStart();
        Editable textEditable = action_content.getEditableText();
        String appendStr = "";
        for (WBPersonPO person : result) {
            appendStr += " @" + person.getName();
        }
        // 添加多余的空格
        appendStr += " ";

        // A negative cursor, or one at or past the end of the text, appends the string. Any other
        // position inserts it there and pushes the existing text to the right.
        if (index < 0 || index >= textEditable.length()) {
            textEditable.append(appendStr);
        } else {
            textEditable.insert(index, appendStr);
        }
    }
}
