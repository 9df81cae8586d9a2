/*
 * Shows one group's members in two grids, people and departments, loaded once through
 * WBGroupService.getGroupMembers, and lets the user act on the group. Depending on the admin,
 * free-leave and public flags, it adds extra add and delete entries to the people grid, an exit
 * button, a rename row and a delete-group button. Grid taps come back to SettingPeopleGridHandler
 * as messages, which open the contact picker, show a profile or remove a member. Each successful
 * change updates the shared lists, redraws the grid and puts need_reload on one shared
 * resultIntent, which is set as RESULT_OK for the caller.
 */
package com.welbefen.kit.internal.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.WorkcircleSettingChangeNameActivity;
import com.welbefen.kit.internal.common.adapter.GroupMemberAdapter;
import com.welbefen.kit.internal.common.adapter.GroupMemberDeptAdapter;
import com.welbefen.kit.internal.common.bean.GroupMember;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationSettingGridView;
import com.welbefen.kit.internal.core.service.WBGroupService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell a rename result apart from a contact-picker
     * result.
     */
    private static final int REQUEST_CODE_CHANGE_GROUP_NAME = 1107;

    private static final int REQUEST_CODE_INVITE_NEW_PEOPLE = 1106;

    private GroupMemberAdapter peopleAdapter;

    private GroupMemberDeptAdapter deptAdapter;

    private TextView people_gridview_label = null;

    private ConversationSettingGridView people_gridview = null;

    private TextView dept_gridview_label = null;

    private ConversationSettingGridView dept_gridview = null;

    private LinearLayout group_name_change_layout = null;

    private TextView group_name = null;

    private LinearLayout exit_btn_layout = null;

    private TextView exit_btn = null;

    private LinearLayout delete_btn_layout = null;

    private TextView delete_btn = null;

    private WBGroupService service;

    private ImageButton leftButton;

    private TextView titeName;

    private ProgressBar firstloading;

    /**
     * Backs peopleAdapter, so it is changed in place and shown after notifyDataSetChanged. It
     * holds the real members first, then possibly entries whose person id is the add or delete
     * button constant.
     */
    private List<ContactPeople> peopleData = new ArrayList<ContactPeople>();

    private List<ContactDepartment> deptData = new ArrayList<ContactDepartment>();

    /**
     * Ids of real members only, as strings and never including the button entries. Its size is the
     * count shown in the people label, it is the picker's preselection, and it filters picked
     * people down to new ones.
     */
    private List<String> orgPersonID = new ArrayList<String>();

    private String groupName = null;

    /**
     * -999 means the intent carried no group id, and load then does nothing.
     */
    private int groupID = -999;

    private boolean isAdmin = false;

    private boolean isFreeLeave = false;

    private boolean isPublic = false;

    /**
     * Set from the cached current identity so that remove requests for oneself can be refused.
     */
    private int currentUserID = -999;

    /**
     * One intent shared by every operation; extras pile up across changes and are returned with
     * each setResult(RESULT_OK).
     */
    private Intent resultIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before initView because initView uses groupName for the title, and
        // the adapters are attached after initView because the grid views must exist; load runs
        // last.
        service = new WBGroupService();
        handleIntentData();
        initView();
        peopleAdapter = new GroupMemberAdapter(GroupMembersActivity.this, peopleData);
        peopleAdapter.setHandler(new SettingPeopleGridHandler());
        people_gridview.setAdapter(peopleAdapter);
        deptAdapter = new GroupMemberDeptAdapter(GroupMembersActivity.this, deptData);
        dept_gridview.setAdapter(deptAdapter);
        load();
    }

    private void handleIntentData() {
        groupName = getIntent().getStringExtra("group_name");
        groupID = getIntent().getIntExtra("group_id", -999);
        isPublic = getIntent().getBooleanExtra("is_public", false);
        currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    private void initView() {
        setContentView(R.layout.mx_workcircle_group_setting);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
        people_gridview_label = (TextView) this.findViewById(R.id.people_gridview_label);
        people_gridview = (ConversationSettingGridView) this.findViewById(R.id.people_gridview);

        dept_gridview_label = (TextView) this.findViewById(R.id.dept_gridview_label);
        dept_gridview = (ConversationSettingGridView) this.findViewById(R.id.dept_gridview);

        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titeName = (TextView) findViewById(R.id.title_name);
        // A null or empty name falls back to the unnamed-group string.
        if (groupName == null || "".equals(groupName)) {
            titeName.setText(R.string.mx_work_circle_setting_unname);
        } else {
            titeName.setText(groupName);
        }
        exit_btn_layout = (LinearLayout) findViewById(R.id.exit_btn_layout);
        exit_btn = (TextView) findViewById(R.id.exit_btn);
        delete_btn_layout = (LinearLayout) findViewById(R.id.delete_btn_layout);
        delete_btn = (TextView) findViewById(R.id.delete_btn);
        group_name_change_layout = (LinearLayout) findViewById(R.id.group_name_change_layout);
        group_name = (TextView) findViewById(R.id.group_name);

    }

    public void load() {
        // Without a group id no request is made, so the grids stay as the layout left them.
        if (groupID == -999) {
            return;
        }
        firstloading.setVisibility(View.VISIBLE);
        service.getGroupMembers(groupID, new WBViewCallBack(GroupMembersActivity.this) {

            public void success(Object result) {
                // The spinner is hidden before the null check, so it also disappears when the
                // result is null.
                firstloading.setVisibility(View.GONE);
                GroupMember member = (GroupMember) result;
                if (member == null) {
                    return;
                }
                isAdmin = member.isAdmin();
                isFreeLeave = member.isFreeLeave();

                List<IContact> members = member.getMemberData();
                if (members != null && !members.isEmpty()) {
                    for (IContact c : members) {
                        if (c.getContactType() == IContact.ContactType.PEOPLE) {
                            // Ids are recorded here, before any button entries are appended, so
                            // orgPersonID.size() counts only real people.
                            orgPersonID.add(String.valueOf(((ContactPeople) c).getPerson_id()));
                            peopleData.add((ContactPeople) c);
                        } else if (c.getContactType() == IContact.ContactType.DEPARTMENT) {
                            deptData.add((ContactDepartment) c);
                        }
                    }
                    if (!peopleData.isEmpty()) {
                        // The count comes from orgPersonID and not from peopleData, because
                        // peopleData is about to get the button entries.
                        people_gridview_label.setText(getString(R.string.mx_work_circle_setting_people_label,
                                orgPersonID.size()));
                        people_gridview_label.setVisibility(View.VISIBLE);
                        // Admins get an add entry and then a delete entry, always at the end of
                        // the list after the members.
                        if (isAdmin) {
                            ContactPeople addPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                            addPeople.setPerson_id(ConversationSettingActivity.CONVERSATION_SETTING_PEOPLE_ADD_BUTTON);
                            peopleData.add(addPeople);
                            // Here peopleData already had at least one member plus the add entry.
                            // For example, one member gives size 2, so the list ends as member,
                            // add, delete.
                            if (peopleData.size() > 1) {
                                ContactPeople removePeople = new ContactPeople(IContact.ContactType.PEOPLE);
                                removePeople.setPerson_id(ConversationSettingActivity.CONVERSATION_SETTING_PEOPLE_DEL_BUTTON);
                                peopleData.add(removePeople);
                            }
                        } else if (!isAdmin && isPublic) {
                            ContactPeople addPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                            addPeople.setPerson_id(ConversationSettingActivity.CONVERSATION_SETTING_PEOPLE_ADD_BUTTON);
                            peopleData.add(addPeople);
                        }
                        people_gridview.setVisibility(View.VISIBLE);
                        peopleAdapter.notifyDataSetChanged();
                    }

                    if (!deptData.isEmpty()) {
                        dept_gridview_label.setText(getString(R.string.mx_work_circle_setting_dept_label,
                                                                     deptData.size()));
                        dept_gridview_label.setVisibility(View.VISIBLE);
                        dept_gridview.setVisibility(View.VISIBLE);
                        deptAdapter.notifyDataSetChanged();
                    }
                }
                // Leaving is sent as joinGroup with false for this group id; the exit row is
                // hidden when members may not leave freely.
                if (isFreeLeave) {
                    exit_btn_layout.setVisibility(View.VISIBLE);
                    exit_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            service.joinGroup(String.valueOf(groupID), false,
                                                     new WBViewCallBack(GroupMembersActivity.this, true,
                                                                               mContext.getResources()
                                                                                       .getString(R.string
                                                                                                             .mx_warning_dialog_title),
                                                                               mContext.getResources()
                                                                                       .getString(R.string
                                                                                                             .mx_warning_dialog_in_progress)) {

                                                         @Override
                                                         public void success(Object result) {
                                                             GroupPO group = (GroupPO) result;
                                                             if (group != null) {
                                                                 // If the returned group still reports has_joined_by
                                                                 // as the string "true", the caller gets
                                                                 // RESULT_CANCELED; otherwise it gets need_reload and
                                                                 // the group id. The screen closes either way.
                                                                 if ("true".equals(group.getHas_joined_by())) {
                                                                     setResult(RESULT_CANCELED);
                                                                 } else {
                                                                     resultIntent.putExtra("need_reload", true);
                                                                     resultIntent.putExtra("group_id", groupID);
                                                                     setResult(RESULT_OK, resultIntent);
                                                                 }
                                                             } else {
                                                                 setResult(RESULT_CANCELED);
                                                             }
                                                             finish();
                                                         }

                                                         @Override
                                                         public void failure(MXError error) {
                                                             // Errors are left to the base callback, and the
                                                             // screen stays open.
                                                             super.failure(error);
                                                         }
                                                     });
                        }
                    });
                } else {
                    exit_btn_layout.setVisibility(View.GONE);
                }
                // The rename row appears only for an admin of a free-leave group; the null check
                // covers a layout without that row.
                if (group_name_change_layout != null && isAdmin && isFreeLeave) {
                    group_name_change_layout.setVisibility(View.VISIBLE);
                }

                if (isAdmin && isFreeLeave) {
                    group_name.setText(groupName);
                    group_name_change_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The rename screen gets the current name, if any, and the id; its
                            // answer arrives under REQUEST_CODE_CHANGE_GROUP_NAME.
                            Intent intent = new Intent(GroupMembersActivity.this,
                                                                      WorkcircleSettingChangeNameActivity.class);
                            if (groupName != null) {
                                intent.putExtra("group_name", groupName);
                            }
                            intent.putExtra("group_id", groupID);
                            startActivityForResult(intent, REQUEST_CODE_CHANGE_GROUP_NAME);
                        }
                    });
                }

                // Only admins can delete the group, and only after confirming in a cancelable
                // dialog.
                if (isAdmin) {
                    delete_btn_layout.setVisibility(View.VISIBLE);
                    delete_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // make a warning dialog,confirm if cancel the group
                            MXDialog.Builder builder = new MXDialog.Builder(GroupMembersActivity.this);
                            builder.setTitle(mContext.getResources().getString(R.string.mx_warning_dialog_title));
                            builder.setMessage(R.string.mx_work_circle_setting_delete_alert);
                            builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // On success the caller gets need_reload with the group id,
                                    // and this screen closes.
                                    service.deleteGroup(groupID,
                                                               new WBViewCallBack(GroupMembersActivity.this, true,
                                                                                         mContext.getResources()
                                                                                                 .getString(R.string
                                                                                                                    .mx_warning_dialog_title),
                                                                                         mContext.getResources()
                                                                                                 .getString(R.string
                                                                                                                    .mx_warning_dialog_in_progress)) {

                                                                   @Override
                                                                   public void success(Object result) {
                                                                       resultIntent.putExtra("need_reload", true);
                                                                       resultIntent.putExtra("group_id", groupID);
                                                                       setResult(RESULT_OK, resultIntent);
                                                                       finish();
                                                                   }

                                                                   @Override
                                                                   public void failure(MXError error) {
                                                                       super.failure(error);
                                                                   }
                                                               });
                                    // The dialog closes right after the request is sent, without
                                    // waiting for the server's reply.
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            Dialog dialog = builder.create();
                            dialog.setCancelable(true);
                            dialog.show();
                        }
                    });

                }
            }

            @Override
            public void failure(MXError error) {
                // The spinner is hidden before the base failure handling runs, and the grids stay
                // empty.
                firstloading.setVisibility(View.GONE);
                super.failure(error);
            }
        });
    }

    private void loadPersonDetail(int personId) {
        WBSysUtils.viewPersonInfo(this, personId);
    }

    /*
     * Handles the add, view and remove actions of the member grid.
     */
    private class SettingPeopleGridHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // 0 opens the picker to invite people, 1 shows a profile and 2 removes a member; for 1
            // and 2, msg.obj carries the person id as a String.
            int type = msg.what;
            switch (type) {
                case 0: {
                    // Multiple-choice picker, with current members preselected; the choice comes
                    // back in onActivityResult under REQUEST_CODE_INVITE_NEW_PEOPLE.
                    ContactsParams params = new ContactsParams.Builder().setMode(ContactsParams.CONTACT_MULTI_COHICE_MODE)
                                                                                .setSelectedPersons(orgPersonID).build
                                                                                                                        (GroupMembersActivity.this);
                    ContactIntentAdapter adapter = ContactIntentAdapter.getInstance();
                    adapter.startContactActivityForResult(GroupMembersActivity.this, params, REQUEST_CODE_INVITE_NEW_PEOPLE);
                    break;
                }
                case 1: {
                    // Integer.parseInt throws NumberFormatException if obj is not a number.
                    int personID = Integer.parseInt((String) msg.obj);
                    loadPersonDetail(personID);
                    break;
                }
                case 2: {
                    final int personID = Integer.parseInt((String) msg.obj);
                    // Removing yourself is refused with a toast, and no request is sent.
                    if (personID == currentUserID) {
                        WBSysUtils.toast(GroupMembersActivity.this, getString(R.string.mx_toast_cannot_remove_self),
                                                Toast.LENGTH_SHORT);
                        break;
                    }
                    service.deleteGroupMember(groupID, personID, new WBViewCallBack(GroupMembersActivity.this, true,
                                                                                          getResources().getString
                                                                                                                    (R.string
                                                                                                                             .mx_warning_dialog_title),
                                                                                          getResources().getString
                                                                                                                    (R.string
                                                                                                                             .mx_warning_dialog_in_progress)) {

                        @Override
                        public void success(Object result) {
                            // On success only the first entry with that id is removed from
                            // peopleData, and the same id leaves orgPersonID, so the label count
                            // drops by one. The screen stays open with the result already set.
                            for (int i = 0; i < peopleData.size(); i++) {
                                if (peopleData.get(i).getPerson_id() == personID) {
                                    peopleData.remove(i);
                                    orgPersonID.remove(String.valueOf(personID));
                                    break;
                                }
                            }
                            people_gridview_label.setText(getString(R.string.mx_work_circle_setting_people_label,
                                                                           orgPersonID.size()));
                            peopleAdapter.notifyDataSetChanged();
                            resultIntent.putExtra("need_reload", true);
                            setResult(RESULT_OK, resultIntent);
                        }

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, such as when the child screen was left with back, ends handling for
        // both request codes.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_INVITE_NEW_PEOPLE: {
                ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
                List<WBPersonPO> persons = result.getPersonResult();
                final List<WBPersonPO> newPersons = new ArrayList<WBPersonPO>();
                // String ids are compared so that only people who are not already members are
                // sent. For example, with members "5" and "7", picking 5, 7 and 9 sends only 9.
                for (int i = 0; i < persons.size(); i++) {
                    String personID = String.valueOf(persons.get(i).getId());
                    if (!orgPersonID.contains(personID)) {
                        newPersons.add(persons.get(i));
                    }
                }
                // If everyone picked is already a member, no request is made.
                if (newPersons.isEmpty()) {
                    return;
                }
                service.addGroupMember(String.valueOf(groupID), handleNewGroupUsers(newPersons),
                                              new WBViewCallBack(GroupMembersActivity.this, true, getResources().getString
                                                                                                                          (R.string.mx_warning_dialog_title),
                                                                        getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                                                  @Override
                                                  public void success(Object result) {
                                                      ContactPeople cp;
                                                      // Each new person becomes a ContactPeople inserted
                                                      // at getLastPeopleIndex, so the add and delete
                                                      // entries stay at the end of the list.
                                                      for (WBPersonPO p : newPersons) {
                                                          cp = new ContactPeople(IContact.ContactType.PEOPLE);
                                                          cloneWBPersonToContact(p, cp);
                                                          orgPersonID.add(String.valueOf(p.getId()));
                                                          int lastIndex = getLastPeopleIndex(peopleData);
                                                          peopleData.add(lastIndex, cp);
                                                      }
                                                      people_gridview_label.setText(getString(R
                                                                                                     .string
                                                                                                     .mx_work_circle_setting_people_label,
                                                                                                   orgPersonID.size()));
                                                      peopleAdapter.notifyDataSetChanged();
                                                      resultIntent.putExtra("need_reload", true);
                                                      setResult(RESULT_OK, resultIntent);
                                                  }

                                                  @Override
                                                  public void failure(MXError error) {
                                                      super.failure(error);
                                                  }
                                              });
                break;
            }
            case REQUEST_CODE_CHANGE_GROUP_NAME:
                // An empty or null new name changes nothing. Otherwise the rename row and title
                // are updated, the label is redrawn with the same count, and a reload is
                // requested.
                String group_name = data.getStringExtra("group_name");
                if (group_name != null && !"".equals(group_name)) {
                    groupName = group_name;
                    this.group_name.setText(groupName);
                    titeName.setText(groupName);
                    people_gridview_label.setText(getString(R.string.mx_work_circle_setting_people_label,
                                                                   orgPersonID
                                                                           .size()));
                    resultIntent.putExtra("need_reload", true);
                    setResult(RESULT_OK, resultIntent);
                }
                break;

        }
    }

    /**
     * Returns the index of the first add or delete entry found in the list, or size() - 1 when
     * there is none. For example, [A, B, add, del] gives 2, so inserting C there yields [A, B, C,
     * add, del].
     */
    protected int getLastPeopleIndex(List<ContactPeople> peoples) {
        for (ContactPeople p : peoples) {
            if (p.getPerson_id() == ConversationSettingActivity.CONVERSATION_SETTING_PEOPLE_ADD_BUTTON
                        || p.getPerson_id() == ConversationSettingActivity.CONVERSATION_SETTING_PEOPLE_DEL_BUTTON) {
                return peoples.indexOf(p);
            }
        }
        return peoples.size() - 1;
    }

    /**
     * Joins person ids into one comma-separated string for addGroupMember; for example, ids 3, 8
     * and 12 give "3,8,12". A null or empty list gives null.
     */
    private String handleNewGroupUsers(List<WBPersonPO> persons) {
        if (persons == null || persons.isEmpty()) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (WBPersonPO p : persons) {
            buffer.append(p.getId());
            buffer.append(",");
        }
        String str = buffer.toString();
        // Every non-empty list leaves a trailing comma, which is cut off here.
        if (str.indexOf(",") != -1) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Copies only the fields used to show a member in the grid; the avatar comes from
     * getAvatar_urlForDB.
     */
    private void cloneWBPersonToContact(WBPersonPO per, ContactPeople target) {
        target.setPerson_id(per.getId());
        target.setPerson_name(per.getName());
        target.setAvatar_url(per.getAvatar_urlForDB());
        target.setPinyin(per.getPinyin());
        target.setRole_code(per.getRole_code());
        target.setShort_pinyin(per.getShort_pinyin());
    }
}
