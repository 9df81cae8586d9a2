/*
 * Composes a task message made of a required subject and an ordered list of task items. Each item
 * is added or edited in NewMessageTaskItemActivity and comes back through onActivityResult.
 * taskItemPOs is the one list behind the rows in options_layout, and every change rebuilds those
 * rows with refreshOptionsLayout. Sending goes commit, then commitReady, then the inherited
 * uploadAttach. The uploadAttachSuccess override then posts the subject, items, attachment ids and
 * topics to the chosen circle, reports how long the send took, and returns the first created
 * message as "messagePO".
 */
package com.welbefen.kit.internal.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class NewMessageTaskActivity extends NewMessageActivity {

    EditText     task_theme;
    LinearLayout options_layout;
    RelativeLayout click_add;

    /**
     * Request codes that let onActivityResult tell a newly added item from an edited one.
     */
    private final static int   ADD_TASK_ITEM            = 20001;
    private final static int   UPDATE_TASK_ITEM         = 20002;

    /**
     * Backing list for the item rows. Its order is the display order and sets the numbers shown.
     */
    ArrayList<WBNewTaskItemPO> taskItemPOs = new ArrayList<WBNewTaskItemPO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titeName.setText(title);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mx_send);
        RelativeLayout rl = (RelativeLayout) baseView.findViewById(R.id.plugin);
        View view = LayoutInflater.from(NewMessageTaskActivity.this).inflate(R.layout.mx_new_message_sub_task, null);
        rl.addView(view);

        task_theme = (EditText) view.findViewById(R.id.task_theme);
        options_layout = (LinearLayout) view.findViewById(R.id.options_layout);
        click_add = (RelativeLayout) view.findViewById(R.id.click_add);
        click_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(NewMessageTaskActivity.this, NewMessageTaskItemActivity.class);
                // Opens the item editor without extras, so it returns a new item handled under
                // ADD_TASK_ITEM.
                startActivityForResult(intent, ADD_TASK_ITEM);

            }
        });

        new_message_bottombar.hideAtButton();

    }

    @Override
    public void commit() {
        // Starts the send path with uploaded set to false; that flag is handed on to uploadAttach.
        commitReady(false);
    }

    /**
     * 检查任务主题非空后上传附件。
     */
    protected void commitReady(boolean uploaded) {
        String theme = task_theme.getText().toString();
        // A subject of only whitespace counts as empty: it shows a toast and nothing is uploaded
        // or sent.
        if (theme == null || theme.trim().length() == 0) {
            WBSysUtils.toast(NewMessageTaskActivity.this, getResources().getString(R.string.mx_toast_task_task_subject_needed), Toast.LENGTH_SHORT);
        } else {
            uploadAttach(uploaded);
        }
    }

    /**
     * Removes and re-inflates every row from options. Because it runs after each change, each
     * row's captured index always matches the item's current position, so edits return to the
     * right slot.
     */
    public void refreshOptionsLayout(final ArrayList<WBNewTaskItemPO> options) {

        options_layout.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            final WBNewTaskItemPO taskItemPO = options.get(i);
            final int index = i;
            final View optionItemView = LayoutInflater.from(this).inflate(R.layout.mx_new_message_task_option_item, null);
            TextView task_option_item_content = (TextView) optionItemView.findViewById(R.id.task_option_item_content);
            TextView director = (TextView) optionItemView.findViewById(R.id.director);
            TextView completedDate = (TextView) optionItemView.findViewById(R.id.completed_date);

            // Rows are numbered from 1; for example, the third item shows "3." before its text.
            task_option_item_content.setText((i + 1) + "." + taskItemPO.getTaskItemContent());

            if (taskItemPO.getCompleteDate() != null && !"".equals(taskItemPO.getCompleteDate())) {
                // An ISO 8601 due date is shown as month-day without zero padding, for example
                // 3-7.
                completedDate.setText(SystemDateUtils.iso8601ToCustomerDate(taskItemPO.getCompleteDate(), "M-d"));
            }

            if (taskItemPO.getPerson() != null) {
                director.setText(taskItemPO.getPerson().getName());
            }

            optionItemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Resources resources = getResources();
                    WBSysUtils.showSystemDialog(NewMessageTaskActivity.this, resources.getString(R.string.mx_system_tip), resources.getString(R.string.mx_ask_delete_task_option), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the item by object from the list the rows were built from,
                            // then rebuilds every row so later items move up. For example,
                            // deleting item 2 of 3 turns the old item 3 into item 2.
                            options.remove(taskItemPO);
                            options_layout.removeView(optionItemView);
                            refreshOptionsLayout(options);
                            dialog.dismiss();
                        }
                    }, null, true);
                    return true;
                }
            });

            optionItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewMessageTaskActivity.this, NewMessageTaskItemActivity.class);
                    // The row's position travels with the item, so the editor can echo it back as
                    // taskItemIndex.
                    intent.putExtra("taskItemPO", taskItemPO);
                    intent.putExtra("taskItemIndex", index);
                    startActivityForResult(intent, UPDATE_TASK_ITEM);

                }
            });
            options_layout.addView(optionItemView);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case ADD_TASK_ITEM:
                if (resultCode == RESULT_OK) {
                    // A new item is appended, so it becomes the last numbered row.
                    WBNewTaskItemPO taskItem = (WBNewTaskItemPO) data.getSerializableExtra("taskItemPO");
                    taskItemPOs.add(taskItem);
                    refreshOptionsLayout(taskItemPOs);
                }
                break;
            case UPDATE_TASK_ITEM:
                if (resultCode == RESULT_OK) {
                    WBNewTaskItemPO taskItemPO = (WBNewTaskItemPO) data.getSerializableExtra("taskItemPO");
                    // Defaults to 0 if the editor did not send an index back.
                    int index = data.getIntExtra("taskItemIndex", 0);
                    // Removing and then inserting at the same index swaps in the edited item while
                    // keeping the other items in order.
                    taskItemPOs.remove(index);
                    taskItemPOs.add(index, taskItemPO);
                    refreshOptionsLayout(taskItemPOs);
                }
                break;
        }

    }

    /**
     * Gives access to the parent's uploadAttachSuccess, which the override below would otherwise
     * hide, so the parent's handling still runs before the task is posted.
     */
    public void formatUploadAttach(ArrayList<String> attachIDs) {
        super.uploadAttachSuccess(attachIDs);
    }

    @Override
    public void uploadAttachSuccess(ArrayList<String> attachIDs) {

        // Taken before the request; the success callback subtracts it to report the send duration
        // under "mx_circles_task_send".
        final long beforeTime = System.currentTimeMillis();
        formatUploadAttach(attachIDs);

        String task_subject = task_theme.getText().toString();
        // The target circle is defaultGroupID unless the screen lets the user pick a circle and
        // one has been picked.
        int circleID = defaultGroupID;
        if ((isNeedGroupSelected == true) && (selectedGroup != null)) {
            circleID = selectedGroup.getId();
        }
        service.createTaskMessage(circleID, task_subject, taskItemPOs, attachIDs, selectedTopics, new WBViewCallBack(NewMessageTaskActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object resultObj) {
                long afterTime = System.currentTimeMillis();

                HashMap<String, String> extra = new HashMap<String, String>();
                MXKit.getInstance().callBackCountDurationEvent(context, "mx_circles_task_send", extra, SystemDateUtils.msecDiffer(afterTime, beforeTime));

                WBSysUtils.toast(NewMessageTaskActivity.this, R.string.mx_message_create_complete_toast_task, Toast.LENGTH_SHORT);
                storeSelectedGroup();
                Intent intent = new Intent();
                // The service result is cast to a list, and only its first message is passed back
                // to the caller.
                intent.putExtra("messagePO", (Serializable) ((ArrayList) resultObj).get(0));
                setResult(RESULT_OK, intent);
                NewMessageTaskActivity.this.finish();
                // finish() only schedules the teardown, so updateFileComplete still runs after it.
                updateFileComplete();
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });
    }
}
