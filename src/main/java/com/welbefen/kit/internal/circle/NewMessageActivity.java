/*
 * Base screen for composing a new message, which subclasses finish by implementing commit.
 * onCreate inflates the layout and wires the title-bar buttons. It then picks the target group,
 * either from the user's joined groups they may post to (restoring the last saved choice) or from
 * an intent extra. The send button resolves a group id, may ask for confirmation before posting to
 * the main group, and then calls commit. onActivityResult applies results from the group picker
 * and the topic picker. The attachment and upload callbacks keep the attachement_file column, the
 * bottom bar's attachment count and each attachment's progress overlay in step, matching them by
 * child position.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.GroupSelectActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.FlowLayout;
import com.welbefen.kit.internal.common.view.ImageViewColumn;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is an parent class for all kind of new message activity
 */

public abstract class NewMessageActivity extends NewMessageBottomBarActivity {
    /**
     * Intent extra keys that callers use to pass the default text, whether the recipient row is
     * shown, a fixed group id and a title.
     */
    public static final String MESSAGE_DEFAULT_TEXT = "MESSAGE_DEFAULT_TEXT";
    public static final String IS_NEED_SEND_CONTACT = "is_need_send_contact";
    public static final String SELECTED_GROUP_ID = "selected_group_id";
    public static final String SELECTED_ITEM_NAME = "SELECTED_ITEM_NAME";
    View baseView;
    ImageButton leftButton;
    Button rightButton;
    TextView titeName;
    ScrollView new_message_scroll_view;
    TextView sendto;
    LinearLayout send_contact;
    protected GroupPO selectedGroup;
    /**
     * Request code for the group picker, matched again in onActivityResult.
     */
    final int GROUP_SELECTED = 0;
    NewMessageBottomBar new_message_bottombar;
    WBMessageService service;
    /**
     * -1 means "no group"; the send button refuses to send when the resolved id is -1.
     */
    protected int defaultGroupID = -1;
    /**
     * When false, the caller fixes the target group through SELECTED_GROUP_ID and the recipient
     * row is hidden.
     */
    protected boolean isNeedGroupSelected = true;
    /**
     * Topics chosen through the topic picker; this same list object is handed to the bottom bar,
     * so chip deletions update both.
     */
    protected List<TopicAttachmentPO> selectedTopics = new ArrayList<TopicAttachmentPO>();
    FlowLayout topic_container;
    ImageViewColumn attachement_file;
    AtpersonListener listener;
    protected String title;
    protected String defaultText;
    protected boolean unReadRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new WBMessageService();
        this.baseView = LayoutInflater.from(this).inflate(R.layout.mx_new_message, null);
        setContentView(baseView);
        leftButton = (ImageButton) baseView.findViewById(R.id.title_left_button);
        rightButton = (Button) baseView.findViewById(R.id.title_right_button);
        titeName = (TextView) baseView.findViewById(R.id.title_name);
        new_message_scroll_view = (ScrollView) baseView.findViewById(R.id.new_message_scroll_view);
        // newMessageBottomBar is not declared in this class, so it comes from the superclass.
        // new_message_bottombar is later looked up from the same view id, so both names refer to
        // one view.
        newMessageBottomBar = (NewMessageBottomBar) this.findViewById(R.id.new_message_bottombar);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving with attachments already added asks for confirmation first; with none,
                // the screen closes at once.
                if (attachement_file.getChildCount() > 0) {
                    WBSysUtils.showSystemDialog(NewMessageActivity.this, NewMessageActivity.this.getResources().getString(R.string.mx_warning_dialog_title),
                            NewMessageActivity.this.getString(R.string.mx_dialog_message_reply_cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NewMessageActivity.this.finish();
                                }
                            }, null, true);
                } else {
                    NewMessageActivity.this.finish();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected group is used only when selection is enabled and a group is chosen;
                // otherwise defaultGroupID is used. For example, selection enabled with
                // selectedGroup null gives -1, which shows the toast.
                int groupID = isNeedGroupSelected && selectedGroup != null ? selectedGroup.getId() : defaultGroupID;
                if (groupID == -1) {
                    WBSysUtils.toast(NewMessageActivity.this, NewMessageActivity.this.getResources().getString(R.string.mx_toast_receiver_select), Toast.LENGTH_SHORT);
                    return;
                }
                // If the group is not in the cache or no user is logged in, the click does nothing
                // at all.
                GroupPO currentGroup = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(groupID));
                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                if (currentGroup != null && userAccount != null) {
                    final int accountID = userAccount.getAccount_id();
                    // commit runs at once when the single-circle config flag is on, the group is
                    // not the main group, or this account has turned the main-group alert off.
                    // Only when none of these hold does the confirmation dialog appear.
                    if (ResourceUtil.getConfBoolean(NewMessageActivity.this, "mx_show_single_circle", false) || !currentGroup.isMain() || !MXPreferenceEngine.getInstance(NewMessageActivity.this).isMainGroupAlert(accountID)) {
                        NewMessageActivity.this.commit();
                    } else {
                        try {
                            MXDialog.Builder b = new MXDialog.Builder(NewMessageActivity.this);
                            b.setTitle(NewMessageActivity.this.getString(R.string.mx_warning_dialog_title));
                            b.setMessage(NewMessageActivity.this.getString(R.string.mx_dialog_all_group_send_alert));
                            final View view = View.inflate(NewMessageActivity.this, R.layout.mx_action_dialog_checkbox, null);
                            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                            // Ticking the box writes the preference immediately, before the user
                            // presses OK or Cancel.
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        MXPreferenceEngine.getInstance(NewMessageActivity.this).disableMainGroupAlert(accountID);
                                    } else {
                                        MXPreferenceEngine.getInstance(NewMessageActivity.this).enableMainGroupAlert(accountID);
                                    }
                                }
                            });
                            b.setView(view);

                            b.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Yes button clicked
                                    NewMessageActivity.this.commit();
                                    dialog.dismiss();
                                }
                            });

                            // Cancel turns the alert back on, so ticking the box and then
                            // cancelling does not silence future alerts.
                            b.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // cancel button clicked
                                    if (!MXPreferenceEngine.getInstance(NewMessageActivity.this).isMainGroupAlert(accountID)) {
                                        MXPreferenceEngine.getInstance(NewMessageActivity.this).enableMainGroupAlert(accountID);
                                    }
                                    dialog.dismiss();
                                }
                            });

                            Dialog dialog = b.create();
                            dialog.setCancelable(true);
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // These extras are read after the listeners are attached; that is fine because the
        // listeners read the fields only at click time.
        isNeedGroupSelected = getIntent().getBooleanExtra(IS_NEED_SEND_CONTACT, true);
        unReadRefresh = getIntent().getBooleanExtra("unReadRefresh", false);

        send_contact = (LinearLayout) this.findViewById(R.id.send_contact);
        if (isNeedGroupSelected) {
            // In single-circle mode the recipient row is hidden, but a group is still chosen
            // below.
            if (ResourceUtil.getConfBoolean(NewMessageActivity.this, "mx_show_single_circle", false)) {
                send_contact.setVisibility(View.GONE);
            }
            send_contact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The picker opens only when a group is already chosen, and it receives that
                    // group's id.
                    if (selectedGroup == null) {
                        WBSysUtils.toast(NewMessageActivity.this, NewMessageActivity.this.getString(R.string.mx_toast_group_not_exist_send_fail), Toast.LENGTH_SHORT);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(NewMessageActivity.this, GroupSelectActivity.class);
                    intent.putExtra("groupId", selectedGroup.getId());
                    startActivityForResult(intent, GROUP_SELECTED);
                }
            });

            // Keeps joined groups that are either open for posting or list the current identity id
            // (as a string) in can_post_user_ids. For example, joined ["3","7"] where 7 is limited
            // to ["12"]: identity 12 keeps both, identity 5 keeps only "3".
            List<String> joinedGroups = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getJoined_groups();
            List<String> groups = new ArrayList<String>();
            HashMap<String, GroupPO> cachedGroups = MXCacheManager.getInstance().cachedGroups();
            List<GroupPO> joinedGroup = new ArrayList<GroupPO>();
            for (String groupID : joinedGroups) {
                GroupPO cG = cachedGroups.get(groupID);
                if (!cG.isLimit_post()) {
                    joinedGroup.add(cG);
                    groups.add(groupID);
                } else {
                    String currentIdentityID = Integer.toString(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                    if (cG.getCan_post_user_ids().contains(currentIdentityID)) {
                        joinedGroup.add(cG);
                        groups.add(groupID);
                    }
                }
            }
            // With no postable groups, selectedGroup stays null and the sendto text is left
            // unchanged.
            if (groups.size() > 0) {
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                if (null != account && null != account.getCurrentIdentity()) {
                    // Restores the group saved by storeSelectedGroup for this identity if it is
                    // still postable; otherwise the first postable group is used.
                    int targetGroupId = MXPreferenceEngine.getInstance(NewMessageActivity.this).getUserSelectedGroup(account.getCurrentIdentity().getId());
                    if (groups.contains(String.valueOf(targetGroupId))) {
                        selectedGroup = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(targetGroupId));
                    } else {
                        selectedGroup = MXCacheManager.getInstance().cachedGroups().get(groups.get(0));
                    }

                    sendto = (TextView) this.findViewById(R.id.sendto);
                    sendto.setText(selectedGroup.getName());
                }
            }


        } else {
            // The group id comes from the caller; if that id is not cached, selectedGroup ends up
            // null while defaultGroupID still holds the id.
            send_contact.setVisibility(View.GONE);
            defaultGroupID = getIntent().getIntExtra(SELECTED_GROUP_ID, -1);
            selectedGroup = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(defaultGroupID));
        }


        topic_container = (FlowLayout) this.findViewById(R.id.topic_container);
        attachement_file = (ImageViewColumn) this.findViewById(R.id.attachement_file);
        new_message_bottombar = (NewMessageBottomBar) this.findViewById(R.id.new_message_bottombar);
        // The bottom bar may receive a null group here when no group was found.
        new_message_bottombar.setSendGroup(selectedGroup);

        // Stored for subclasses, which can rely on these values only after super.onCreate has
        // returned.
        title = getIntent().getStringExtra(SELECTED_ITEM_NAME);
        defaultText = getIntent().getStringExtra(MESSAGE_DEFAULT_TEXT);
    }

    @Override
    public void onBackPressed() {
        // Same confirmation rule as the title-bar back button, but it ends in the default back
        // handling instead of finish.
        if (attachement_file.getChildCount() > 0) {
            WBSysUtils.showSystemDialog(this, getResources().getString(R.string.mx_warning_dialog_title),
                    getString(R.string.mx_dialog_message_reply_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NewMessageActivity.super.onBackPressed();
                        }
                    }, null, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data changes nothing, whatever the request code.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case GROUP_SELECTED:

                // After a new group is picked, the send button is shown only if the identity may
                // post there: either the group is not limited or the identity id is in
                // can_post_user_ids.
                if (resultCode == Activity.RESULT_OK) {
                    GroupPO selected = (GroupPO) data.getSerializableExtra("group");
                    this.selectedGroup = selected;
                    if (selected != null)
                        sendto.setText(selected.getName());
                    if (new_message_bottombar != null) {
                        new_message_bottombar.setSendGroup(selectedGroup);
                    }
                    if (selectedGroup == null || !selectedGroup.isLimit_post()) {
                        rightButton.setVisibility(View.VISIBLE);
                    } else {
                        String currentIdentityID = Integer.toString(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                        if (selectedGroup.getCan_post_user_ids().contains(currentIdentityID)) {
                            rightButton.setVisibility(View.VISIBLE);
                        } else {
                            rightButton.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case Constant.ADD_TOPIC:
                // topics picked for the message
                if (resultCode == Activity.RESULT_OK) {
                    // The picked topics replace the whole previous selection, so the chip views
                    // are cleared and rebuilt from scratch.
                    final List<TopicAttachmentPO> selectedTopic = (ArrayList) data.getSerializableExtra("topics");
                    topic_container.removeAllViews();
                    topic_container.invalidate();
                    selectedTopics = selectedTopic;
                    newMessageBottomBar.setSelectTopics(selectedTopics);
                    for (final TopicAttachmentPO topic : selectedTopics) {
                        // The 5x5 size is overwritten to wrap_content on the next two lines.
                        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(5, 5);
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        final View view = View.inflate(NewMessageActivity.this, R.layout.mx_message_draft_topic_item, null);
                        TextView topicButton = (TextView) view.findViewById(R.id.topic_btn);
                        ImageView delButton = (ImageView) view.findViewById(R.id.del_btn);
                        delButton.setVisibility(View.VISIBLE);
                        // Each chip's delete button removes both its own view and its topic from
                        // selectedTopics.
                        delButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                topic_container.removeView(view);
                                selectedTopics.remove(topic);
                            }
                        });
                        topicButton.setText(topic.getName());
                        topic_container.addView(view, topic_container.getChildCount(), lp);
                        topic_container.setVisibility(View.VISIBLE);
                        topic_container.invalidate();
                    }
                    // The scroll waits 300 ms so the new chips are laid out first. ScrollView
                    // clamps the offset, so the very large y lands at the bottom.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            new_message_scroll_view.scrollTo(0, 1000000);
                        }
                    }, 300);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves the choice keyed by the current identity id, so the next onCreate can restore it;
     * nothing is saved when no group is selected.
     */
    protected void storeSelectedGroup() {
        if (selectedGroup != null)
            MXPreferenceEngine.getInstance(NewMessageActivity.this).saveUserSelectedGroup(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), selectedGroup.getId());
    }

    /**
     * Implemented by subclasses to send the message; it is called from the send button either
     * directly or from the dialog's OK button.
     */
    public abstract void commit();

    /**
     * Only one listener is kept; registering again replaces the previous one.
     */
    public void registerAtPersonListener(AtpersonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectedFile(View view) {
        // Appends the attachment view and reports the new child count to the bottom bar, then
        // scrolls to the bottom the same way the topic picker does.
        attachement_file.addView(view);
        new_message_bottombar.updateAttachmentsSize(attachement_file.getChildCount());
        new Handler(getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                new_message_scroll_view.scrollTo(0, 1000000);
            }
        }, 300);
    }

    @Override
    public void onUnSelectedFile(int position) {
        // Removes by position, so positions must match the order in which the attachment views
        // were added.
        attachement_file.removeViewAt(position);
        new_message_bottombar.updateAttachmentsSize(attachement_file.getChildCount());
    }

    @Override
    public void onSelectedContact(List<WBPersonPO> wbCurrentMessagePersonPOs) {
        if (listener == null) {
            return;
        }
        listener.onAtPerson(wbCurrentMessagePersonPOs);
    }

    @Override
    public void updateFileProgress(UploadFileWrapper absoluteFilePath) {
        // The index in getAttachments() is used as the child index in the column. If the file is
        // not found, indexOf gives -1, getChildAt returns null and the method returns.
        int index = getAttachments().indexOf(absoluteFilePath);
        RelativeLayout container = (RelativeLayout) attachement_file.getChildAt(index);
        if (container == null) {
            return;
        }
        TextView progressText = (TextView) container.findViewById(R.id.upload_progress);
        progressText.setVisibility(View.VISIBLE);
        // For example, progress 42 shows "42%"; at 100 or more the text is cleared and hidden, and
        // the finish icon is shown.
        progressText.setText(absoluteFilePath.getProgress() < 100 ? String.valueOf(absoluteFilePath.getProgress()) + "%" : "");
        if (absoluteFilePath.getProgress() >= 100) {
            progressText.setVisibility(View.GONE);
            ((ImageView) container.findViewById(R.id.icon_upload_finish)).setVisibility(View.VISIBLE);
        }
        progressText.invalidate();
    }

    @Override
    public void updateFileComplete() {
        // Marks every attachment as finished, whatever its last reported progress.
        int cc = attachement_file.getChildCount();
        if (cc == 0) {
            return;
        }
        for (int i = 0; i < cc; i++) {
            RelativeLayout container = (RelativeLayout) attachement_file.getChildAt(i);
            if (container != null) {
                TextView progressText = (TextView) container.findViewById(R.id.upload_progress);
                progressText.setVisibility(View.GONE);
                ((ImageView) container.findViewById(R.id.icon_upload_finish)).setVisibility(View.VISIBLE);
            }
        }
        attachement_file.invalidate();
    }
}
