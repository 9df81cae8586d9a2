/*
 * Contact picker built on MXContactsActivity that hands its selection back to the caller along
 * with a group name read from the launching intent. onCreate swaps the parent's search area for a
 * custom search row, and tapping that row opens ContactSearchActivity with a copy of this picker's
 * settings. A successful search result goes through finishForResult, the same as a choice made on
 * this screen. finishForResult puts the result and the group name into the reply, clears the
 * shared selected-contacts map in ContactsDataHelper and closes the screen. onStart asks for
 * storage write permission when it has not been granted.
 */
package com.welbefen.kit.internal.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.contact.service.ContactsDataHelper;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.utils.ResourceUtil;

public class NewCircleChoiceContactsActivity extends MXContactsActivity {
    /**
     * Assigned by updateSearchView, which must run before the click listener is attached in
     * onCreate, or setOnClickListener would throw a NullPointerException.
     */
    private LinearLayout search;
    /**
     * Extra key used both to read the group name from the launch intent and to return it in the
     * result intent.
     */
    public static final String GROUP_NAME = "group_name";

    /**
     * 启动联系人选择
     */
    public static void startContactActivityForResult(Activity activity, ContactsParams cp, int requestCode) {
        // Only the params extra is added here, so a launch through this method leaves mGroupName
        // null and the result carries a null group name.
        Intent intent = new Intent(activity, NewCircleChoiceContactsActivity.class);
        intent.putExtra("mxkit_contact_params", cp);
        activity.startActivityForResult(intent, requestCode);
    }

    private String mGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the launching intent has no GROUP_NAME extra; the value is passed back
        // unchanged by finishForResult.
        mGroupName = getIntent().getStringExtra(GROUP_NAME);
        title.setText(R.string.mx_contact_choice);
        updateSearchView();

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets a copy of this picker's settings (mode, limits,
                // departments, preselection), so a choice made there follows the same rules.
                // Person info is always the department kind.
                ContactsParams contactsParams = new ContactsParams.Builder().setNeedSearch(true)
                        .setMode(params.getMode()).setPersonInfo(ContactsParams.CONTACT_PERSON_DEPART).setDeptSelectAble(params.isDeptSelectAble())
                        .setStartDeptID(params.getStartDeptID()).setCustomPersonalContactEnable(params.isCustomPersonalContactEnable())
                        .setAllDept(params.isAllDept()).setCallbackIndex(params.getCallbackIndex()).setCustomDept(params.isCustomDept())
                        .setCustomDeptIDs(params.getCustomDeptIDs()).setJudgeImPermission(params.isJudgeImPermission())
                        .setSelectedPersons(params.getSelectedPersons()).setAtMost(params.getAtMost())
                        .setSelectDeptContainChild(params.isSelectDeptContainChild())
                        .setOnlySelectDeptments(params.isOnlySelectDeptments()).build(NewCircleChoiceContactsActivity.this);

                // The department on top of the browsing stack is where the user currently is, so
                // the search is scoped to that department.
                int departId = contactView.getContactStack().peek().getDepartID();
                // The request code must match the check in onActivityResult, or the search result
                // will be ignored.
                ContactSearchActivity.startContactSearchActivityForResult(NewCircleChoiceContactsActivity.this, contactsParams,
                        departId, SEARCH_RESULT);
            }
        });
    }

    private void updateSearchView() {

        // Drops whatever the parent placed in the search container, so only the freshly inflated
        // row is shown.
        searchBtn.removeAllViews();
        View view = View.inflate(this, R.layout.mx_new_group_search, null);

        LinearLayout nameLayout = (LinearLayout) view.findViewById(R.id.new_group_layout);
        // The inflated layout also holds a name-entry row, which this picker hides so only the
        // search part remains.
        nameLayout.setVisibility(View.GONE);
        search = (LinearLayout) view.findViewById(R.id.mx_search_parent);
        // The search row shows only when mx_contact_search_enable is true (default true) and
        // mx_tab_search_show_header is false (default false); with both defaults it is visible,
        // and setting the header flag to true hides it.
        if (ResourceUtil.getConfBoolean(this, "mx_contact_search_enable", true)) {
            if (!ResourceUtil.getConfBoolean(this, "mx_tab_search_show_header", false)) {
                search.setVisibility(View.VISIBLE);
            } else {
                search.setVisibility(View.GONE);
            }

        } else {
            search.setVisibility(View.GONE);
        }

        searchBtn.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void finishForResult(ContactsResult result) {
        Intent data = new Intent();
        data.putExtra("result_for_choice", result);
        // Echoes the group name so the caller can match the selection to the group it started
        // from.
        data.putExtra(GROUP_NAME, mGroupName);
        setResult(Activity.RESULT_OK, data);
        ContactsDataHelper dataHelper = ContactsDataHelper.getInstance();
        // The selection map is a shared singleton, so it is emptied after the result is stored;
        // otherwise the next picker would open with these contacts still selected.
        dataHelper.getSelectedContactsMap().clear();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search closes this picker and forwards its result; a cancelled search
        // leaves the picker open with its current state.
        if (resultCode == Activity.RESULT_OK && requestCode == SEARCH_RESULT) {
            ContactsResult contactsResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
            finishForResult(contactsResult);
        }
    }

    @Override
    protected void onStart() {
        // 动态权限申请
        super.onStart();
        // Requested with code 1; this class does not override the permission callback, so a denial
        // changes nothing here.
        if (ContextCompat.checkSelfPermission(NewCircleChoiceContactsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //申请权限
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

    }
}
