/*
 * Lets the user name a new circle and then optionally pick contacts for it, passing the chosen
 * contacts and the name back to the caller. The OK button checks the trimmed name and opens a
 * confirmation dialog whose type decides what the positive button does. On the success dialog it
 * starts the contact picker with REQUEST_CODE_NEW_CIRCLE, and onActivityResult forwards the
 * picker's "result_for_choice" together with the stored name as "group_name". The name is held in
 * the static sGroupName, shared by all instances, which is set before the picker opens and read
 * when its result arrives.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.ui.circle.MXCircleActivity;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableEditText;

public class NewCircleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Dialog type codes passed to showConfirmDialog to choose the positive button's action.
     */
    private static final int CHOOSE_CONTACT = 1;

    private static final int ERROR_NAME = 2;

    private MXVariableEditText newGroupName;

    private static String sGroupName;

    public static final int REQUEST_CODE_NEW_CIRCLE = 3;

    /**
     * Starts this screen with the given params as the "mxkit_contact_params" extra and the
     * caller's own request code.
     */
    public static void startActivityForResult(Activity activity, ContactsParams params, int flag) {
        Intent intent = new Intent(activity, NewCircleActivity.class);
        intent.putExtra("mxkit_contact_params", params);
        activity.startActivityForResult(intent, flag);
    }

    /**
     * Uses MXCircleActivity's request code so that activity can recognise the result.
     */
    public static void startNewCircleActivityForsult(Activity activity) {
        Intent intent = new Intent(activity, NewCircleActivity.class);
        activity.startActivityForResult(intent, MXCircleActivity.REQUEST_NEW_GROUP_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_new_circle);
        initView();
    }

    private void initView() {
        findViewById(R.id.title_left_button).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        newGroupName = (MXVariableEditText) findViewById(R.id.new_group_name);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_button) {
            this.finish();
        } else if (id == R.id.btn_ok) {
            // A name made only of spaces trims to empty and gets the invalid-name dialog.
            String name = newGroupName.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                sGroupName = name;
                showConfirmDialog(getString(R.string.mx_new_circle_success),
                        getString(R.string.mx_add_contacts_or_not), CHOOSE_CONTACT);
            } else {
                showConfirmDialog(getResources().getString(R.string.mx_warning_dialog_title),
                        getString(R.string.mx_invalidate_circle_name), ERROR_NAME);
            }
        }

    }

    private void showConfirmDialog(String title, String content, final int type) {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the CHOOSE_CONTACT dialog does more than dismiss; cancelling it leaves this
                // screen open with the name stored and no result set.
                if (type == ERROR_NAME) {
                    dialog.dismiss();
                } else if (type == CHOOSE_CONTACT) {
                    toChooseContact();
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void toChooseContact() {
        // Multi-choice picker that accepts finishing with nobody selected, so a circle can be
        // returned with no members.
        ContactsParams params = new ContactsParams.Builder().setMode(
                ContactsParams.CONTACT_MULTI_COHICE_MODE).setHeadTitle(getString(R.string.mx_contact_choice)).setAllowSelectNoPerson(
                true).build(this);
        ContactIntentAdapter.getInstance().startContactActivityInCircleForResult(this,
                params, sGroupName,REQUEST_CODE_NEW_CIRCLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's data is read only for an OK result of this request code, and the stored
        // circle name is attached beside it.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_NEW_CIRCLE) {
            Intent resultIntent = new Intent();
            ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
            resultIntent.putExtra("result_for_choice", result);
            resultIntent.putExtra("group_name", sGroupName);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
