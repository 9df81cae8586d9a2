/*
 * Lets the user view, add and remove the VIP members of one conversation, working on lists handed
 * in through the launching Intent and handing them all back as the activity result. onCreate reads
 * the extras and builds a grid whose adapter shares the vipData list, and the adapter's handler
 * turns message 3 into a person picker launched for result and message 4 into a server delete. Add
 * and delete both call ConversationService first, and only on success rebuild vipData from
 * orgVipData plus placeholder entries, update orgVipID and the Conversation, persist it through
 * DBStoreHelper and set isNeedRefresh. The title back button and the back key both return the
 * current state with RESULT_OK.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationSettingGridView;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationSettingPeopleGridAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class <code>ConversationVipSettingActivity</code> for setting vip people in
 * current conversation
 * 
 */
public class ConversationVipSettingActivity extends BaseActivity {

	/**
	 * Matches the picker result in onActivityResult with the launch in handler case 3.
	 */
	private static final int REQUEST_CODE_ADD_VIP = 1008;
	/**
	 * These keys are read in handleIntentData and written again under the same names in
	 * finishSettingVip, so the caller gets its extras back in the shape it sent them.
	 */
	public static final String CONVERSATION_SETTING_ORG_CONVERSATION = "setting_org_conversation";
	public static final String CONVERSATION_SETTING_ORG_PEOPLES = "setting_org_peoples";
	public static final String CONVERSATION_SETTING_VIPDATA = "setting_vipdata";
	public static final String CONVERSATION_SETTING_ORG_VIPDATA = "setting_org_vipdata";
	public static final String CONVERSATION_SETTING_ORG_PEOPLEID = "org_peopleid";
	public static final String CONVERSATION_SETTING_ORG_VIPID = "org_vipid";
	public static final String CONVERSATION_SETTING_NEEDREFRESH = "setting_refresh";

	/**
	 * Person ids for the extra entries appended to vipData after the real VIPs; they mark the add
	 * and delete items rather than real people.
	 */
	public static int CONVERSATION_SETTING_VIP_ADD_BUTTON = -10003;
	public static int CONVERSATION_SETTING_VIP_DEL_BUTTON = -10004;
	private ConversationSettingGridView vip_grid = null;
	private TextView vip_grid_label = null;
	private ConversationSettingPeopleGridAdapter vipAdapter = null;
	/**
	 * Replaced by the intent extra in handleIntentData; afterwards it is only changed in place
	 * with clear and addAll, because vipAdapter holds this same list reference and would not see a
	 * reassigned list.
	 */
	private List<ContactPeople> vipData = new ArrayList<ContactPeople>();
	private List<ContactPeople> orgPeopleData = null;
	private List<ContactPeople> orgVipData = null;
	private List<String> orgPeopleID = new ArrayList<String>();
	/**
	 * Set from the current identity in onCreate and compared in handler case 4 so users cannot
	 * remove themselves.
	 */
	private int currentUserID = -999;
	/**
	 * VIP ids as decimal strings; used for the duplicate check on add and as the source for the
	 * comma-joined vip_ids on delete.
	 */
	private List<String> orgVipID = new ArrayList<String>();
	private ConversationService service = null;
	private Conversation mConversation = null;
	private Boolean isNeedRefresh;
	private ImageButton leftbutton;
	private TextView titlename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_conversation_message_vipsetting);
		this.service = new ConversationService();
		this.currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
		// Must run before initView, since the adapter is built on the vipData list read here.
		this.handleIntentData();
		this.initView();
		MXContext.getInstance().saveConversationRefreshMark();
	}

	/**
	 * get object from intent
	 * */
	@SuppressWarnings("unchecked")
	private void handleIntentData() {

		mConversation = (Conversation) getIntent().getSerializableExtra(CONVERSATION_SETTING_ORG_CONVERSATION);
		orgVipID = getIntent().getStringArrayListExtra(CONVERSATION_SETTING_ORG_VIPID);
		orgPeopleData = (List<ContactPeople>) getIntent().getSerializableExtra(CONVERSATION_SETTING_ORG_PEOPLES);
		orgPeopleID = getIntent().getStringArrayListExtra(CONVERSATION_SETTING_ORG_PEOPLEID);
		vipData = (List<ContactPeople>) getIntent().getSerializableExtra(CONVERSATION_SETTING_VIPDATA);
		orgVipData = (List<ContactPeople>) getIntent().getSerializableExtra(CONVERSATION_SETTING_ORG_VIPDATA);
		isNeedRefresh = getIntent().getBooleanExtra(CONVERSATION_SETTING_NEEDREFRESH, false);
	}

	private void initView() {

		this.vip_grid = (ConversationSettingGridView) findViewById(R.id.vip_grid);
		this.vip_grid_label = (TextView) findViewById(R.id.vip_grid_label);

		vipAdapter = new ConversationSettingPeopleGridAdapter(this, vipData);
		// The handler receives the add (3) and delete (4) messages, the delete carrying the person
		// id as a String in msg.obj.
		vipAdapter.setHandler(new SettingPeopleGridHandler());
		vipAdapter.setForVipSetting(true);
		vip_grid.setAdapter(vipAdapter);
		vipAdapter.notifyDataSetChanged();

		leftbutton = (ImageButton) findViewById(R.id.title_left_button);
		leftbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finishSettingVip();
			}
		});

		titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText(this.getResources().getString(R.string.mx_message_setting_vip));
	}

	/**
	 * Sends every list back, changed or not, so the caller can replace its copies wholesale;
	 * isNeedRefresh tells it whether anything changed.
	 */
	private void finishSettingVip() {

		Intent intent = new Intent();
		intent.putExtra(CONVERSATION_SETTING_ORG_CONVERSATION, mConversation);
		intent.putExtra(CONVERSATION_SETTING_ORG_PEOPLES, (Serializable) orgPeopleData);
		intent.putExtra(CONVERSATION_SETTING_VIPDATA, (Serializable) vipData);
		intent.putExtra(CONVERSATION_SETTING_ORG_VIPDATA, (Serializable) orgVipData);
		// The casts hold because these lists came from getStringArrayListExtra, which yields
		// ArrayList instances.
		intent.putStringArrayListExtra(CONVERSATION_SETTING_ORG_VIPID, (ArrayList<String>) orgVipID);
		intent.putStringArrayListExtra(CONVERSATION_SETTING_ORG_PEOPLEID, (ArrayList<String>) orgPeopleID);
		intent.putExtra(CONVERSATION_SETTING_NEEDREFRESH, isNeedRefresh);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// A cancelled picker returns without data and is already filtered out above.
		if (requestCode == REQUEST_CODE_ADD_VIP) {
			final ContactPeople selectedVip = (ContactPeople) data.getSerializableExtra("conversation_people_result");
			// Selecting someone who is already a VIP does nothing and makes no server call.
			if (orgVipID.contains(String.valueOf(selectedVip.getPerson_id()))) {
				return;
			}
			service.addConversationVip(mConversation.getConversation_id(), selectedVip.getPerson_id(), new WBViewCallBack(ConversationVipSettingActivity.this, true,
					getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

				@Override
				public void success(Object result) {

					// Only after the server confirms is local state changed. Example: orgVipData
					// [A, B] plus C gives vipData [A, B, C, add, del]; after an add both
					// placeholders are appended, since at least one VIP now exists.
					orgVipData.add(selectedVip);
					vipData.clear();
					vipData.addAll(orgVipData);
					ContactPeople person = new ContactPeople(IContact.ContactType.PEOPLE);
					person.setPerson_id(CONVERSATION_SETTING_VIP_ADD_BUTTON);
					vipData.add(person);
					ContactPeople person1 = new ContactPeople(IContact.ContactType.PEOPLE);
					person1.setPerson_id(CONVERSATION_SETTING_VIP_DEL_BUTTON);
					vipData.add(person1);
					orgVipID.add(String.valueOf(selectedVip.getPerson_id()));
					isNeedRefresh = true;
					mConversation.addVip(String.valueOf(selectedVip.getPerson_id()));
					vipAdapter.notifyDataSetChanged();
					// Persists the updated Conversation (with the new VIP id) locally after the
					// grid is refreshed.
					DBStoreHelper.getInstance(mContext).updateConversation(mConversation, false);
				}

				@Override
				public void failure(MXError error) {

					super.failure(error);
				}
			});
		}
	}

	private class SettingPeopleGridHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				// Offers orgPeopleData as the candidates; the chosen person comes back in the
				// extra read in onActivityResult.
				case 3:
					// add vip button click
					ConversationVipSettingActivity.this.startActivityForResult(new Intent(ConversationVipSettingActivity.this, ConversationAtPersonActivity.class)
							.putExtra("contact_peoples", (Serializable) orgPeopleData).putExtra("contact_peoples_title",
									getString(R.string.mx_title_add_attention)), REQUEST_CODE_ADD_VIP);
					break;
				case 4:
					// msg.obj must be a decimal String; anything else makes parseInt throw.
					final int delVipId = Integer.parseInt((String) msg.obj);
					// Self-removal is refused locally, before any server call.
					if (delVipId == currentUserID) {
						WBSysUtils.toast(ConversationVipSettingActivity.this, getString(R.string.mx_toast_cannot_remove_self), Toast.LENGTH_SHORT);
						return;
					}
					service.deleteConversationVip(mConversation.getConversation_id(), delVipId, new WBViewCallBack(ConversationVipSettingActivity.this, true,
							getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {

						@Override
						public void success(Object result) {

							isNeedRefresh = true;
							// The snapshot keeps the deleted id, and handleDeleteVip filters it
							// out; handleDeleteVip also removes the person from orgVipData, which
							// must happen before vipData is rebuilt from orgVipData two lines
							// later.
							String[] vipIdArr = orgVipID.toArray(new String[orgVipID.size()]);
							// Removes by String value, not by index, so the id is turned into a
							// String first.
							orgVipID.remove(String.valueOf((delVipId)));
							mConversation.setVip_ids(handleDeleteVip(vipIdArr, delVipId));
							vipData.clear();
							vipData.addAll(orgVipData);
							ContactPeople person = new ContactPeople(IContact.ContactType.PEOPLE);
							person.setPerson_id(CONVERSATION_SETTING_VIP_ADD_BUTTON);
							vipData.add(person);
							// The add entry is already in the list, so a size above 1 means at
							// least one real VIP remains. Example: deleting the last VIP leaves
							// [add], size 1, so no delete entry is shown.
							if (vipData.size() > 1) {
								ContactPeople person1 = new ContactPeople(IContact.ContactType.PEOPLE);
								person1.setPerson_id(CONVERSATION_SETTING_VIP_DEL_BUTTON);
								vipData.add(person1);
							}
							vipAdapter.notifyDataSetChanged();
							DBStoreHelper.getInstance(mContext).updateConversation(mConversation, false);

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

	/** delete vip return new orgVipId */
	private String handleDeleteVip(String[] vipIdArr, int id) {

		for (int i = 0; i < orgVipData.size(); i++) {
			ContactPeople people = orgVipData.get(i);
			if (people.getPerson_id() == id) {
				orgVipData.remove(i);
				break;
			}
		}
		StringBuffer vipIds = new StringBuffer();
		for (int i = 0; i < vipIdArr.length; i++) {
			if (id != Integer.parseInt(vipIdArr[i])) {
				vipIds.append(vipIdArr[i]);
				vipIds.append(",");

			}
		}
		String localVipIds = vipIds.toString();
		// The trailing comma is cut only when something was appended, so an empty buffer is
		// returned unchanged.
		if (localVipIds.indexOf(",") != -1) {
			localVipIds = localVipIds.substring(0, localVipIds.length() - 1);
		}
		return localVipIds;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The result is set before super handles the key, so the caller receives the extras when
		// the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishSettingVip();
		}
		return super.onKeyDown(keyCode, event);
	}

}
