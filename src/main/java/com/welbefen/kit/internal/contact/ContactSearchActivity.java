/*
 * Hosts a contact search view, built by ContactViewProvider from a ContactsParams, and returns the
 * user's choice to the caller. Callers start it through startContactSearchActivityForResult, which
 * packs the params and a parent department id. Missing params fall back to normal mode from the
 * default start department with phone info. Confirming a selection returns the ContactsResult
 * under "result_for_choice" with RESULT_OK, cancelling the search finishes with no result, and
 * back walks up the view's department stack before finishing.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.contact.view.BaseContactView;
import com.welbefen.kit.internal.contact.view.MultiChoiceContactView;

import java.util.Stack;

public class ContactSearchActivity extends BaseActivity {
    public static final String PARENT_DEPT_ID = "parent_dept_id";
    private ContactsParams params;
    private EditText seatchInputView;
    private LinearLayout searchContent;
    private BaseContactView contactView;
    private ImageButton leftHeader;
    private int parentID;

    public static void startContactSearchActivityForResult(Activity activity, ContactsParams params, int parentID, int requestCode) {
        Intent intent = new Intent(activity, ContactSearchActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        intent.putExtra(PARENT_DEPT_ID, parentID);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the keyboard on entry and resizes the window so the search content stays above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.mx_contact_search);
        params = (ContactsParams) getIntent().getSerializableExtra("mxkit_contact_params");
        if (params == null) {
            params = new ContactsParams.Builder().setMode(ContactsParams.CONTACT_NORMAL_MODE).setStartDeptID(ContactsParams.DEFLAUT_START_DEPT_ID)
                    .setPersonInfo(ContactsParams.CONTACT_PERSON_PHONE).build(this);
        }
        // 0 when the caller gave no parent department.
        parentID = getIntent().getIntExtra(PARENT_DEPT_ID, 0);
        leftHeader = (ImageButton) findViewById(R.id.title_left_button);
        searchContent = (LinearLayout) findViewById(R.id.mx_contact_search_content);
        seatchInputView = (EditText) findViewById(R.id.search_input);
        if (params.isOnlySelectDeptments()) {
            seatchInputView.setHint(R.string.mx_contact_dept_search_hint);
        } else {
            seatchInputView.setHint(R.string.mx_contact_list_search_hint);
        }
        leftHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        // The input box is handed to the provider so the built view can use it; params and parent
        // id are set before initView runs.
        contactView = ContactViewProvider.getInstance().getSearchContactView(ContactSearchActivity.this, params,
                seatchInputView);
        contactView.setParams(params);
        contactView.setParent_id(parentID);
        contactView.initView();
        // Emptied first so the container holds only this search view, filling it in both
        // directions.
        searchContent.removeAllViews();
        searchContent.addView(contactView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // The department navigation callbacks do nothing here; only cancel and confirm end the
        // screen.
        contactView.setOnContactViewStateChangeListener(new BaseContactView.ContactViewStateChangeListener() {
            @Override
            public void goChildDept(ContactsPO po) {

            }

            @Override
            public void backToRoot(ContactsPO stackTopData) {

            }

            @Override
            public void backToParent(ContactsPO stackTopData) {

            }

            @Override
            public void searchCancel() {
                finish();
            }

            @Override
            public void selectConfirm(ContactsResult result) {
                Intent intent = new Intent();
                intent.putExtra("result_for_choice", result);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In multi-choice mode the selected-items bar is refilled on every resume. The cast relies
        // on the provider returning a MultiChoiceContactView for that mode.
        if (params.getMode() == ContactsParams.CONTACT_MULTI_COHICE_MODE) {
            ((MultiChoiceContactView) contactView).fillSelectedBottom();
        }
    }

    /**
     * A stack of size 0 or 1 means the view is at its root, so the screen closes; deeper stacks
     * step back one level. Always returns true, so the back key is consumed.
     */
    private boolean handleBack() {

        Stack<ContactsPO> contactStack = contactView.getContactStack();
        if (contactStack.size() == 1 || contactStack.size() == 0) {
            finish();
        } else {
            contactView.backToParent();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return handleBack();
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
