/*
 * Shows the current user's own posts. onCreate inflates the same detail layout used for personal
 * files and caches the current identity id. initView sets up the title bar and back button, and
 * initScreen creates a DetailMessageScreen for that id with the self query type and places it in
 * the content container. initView has to run first, since initScreen uses the title view and
 * passes on the loading and no-data views. Results from activities started on this screen go, with
 * the screen's message list, adapter and group id, to WBSysUtils.messageChange.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;

/**
 * 个人微博 Activity
 * 
 */
public class WorkCircleMyMessageActivity extends BaseActivity {

	private DetailMessageScreen messageFlow = null;
	private LinearLayout root = null;
	private ImageButton titleLeftButton = null;
	private TextView titleName = null;
	/**
	 * Holds a placeholder until onCreate sets it from the cached current identity.
	 */
	private int currentUserID = -999;

	private LinearLayout nodata;
	private ProgressBar firstloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_contact_noswitch_detail);

		root = (LinearLayout) findViewById(R.id.contact_detail_content);
		currentUserID = MXCacheManager.getInstance().getCurrentUser()
				.getCurrentIdentity().getId();
		initView();
		initScreen();
	}

	private void initView() {
		titleName = (TextView) findViewById(R.id.title_name);

		titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);

		titleLeftButton.setVisibility(View.VISIBLE);

		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nodata = (LinearLayout) findViewById(R.id.nodata);
		firstloading = (ProgressBar) findViewById(R.id.firstloading);
	}

	private void initScreen() {
		titleName.setText(R.string.mx_work_circle_pop_my_message);
		// The message screen is created only on the first call, while init runs every time with
		// the current id and the self query type.
		if (messageFlow == null) {
			messageFlow = new DetailMessageScreen(
					WorkCircleMyMessageActivity.this, firstloading, nodata);
		}
		messageFlow.init(currentUserID, MessageQueryType.MESSAGE_QUERY_TYPE_MYSELF);
		root.removeAllViews();
		root.addView(messageFlow, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Nothing is forwarded while the message screen has not been created.
		if (null != messageFlow) {
			WBSysUtils.messageChange(
					(BaseActivity) WorkCircleMyMessageActivity.this,
					messageFlow.getMessages(), messageFlow.getAdapter(),
					requestCode, resultCode, data, messageFlow.getGroupID());
		}
	}
}
