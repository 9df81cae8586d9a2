/*
 * Looks up a user by mobile number. The search button checks that the input is non-blank and all
 * digits, shows a cancellable progress dialog, and asks ContactService to run the query. On
 * success the first match opens ContactDetailActivity for that person, and no match shows a toast.
 * The dialog is dismissed on both success and failure. service is created after initView, but it
 * is used only once the button is clicked.
 */
package com.welbefen.kit.internal.contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.ContactService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通信录模块-手机搜索好友
 */
public class ContactQueryByMobileActivity extends BaseActivity {

	private EditText searchInput = null;
	private ImageButton leftbutton = null;
	private Button searchButton = null;
	private TextView system_titleName = null;

	private ProgressDialog progressDialog;
	private ContactService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		service = new ContactService();
	}

	/**
	 * 初始化页面组件的相关操作
	 */
	private void initView() {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_contact_search_mobile, null);
		setContentView(view);
		system_titleName = (TextView) findViewById(R.id.title_name);
		system_titleName.setText(R.string.mx_search_mobile);
		searchInput = (EditText) findViewById(R.id.contact_search_account_et);

		searchButton = (Button) findViewById(R.id.title_right_button);
		searchButton.setText(R.string.mx_search);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = searchInput.getText().toString();
				// checkNumber gets the untrimmed text, so input such as " 138" passes the blank
				// check but fails the digit check and shows the prompt.
				if (!"".equals(mobile.trim()) && checkNumber(mobile)) {
					// The last two arguments make the dialog indeterminate and cancelable by the
					// user; the field holds it so that either callback can dismiss it.
					progressDialog = ProgressDialog.show(ContactQueryByMobileActivity.this, getString(R.string.mx_warning_dialog_title),
							getString(R.string.mx_dialog_search_in_progress_pls_wait), true, true);
					service.queryConact(mobile, new WBViewCallBack(ContactQueryByMobileActivity.this) {
						@SuppressWarnings("unchecked")
                        @Override
                        public void success(Object obj) {
							progressDialog.dismiss();
							List<ContactPeople> result = (List<ContactPeople>) obj;
							if (result == null || result.isEmpty()) {
								WBSysUtils.toast(ContactQueryByMobileActivity.this, getString(R.string.mx_toast_user_not_exist), Toast.LENGTH_SHORT);
							} else {
								// Only the first person is used when the query returns more than
								// one.
								ContactPeople people = result.get(0);
								Intent intent = new Intent(ContactQueryByMobileActivity.this, ContactDetailActivity.class);
								intent.putExtra("person_id", people.getPerson_id());
								intent.putExtra("searched_person_detail", true);
								startActivity(intent);
							}

                        }

						@Override
						public void failure(MXError mxerror) {
							// Dismissed before the superclass handles the error.
							progressDialog.dismiss();
							super.failure(mxerror);
						}
					});
				} else {
					WBSysUtils.toast(ContactQueryByMobileActivity.this, getString(R.string.mx_toast_please_input_mobile_num), Toast.LENGTH_SHORT);
				}
			}
		});
		leftbutton = (ImageButton) findViewById(R.id.title_left_button);
		leftbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private boolean checkNumber(String content) {
		// Anchored at both ends, so find() succeeds only when every character is a digit; an empty
		// string also matches, which the caller's blank check rules out first.
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher m = p.matcher(content);
		return m.find();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				// Returning true consumes Back after finishing, so the superclass does not handle
				// it again.
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}

	}
}
