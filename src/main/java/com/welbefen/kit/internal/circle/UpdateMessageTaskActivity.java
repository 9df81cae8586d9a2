/*
 * Reuses the inherited new-task form to edit a task message passed in the launching intent under
 * MESSAGE_KEY. onCreate fills the theme field and the item list from the message's task
 * attachment, and looks up each assignee in the person cache. When uploadAttachSuccess runs, it
 * sends the edited theme and items to the service under the attachment's id. On success it puts
 * the returned attachment into the message, returns that message with an UPDATE operator as the
 * activity result, and finishes.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskItemPO;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

public class UpdateMessageTaskActivity extends NewMessageTaskActivity {

    public static final String MESSAGE_KEY = "message_key";
    private MessagePO message;

    private WBTaskAttachmentPO taskAttach;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no message is passed, only the two controls at the end of onCreate are hidden. If one
        // is passed, its group, message item and task attachment must all be non-null, because
        // they are dereferenced without checks.
        this.message = (MessagePO) this.getIntent().getSerializableExtra(
                MESSAGE_KEY);
        if (this.message != null) {
            // Editing stays in the message's own group, so the group flag and the default group id
            // are set before the form is filled.
            isNeedGroupSelected = false;
            defaultGroupID = message.getGroupPO().getId();
            this.taskAttach = message.getMessageItemPO().getTaskVO();
            titeName.setText(R.string.mx_edit_message_task);
            rightButton.setText(R.string.mx_modify);
            task_theme.setText(taskAttach.getTitle());
            // The check-item list must be non-null. Each stored item becomes a new editable item
            // that copies its checked state, content, id and due date.
            List<WBTaskItemPO> taskItems = taskAttach.getCheck_items();
            WBNewTaskItemPO temp = null;
            for (WBTaskItemPO taskItem : taskItems) {
                temp = new WBNewTaskItemPO();
                temp.setChecked(taskItem.isChecked());
                temp.setTaskItemContent(taskItem.getContent());
                String assigneeId = taskItem.getAssignee_id();
                CachePerson cachePerson = MXPersonCacheHolder
                        .getInstance()
                        .getCachePersonByID(
                                UpdateMessageTaskActivity.this,
                                assigneeId);
                // An assignee missing from the cache leaves the item without a person, because the
                // raw assignee id is not copied anywhere else.
                if (cachePerson != null) {
                    WBPersonPO assignee = new WBPersonPO();
                    assignee.setId(cachePerson.getPersonID());
                    assignee.setName(cachePerson.getName());
                    assignee.setAvatar_url(cachePerson
                            .getAvatarUrlForDB());
                    temp.setPerson(assignee);
                }
                temp.setID(taskItem.getId());
                temp.setCompleteDate(taskItem.getDue_date());
                taskItemPOs.add(temp);
            }
            // The options layout is redrawn once, after every item has been added.
            refreshOptionsLayout(taskItemPOs);
        }
        // These controls are hidden whether or not a message was passed.
        send_contact.setVisibility(View.GONE);
        new_message_bottombar.setVisibility(View.GONE);
    }

    @Override
    public void commit() {
        commitReady(true);
    }

    @Override
    public void uploadAttachSuccess(final ArrayList<String> formatUploadAttach) {
        super.formatUploadAttach(formatUploadAttach);
        // This needs a message to have been passed, because taskAttach is only set in that case.
        int vote_id = taskAttach.getId();
        // The live item list is passed, not a copy, so it includes any edits made on the form.
        ArrayList<WBNewTaskItemPO> items = taskItemPOs;
        String task_theme_content = task_theme.getText().toString();
        service.modifyTaskMessage(vote_id, items, task_theme_content,
                new WBViewCallBack(this, true, getResources().getString(
                        R.string.mx_warning_dialog_title), getResources()
                        .getString(R.string.mx_warning_dialog_in_progress)) {

                    @Override
                    public void success(Object result) {
                        // The result is expected to be a list whose first element is the updated
                        // attachment. Any other shape fails the cast.
                        ArrayList<Object> returnValues = (ArrayList<Object>) result;
                        WBTaskAttachmentPO taskAttach = (WBTaskAttachmentPO) returnValues
                                .get(0);
                        // Replacing the attachment inside the message means the caller gets back
                        // the updated task, not the one it sent.
                        message.getMessageItemPO().setTaskVO(taskAttach);
                        Intent intent = new Intent();
                        intent.putExtra("message", message);
                        intent.putExtra("operator",
                                MessageOperator.UPDATE);
                        // The result is set before finish so that the caller receives it.
                        UpdateMessageTaskActivity.this.setResult(Activity.RESULT_OK, intent);
                        UpdateMessageTaskActivity.this.updateFileComplete();
                        UpdateMessageTaskActivity.this.finish();
                    }
                });
    }

}
