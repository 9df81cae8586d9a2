/*
 * Edits one task item, or builds a new one, and hands it back to the calling screen. When the
 * intent carries a "taskItemPO", the item's content, responsible person and completion date are
 * loaded into the form and the item is changed in place. Otherwise a fresh WBNewTaskItemPO is
 * created on save. The responsible person comes from a contact picker, which opens once a
 * permission request succeeds and whose choice arrives in onActivityResult. The completion date
 * comes from a CalendarDialog. The person and date fields are shared state that the right button
 * reads when it validates the content and returns the item with RESULT_OK.
 */
package com.welbefen.kit.internal.circle;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.cal.CalendarDialog;
import com.welbefen.kit.internal.common.view.cal.CalendarDialogListener;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;

import java.util.List;

public class NewMessageTaskItemActivity extends BaseActivity {

    private ImageButton leftButton;

    private Button rightButton;

    private TextView titeName;

    private EditText single_task_content; // 任务内容

    private RelativeLayout single_task_director; // 责任人

    private TextView director; // 责任人

    private TextView completed_date; // 完成时间

    private RelativeLayout single_task_completed_date; // 完成时间

    /**
     * Current responsible person. It is seeded from the edited item, cleared by a long press on
     * the name and replaced by the picker's result. On save it is copied into the item only when
     * non-null.
     */
    private WBPersonPO person;

    private CalendarDialog dialog;

    private PermissionRequest permissionRequest;

    /**
     * Stays null until a date is picked in the dialog. This lets an edit that never opens the
     * dialog keep the item's existing completion date.
     */
    private String iso8601_completedDate = null; // 完成时间，ISO8601时间格式

    /**
     * Completion date in the resource's year-month-day display pattern. It is shown in
     * completed_date and passed to the dialog as its starting selection.
     */
    private String editCompletedDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_new_message_task_item);
        leftButton = findViewById(R.id.title_left_button);
        rightButton = findViewById(R.id.title_right_button);
        titeName = findViewById(R.id.title_name);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mx_circle_create_new_header_right);
        titeName.setText(R.string.mx_new_single_task_item);
        single_task_content = findViewById(R.id.single_task_content);
        director = findViewById(R.id.director);
        completed_date = findViewById(R.id.completed_date);
        single_task_completed_date = findViewById(R.id.single_task_completed_date);
        // Declared final so the anonymous listeners can capture it. Whether it is null decides
        // between edit mode and create mode throughout this method.
        final WBNewTaskItemPO taskItemPO =
                (WBNewTaskItemPO) getIntent().getSerializableExtra("taskItemPO");
        // 获取当前列表的索引,在修改任务时传回前一个任务对应的索引
        final int index = getIntent().getIntExtra("taskItemIndex", 0);
        // 给任务赋值
        if (taskItemPO != null) {
            single_task_content.setText(taskItemPO.getTaskItemContent());
            // Moves the cursor to the end of the text that was just set, using that text's own
            // length.
            single_task_content.setSelection(taskItemPO.getTaskItemContent().length());
            person = taskItemPO.getPerson();
            if (person != null) {
                director.setText(person.getName());
                director.setVisibility(View.VISIBLE);
            }
            // Turns the stored ISO8601 value into the display pattern, so reopening the dialog
            // starts on the saved day.
            editCompletedDate = SystemDateUtils.iso8601ToCustomerDate(taskItemPO.getCompleteDate(),
                    getString(R.string.mx_date_format_y_m_d));

            completed_date.setText(editCompletedDate);
        }
        // 长按清除责任人
        director.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Clearing the item's own person below matters as well as clearing the field. Save
                // only overwrites the person when the field is non-null, so without it an edited
                // item would keep its old person.
                director.setText("");
                director.setVisibility(View.GONE);
                person = null;
                if (taskItemPO != null)
                    taskItemPO.setPerson(null);
                // Returning true consumes the long press, so it is not also delivered as a click.
                return true;
            }
        });
        // 监听左按钮事件
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing without setResult sends the caller RESULT_CANCELED, and the original
                // item object in the caller is left untouched.
                finish();
            }
        });
        permissionRequest = new PermissionRequest(this);
        // 责任人的点击事件
        single_task_director = findViewById(R.id.single_task_director);
        single_task_director.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact picker opens only from onGranted. A denial runs the empty onDenied,
                // so the current person stays as it was.
                permissionRequest.requestPermissions(
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        new PermissionListener() {
                            @Override
                            public void onGranted() {
                                ContactsParams contactParams =
                                        new ContactsParams.Builder().setMode(ContactsParams.CONTACT_SINGLE_CHOICE_MODE)
                                                .setAllowSelectSelf(true)
                                                .build(NewMessageTaskItemActivity.this);
                                // The request code must match the check in onActivityResult, or the
                                // chosen person is never applied.
                                ContactIntentAdapter.getInstance().startContactActivityForResult(
                                        NewMessageTaskItemActivity.this,
                                        contactParams, Constant.ADD_PERSON);
                            }

                            @Override
                            public void onShouldShowRationale(List<String> deniedPermission) {
                                PermissionRequest.showDialog(NewMessageTaskItemActivity.this,
                                        PermissionRequest.deniedPermissionToMsg(deniedPermission));
                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {

                            }
                        });


            }
        });
        // 监听右按钮事件
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = single_task_content.getText().toString();
                // Input made only of whitespace is rejected with a toast and the screen stays
                // open. Content that passes is saved as typed, not trimmed.
                if (content == null || content.trim().length() == 0) {
                    WBSysUtils.toast(NewMessageTaskItemActivity.this,
                            getResources().getString(R.string.mx_toast_task_task_item_needed),
                            Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent();
                if (taskItemPO != null) {
                    // 修改任务
                    taskItemPO.setTaskItemContent(content);
                    // The item's date is replaced only when a new one was chosen in this session.
                    // An empty or null value leaves the stored date as is.
                    if (iso8601_completedDate != null && !"".equals(iso8601_completedDate)) {
                        taskItemPO.setCompleteDate(iso8601_completedDate);
                    }
                    if (person != null) {
                        taskItemPO.setPerson(person);
                    }
                    // Both the edit path and the create path reset the checked flag to false
                    // before returning the item.
                    taskItemPO.setChecked(false);
                    // 将修改好的任务对象传回前一界面
                    intent.putExtra("taskItemPO", taskItemPO);
                    // The index is sent back only for edits, so the caller can replace the
                    // matching list entry. New items carry no index.
                    intent.putExtra("taskItemIndex", index);
                } else {
                    // 新建任务对象
                    WBNewTaskItemPO newTaskItemPO = new WBNewTaskItemPO();
                    newTaskItemPO.setTaskItemContent(content);
                    if (iso8601_completedDate != null && !"".equals(iso8601_completedDate)) {
                        newTaskItemPO.setCompleteDate(iso8601_completedDate);
                    }
                    if (person != null) {
                        newTaskItemPO.setPerson(person);
                    }
                    newTaskItemPO.setChecked(false);
                    intent.putExtra("taskItemPO", newTaskItemPO);
                }
                // 设置返回码
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 完成时间的点击事件
        single_task_completed_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click, starting from editCompletedDate, so it
                // opens on the last chosen or loaded day.
                dialog = new CalendarDialog(NewMessageTaskItemActivity.this, R.style.mx_common_dialog,
                        getResources().getString(R.string.mx_toast_task_task_complete_time_needed),
                        editCompletedDate, false, new CalendarDialogListener() {

                    @Override
                    public void selectedDate(String selectedDate) {
                        completed_date.setText(selectedDate);
                        editCompletedDate = selectedDate;
                        // The picked day has " 23:59:59" appended and is parsed with the full
                        // date-time pattern. The deadline therefore falls at the last second of
                        // the chosen day before it is converted to ISO8601 for storage.
                        iso8601_completedDate = SystemDateUtils.dateStringToiso8601(getString(R.string.mx_date_format_y_m_d_h_m_s),
                                selectedDate + " " + "23:59:59");
                    }
                });
                dialog.show();
            }
        });



    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when the result came back with no intent, so the code below never reads
        // extras from null.
        if (data == null) {
            return;
        }
        if (requestCode == Constant.ADD_PERSON) {

            // Only the first entry of the result list is used, matching the single-choice mode the
            // picker was started with.
            WBPersonPO person = ((ContactsResult) data.getSerializableExtra("result_for_choice"))
                    .getPersonResult().get(0);
            // The field takes the picked value before the null check. The view is updated only
            // when that value is non-null.
            this.person = person;
            if (person != null) {
                director.setVisibility(View.VISIBLE);
                director.setText(this.person.getName());
            }

        }
    }
}
