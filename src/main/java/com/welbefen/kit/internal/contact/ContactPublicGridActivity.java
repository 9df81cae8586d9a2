/*
 * Lists the service accounts of one category in a ContactOcuView, with a title-bar button to add
 * an account and a finish button to leave edit mode. Callers open it through showOCUByCategoryId,
 * which stores the category ID in the intent. initView reads that ID back, so onCreate must call
 * initView before handing the ID to the grid. The grid's change monitor is enabled in onCreate and
 * disabled in onDestroy, and any edit is ended in onPause.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.contacts.ContactOcuView;

/**
 * 通讯录模块-我的公众号.
 */
public class ContactPublicGridActivity extends BaseActivity {

	private ContactOcuView ocuView = null;
	private ImageButton leftbutton = null;
	private ImageButton rightbutton = null;
	private Button finishButton = null;
	private TextView system_titleName = null;
	private int categoryId;

	/**
	 * Intent extra key shared by showOCUByCategoryId and initView.
	 */
	public static String OCU_CATEGORY_ID = "ocu_category_id";

	public static void showOCUByCategoryId(Context context, int categoryId){
		Intent intent = new Intent(context, ContactPublicGridActivity.class);
		intent.putExtra(OCU_CATEGORY_ID, categoryId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Paired with disableOcuChangeMonitor in onDestroy, so the monitor is active only while
		// the activity exists.
		ocuView.enableOcuChangeMonitor();
		ocuView.setCategoryId(categoryId);
		ocuView.loadData(true); // 首次加载要刷新缓存

	}

	@Override
	protected void onDestroy(){
		ocuView.disableOcuChangeMonitor();
		super.onDestroy();
	}

	/**
	 * 初始化页面组件的相关操作
	 */
	private void initView() {
		setContentView(R.layout.mx_public_grid);
		leftbutton = (ImageButton) findViewById(R.id.title_left_button);
		leftbutton.setVisibility(View.VISIBLE);
		leftbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightbutton = (ImageButton) findViewById(R.id.right_btn_new_public_account);
		finishButton = (Button) findViewById(R.id.finish_edit_btn);
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ocuView.endEdit();
			}
		});


		rightbutton.setVisibility(View.VISIBLE);
		// Defaults to -1 when the activity is started without the extra; the same value is used
		// both for loading the grid and for adding an account.
		categoryId = getIntent().getIntExtra(OCU_CATEGORY_ID, -1);
		rightbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactManager contactManager = MXUIEngine.getInstance().getContactManager();
				contactManager.addOcu(ContactPublicGridActivity.this, categoryId);
			}
		});
		system_titleName = (TextView) findViewById(R.id.title_name);
		system_titleName.setText(R.string.mx_service_contact);
		ocuView = (ContactOcuView) findViewById(R.id.ocu_grid_view);
		// Keeps exactly one of the add button and the finish button visible: starting an edit
		// swaps in the finish button, and ending it restores the add button.
		ocuView.setEditListener(new ContactOcuView.OnEditListener() {
			@Override
			public void onStartEdit() {
				rightbutton.setVisibility(View.GONE);
				finishButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onEndEdit() {
				rightbutton.setVisibility(View.VISIBLE);
				finishButton.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onPause(){
		// Leaves edit mode each time the page is paused, before the superclass handles the pause.
		ocuView.endEdit();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back finishes the page directly and returns true, so the key is not passed on to
				// the superclass.
				finish();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}

	}

}
