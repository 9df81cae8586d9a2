package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

public class ContactsChoiseActivity extends MXContactsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(R.string.mx_contact_choice);
    }

    /**
     * Only a successful search result is forwarded: the choice is passed back to
     * this activity's caller under the same key and the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == SEARCH_RESULT) {
            ContactsResult mResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
            Intent dataIntent = new Intent();
            dataIntent.putExtra("result_for_choice", mResult);
            setResult(RESULT_OK, dataIntent);
            finish();
        }
    }
}
