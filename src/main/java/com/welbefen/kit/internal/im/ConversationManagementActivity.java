/*
 * Lets a user change a group conversation's settings: whether invites need confirmation, whether
 * only the admin may rename it, who the admin is, and whether the group still exists. onCreate
 * reads the conversation and member list from the launching intent before building the layout,
 * because the switches are seeded from that conversation. Each switch change goes to the local
 * database, then sets a refresh mark in the shared context, then goes to the server. Admin
 * transfer opens a member picker for a result, and the chosen id reaches the server through
 * onActivityResult. Most exits finish with RESULT_OK and the conversation id, while dissolution
 * returns a separate dissolve id.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.Serializable;
import java.util.List;

public class ConversationManagementActivity extends BaseActivity {

	/**
	 * Request code for the new-admin picker; onActivityResult only acts on results carrying this
	 * code.
	 */
	private static final int	REQUEST_CODE_SET_NEW_ADMIN	= 1001;
	private Switch				mInviteCheck, mConversationNameModify;
	private Conversation		mConversation;
	private TextView			mTvTitle;
	private ImageButton			mBtnLeft;
	private LinearLayout		mLlAdminTransfer;
	private RelativeLayout conversatin_admin_dissolve_group;
	/**
	 * Passed unchanged to the picker screen; stays null if the launching intent has no such extra.
	 */
	private List<ContactPeople>	orgPeopleData	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_conversation_management);
		// Must run before initLayout, which reads mConversation to seed the switches and build
		// every result intent.
		handleIntentData();
		initLayout();
		
	}

	private void handleIntentData() {
		// initLayout assumes this extra is present; without it the first isInvite() call throws a
		// NullPointerException.
		mConversation = (Conversation) getIntent().getSerializableExtra("conversation");
		orgPeopleData = (List<ContactPeople>) getIntent().getSerializableExtra("contact_peoples");
	}

	private void initLayout() {

		mTvTitle = (TextView) findViewById(R.id.title_name);
		mBtnLeft = (ImageButton) findViewById(R.id.title_left_button);
		mInviteCheck = (Switch) findViewById(R.id.conversatin_invite_check);
		mConversationNameModify = (Switch) findViewById(R.id.conversatin_name_modify);
		mLlAdminTransfer = (LinearLayout) findViewById(R.id.conversatin_admin_right_transfer);
		conversatin_admin_dissolve_group = (RelativeLayout)findViewById(R.id.conversatin_admin_dissolve_group);
		
		mBtnLeft.setVisibility(View.VISIBLE);

		// Seeded before any listener is attached, so these setChecked calls do not trigger a
		// database write or server sync.
		mInviteCheck.setChecked(mConversation.isInvite());
		mConversationNameModify.setChecked(mConversation.isOnlyAdminChangeName());

		mTvTitle.setText(R.string.mx_label_group_management);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Hands the conversation id back so the calling screen knows which conversation to
				// reload.
				intent.putExtra("conversation_id", mConversation.getConversation_id());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		mInviteCheck.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When offline it only shows a toast and returns, so the switch keeps its new
				// position while the stored value and the server stay unchanged.
				if (!WBSysUtils.isNetworkConnected(ConversationManagementActivity.this)) {
					WBSysUtils.toast(ConversationManagementActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
					return;
				}
				// Stored as the text "true" or "false"; turning the switch on stores "true".
				String inv = String.valueOf(mInviteCheck.isChecked());
				mConversation.setInvite_confirm(inv);
				// The local row is updated first and the refresh mark set before the server call,
				// so local state changes whatever the server answers.
				DBStoreHelper.getInstance(ConversationManagementActivity.this).updateConversationInvite(mConversation);
				MXContext.getInstance().saveConversationRefreshMark();
				ConversationService convsService = new ConversationService();
				convsService.syncConversationInviteToServer(inv, mConversation.getConversation_id(), new WBViewCallBack(ConversationManagementActivity.this));
			}
		});

		mConversationNameModify.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!WBSysUtils.isNetworkConnected(ConversationManagementActivity.this)) {
					WBSysUtils.toast(ConversationManagementActivity.this, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
					return;
				}
				// Same sequence as the invite switch, applied to the rename-by-admin-only flag.
				String inv = String.valueOf(mConversationNameModify.isChecked());
				mConversation.setOnly_admin_change_name(inv);
				DBStoreHelper.getInstance(ConversationManagementActivity.this).updateConversationNameModify(mConversation);
				MXContext.getInstance().saveConversationRefreshMark();
				ConversationService convsService = new ConversationService();
				convsService.syncConversationNameModifyToServer(inv, mConversation.getConversation_id(), new WBViewCallBack(ConversationManagementActivity.this));
			}
		});

		mLlAdminTransfer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens the member picker in new-admin mode; its result comes back to
				// onActivityResult under REQUEST_CODE_SET_NEW_ADMIN.
				Intent intent = new Intent(ConversationManagementActivity.this, ConversationAtPersonActivity.class);
				intent.putExtra("conversation_id", mConversation.getConversation_id());
				intent.putExtra("new_admin", true);
				intent.putExtra("contact_peoples", (Serializable)orgPeopleData);
				intent.putExtra("contact_peoples_title", getString(R.string.mx_label_group_select_new_admin));
				startActivityForResult(intent, REQUEST_CODE_SET_NEW_ADMIN);
			}
		});
		
		conversatin_admin_dissolve_group.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dissolving needs confirmation: only the positive button contacts the server, and
				// the negative button just dismisses the dialog.
				new MXDialog.Builder(ConversationManagementActivity.this).setTitle(getResources().getString(R.string.mx_label_group_management_dialog_title)).setMessage(getResources().getString(R.string.mx_label_group_management_dialog_message)).setPositiveButton(

				getResources().getString(R.string.mx_dialog_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ConversationService convsService = new ConversationService();
						convsService.disssoveConversation(mConversation.getConversation_id(), new WBViewCallBack(ConversationManagementActivity.this)
						{
							@Override
							public void success(Object obj)
							{
								super.success(obj);
								// After the server confirms, a minimal conversation holding only
								// the id and the current account id is built to delete the local
								// chat record.
								MXAPI api = MXAPI.getInstance(ConversationManagementActivity.this);
								int accountId = api.currentUser().getAccountId();
								Conversation conversationForDelete = new Conversation();
								conversationForDelete.setConversation_id(mConversation.getConversation_id());
								conversationForDelete.setCurrent_user_id(accountId);
								DBStoreHelper.getInstance(ConversationManagementActivity.this).deleteConversationInChat2(conversationForDelete);

								// Refreshes the chat list so the dissolved group is removed from
								// it.
								ChatController.getInstance().refreshChatList(context);
								Toast.makeText(context, getResources().getString(R.string.mx_delete_converastion_dailog_success), Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								// Returns "dissove_id" instead of "conversation_id", which lets
								// the caller tell a dissolution from an ordinary exit.
								intent.putExtra("dissove_id", mConversation.getConversation_id());
								setResult(RESULT_OK, intent);
								finish();

							}

							@Override
							public void failure(MXError e)
							{
								super.failure(e);
							}
						});
					}
				}).setNegativeButton(getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create().show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Leaving the picker without choosing anyone delivers null data, so nothing is sent.
		if (data == null)
			return;

		if (requestCode == REQUEST_CODE_SET_NEW_ADMIN) {
			// Defaults to 0 when the picker returns no "contact_user_id" extra.
			final int newAdminUserId = data.getIntExtra("contact_user_id", 0);
			int contactUserId = data.getIntExtra("contact_user_id", 0);
			final ConversationService convsApi = new ConversationService();
			// The server receives the user id as decimal text; for example, 42 is sent as "42".
			convsApi.setConversationNewAdmin(mConversation.getConversation_id(), Integer.toString(contactUserId), new WBViewCallBack(this) {

				@Override
				public void success(Object obj) {
					super.success(obj);
					try {
						// Pauses 200 ms on the callback's thread before building the result.
						Thread.sleep(200l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 传递数据到列表页
					Intent intent = new Intent();
					intent.putExtra("conversation_id", mConversation.getConversation_id());
					// The new admin's id goes back with the conversation id so the caller can
					// update both.
					intent.putExtra("contact_user_id", newAdminUserId);
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void failure(MXError e) {
					super.failure(e);
					// On failure the screen closes without setting a result here.
					finish();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the title-bar back button; the method returns
		// false for every key, including back.
		if (keyCode == event.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("conversation_id", mConversation.getConversation_id());
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}

}
