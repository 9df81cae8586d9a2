/*
 * Loads a public account owner's detail and hosts ContactDetailPublicAccountScreen for it.
 * onCreate reads the intent. A non-empty public OCU id selects the lookup by that id, and
 * otherwise the lookup by person id is used. On success it computes the subscription flag and
 * builds the screen once; on failure it shows the no-data view. The screen writes isNeedRefresh
 * and refreshConversation. When those are set, leaving through either back path returns RESULT_OK
 * with the conversation. sendSuccessIntent returns RESULT_OK with no data. Any other exit returns
 * RESULT_CANCELED.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

public class ContactDetailPublicActivity extends BaseActivity {

	private ProgressBar firstloading;
	private LinearLayout nodataView;
	private ContactDetailPublicAccountScreen publicAccountScreen = null;

	public static final String CONTACT_PERSON_ID = "person_id";

	public static final String PUBLIC_OCU_ID = "public_ocu_id";

	/**
	 * -999 marks a missing person id extra.
	 */
	private int personID = -999;

	private String publicOCUId = null;

	private ConversationOCUOwner ocuOwner = null;

	private boolean isSubscribed = false;

	private LinearLayout root = null;

	private ImageButton titleLeftButton = null;

	private TextView titleName = null;

	private ConversationService service = null;

	private boolean isNeedBackToRoot = false;

	/**
	 * Package-private so the embedded screen can set these when the notify switch changes.
	 */
	boolean isNeedRefresh = false;
	Conversation refreshConversation = null;
	private Conversation mOrgConversation = null;

	private int currentUserID = -999;
	/**
	 * resultCode starts as RESULT_CANCELED and becomes RESULT_OK only through
	 * startConversationMessage or sendSuccessIntent.
	 */
	private Intent resultIntent = new Intent();
	private int resultCode = RESULT_CANCELED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_contact_noswitch_detail);
		isNeedBackToRoot = getIntent().getBooleanExtra("conversation_back", false);
		mOrgConversation = (Conversation) getIntent().getSerializableExtra("setting_org_conversation");
		root = (LinearLayout) findViewById(R.id.contact_detail_content);

		personID = getIntent().getIntExtra(CONTACT_PERSON_ID, -999);
		publicOCUId = getIntent().getStringExtra(PUBLIC_OCU_ID);

		// Assumes a signed-in user; the chained calls dereference the cached user without a null
		// check.
		currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

		service = new ConversationService();

		initView();

		if (!TextUtils.isEmpty(publicOCUId)) {
			loadPersonDetailByPublicOcuId(publicOCUId);
		} else {
			loadPersonDetail();
		}
	}

	private void loadPersonDetailByPublicOcuId(String publicOCUId) {

		firstloading.setVisibility(View.VISIBLE);

		service.requestOCUOwnerDetailByOcuID(publicOCUId, currentUserID, new WBViewCallBack(this) {
			@Override
			public void success(Object obj) {
				super.success(obj);
				ocuOwner = (ConversationOCUOwner) obj;
				// The account counts as subscribed if the local check passes or the server reports
				// followed_by_current for this lookup path.
				isSubscribed = service.checkOcuSubscribed(ContactDetailPublicActivity.this, currentUserID, personID);
				isSubscribed = isSubscribed || ocuOwner.isFollowed_by_current();
				initScreen();
				firstloading.setVisibility(View.GONE);
			}

			@Override
			public void failure(MXError error) {
				super.failure(error);
				firstloading.setVisibility(View.GONE);
				// Failure replaces the content area with the no-data view.
				root.setVisibility(View.GONE);
				nodataView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initView() {
		titleName = (TextView) findViewById(R.id.title_name);
		titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
		titleLeftButton.setVisibility(View.VISIBLE);
		nodataView = (LinearLayout) findViewById(R.id.nodata);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does the same as the hardware back key, so both exits return the same result.
				if (isNeedRefresh && refreshConversation != null) {
					startConversationMessage(refreshConversation);
				} else {
					finishWithAnim();
				}
			}
		});

		firstloading = (ProgressBar) findViewById(R.id.firstloading);
	}

	private void loadPersonDetail() {

		firstloading.setVisibility(View.VISIBLE);

		service.requestOCUOwnerDetail(personID, currentUserID, new WBViewCallBack(this) {
			@Override
			public void success(Object obj) {
				super.success(obj);
				ocuOwner = (ConversationOCUOwner) obj;
				isSubscribed = service.checkOcuSubscribed(ContactDetailPublicActivity.this, currentUserID, personID);
				// This lookup path uses the owner's isFollowing flag instead of
				// followed_by_current.
				isSubscribed = isSubscribed || ocuOwner.isFollowing();
				initScreen();
				firstloading.setVisibility(View.GONE);
			}

			@Override
			public void failure(MXError error) {
				super.failure(error);
				firstloading.setVisibility(View.GONE);
				root.setVisibility(View.GONE);
				nodataView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initScreen() {
		titleName.setText(ocuOwner.getPerson_name());

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// The screen is created only once. A later call re-adds the same instance, and
		// removeAllViews first keeps it from being added twice.
		if (publicAccountScreen == null) {
			publicAccountScreen = new ContactDetailPublicAccountScreen(this, ocuOwner, mOrgConversation,
					isSubscribed);
			publicAccountScreen.setNeedBackToRoot(isNeedBackToRoot);
		}

		root.removeAllViews();
		root.addView(publicAccountScreen, layoutParams);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is consumed in both branches, so the default back handling never runs
			// here.
			if (isNeedRefresh && refreshConversation != null) {
				startConversationMessage(refreshConversation);
				return true;
			} else {
				finishWithAnim();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void startConversationMessage(Conversation conversation) {
		resultCode = RESULT_OK;
		// Returns the conversation whose notify setting changed, under the same
		// conversation_object key that the screen uses.
		resultIntent.putExtra("conversation_object", conversation);
		setResult(resultCode, resultIntent);
		finish();
	}

	/**
	 * Called by the screen after a subscribe succeeds when it is not opening the conversation
	 * itself.
	 */
	public void sendSuccessIntent() {
		resultCode = RESULT_OK;
		finishWithAnim();
	}

	/**
	 * Sends the current result code with no data intent.
	 */
	private void finishWithAnim() {
		setResult(resultCode);
		finish();
	}

}
