/*
 * Shows a public account owner's avatar, name and signature, and sets its buttons by subscription
 * state. The constructor keeps the owner, the conversation and the subscribed flag. It reads the
 * auto-subscribe flag and openId from the cached OCU info, then inflates and fills the layout.
 * When subscribed, the screen offers enter, message history, an unsubscribe button unless
 * auto-subscribed, and a notify switch for a non-draft conversation. When not subscribed, it
 * offers only enter if auto-subscribed, or else a subscribe button. openOCU opens the owner's
 * conversation, using the local one if found or else requesting one from the server.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ContactDetailPublicAccountScreen extends LinearLayout {

	private ConversationService service = null;
	private View content = null;
	private ImageView avatar = null;
	private TextView name = null;
	private TextView function = null;
	private Switch conversatin_notify_check = null;
	private RelativeLayout conversatin_notify_layout = null;
	private RelativeLayout historyBtn = null;
	private Button operationBtn = null;
	private Button enter_btn = null;
	private ConversationOCUOwner ocuOwner;
	/**
	 * Conversation passed in by the activity; it may be null, which hides the notify switch.
	 */
	private Conversation ocuConversation;
	private boolean isSubscribed = false;
	/**
	 * Defaults to true, so when no cached OCU info exists the screen offers neither subscribe nor
	 * unsubscribe.
	 */
	private boolean isAutoSubscribed = true;
	private ContactDetailPublicActivity activity;
	/**
	 * Set only from the cached OCU info and used to build the message-history URL.
	 */
	private String openId = null;
	/**
	 * Read when a click happens rather than at construction, so setNeedBackToRoot called after the
	 * constructor still applies to every listener.
	 */
	private boolean isNeedBackToRoot;

	public ContactDetailPublicAccountScreen(ContactDetailPublicActivity activity, ConversationOCUOwner ocuOwner,
			Conversation ocuConversation, boolean isSubscribed) {
		super(activity);

		this.activity = activity;
		service = new ConversationService();

		this.ocuOwner = ocuOwner;
		this.ocuConversation = ocuConversation;
		this.isSubscribed = isSubscribed;

		// The cache is keyed by the current user id as a string together with the owner's OCU id.
		ConversationOcuInfo findOcuInfo = MXCacheManager.getInstance()
				.cachedOcu(String.valueOf(ocuOwner.getCurrent_user_id()), ocuOwner.getOcuID());
		if (findOcuInfo != null) {
			isAutoSubscribed = findOcuInfo.isAuto_subscribed();
			openId = findOcuInfo.getOcu_id();
		}

		// init must run before addView, because it creates the content view that is added here.
		init();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		addView(content, layoutParams);
	}

	public void setNeedBackToRoot(boolean isNeedBackToRoot) {
		this.isNeedBackToRoot = isNeedBackToRoot;
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated with a null parent; the constructor attaches it afterwards with MATCH_PARENT in
		// both directions.
		content = inflater.inflate(R.layout.mx_person_detail_simple_public, null);
		avatar = (ImageView) content.findViewById(R.id.avatar);
		name = (TextView) content.findViewById(R.id.name);
		function = (TextView) content.findViewById(R.id.function);

		historyBtn = (RelativeLayout) content.findViewById(R.id.history_layout);

		operationBtn = (Button) content.findViewById(R.id.operation_btn);

		enter_btn = (Button) content.findViewById(R.id.enter_btn);

		conversatin_notify_layout = (RelativeLayout) content.findViewById(R.id.conversatin_notify_layout);
		conversatin_notify_check = (Switch) content.findViewById(R.id.conversatin_notify_check);

		fillPersonInfo();
	}

	private void fillPersonInfo() {
		fillAvatar(ocuOwner.getAvatar_url(), avatar);
		name.setText(ocuOwner.getPerson_name());

		function.setText(ocuOwner.getSignature());

		// Each branch sets the visibility of every button it uses, because the inflated layout's
		// defaults are otherwise left in place.
		if (isSubscribed) {
			enter_btn.setVisibility(View.VISIBLE);

			enter_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openOCU();
				}
			});

			historyBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The URL is the server host plus "/ocus/<openId>/messages?mxLayout=1"; for
					// example, openId "abc" gives host + "/ocus/abc/messages?mxLayout=1".
					String webUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + "/ocus/" + openId
							+ "/messages?mxLayout=1";
					Intent it = new Intent(activity, MXWebActivity.class);
					it.putExtra("MXKIT_WEB_LAUNCH_URL", webUrl);
					activity.startActivity(it);

				}
			});

			// Auto-subscribed accounts cannot be dropped, so the red unsubscribe button is shown
			// only when the flag is false.
			if (isAutoSubscribed) {
				operationBtn.setVisibility(View.GONE);
			} else {
				operationBtn.setVisibility(View.VISIBLE);
				operationBtn.setBackgroundResource(R.drawable.mx_comm_red_button);
				operationBtn.setText(R.string.mx_delete_star_to_personal_contact);
				operationBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The first argument false asks the server to unsubscribe. Only after
						// success is the local owner record removed and the app sent back to its
						// main screen.
						service.syncOCUOwnerToServer(false, ocuOwner.getPublic_person_id(),
								new WBViewCallBack(activity, true,
										activity.getResources().getString(R.string.mx_warning_dialog_title),
										activity.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

									@Override
									public void success(Object obj) {
										service.removeOcuOwnerInfo(activity, ocuOwner.getCurrent_user_id(),
												ocuOwner.getPublic_person_id());
										MXKit.getInstance().switchToMainScreen(activity);
									}

									@Override
									public void failure(MXError error) {
										super.failure(error);
									}

								});

					}
				});
			}

			// The notify switch appears only for an existing conversation that is not marked as a
			// draft.
			if (ocuConversation != null && !ocuConversation.isDraft()) {
				conversatin_notify_layout.setVisibility(View.VISIBLE);
				conversatin_notify_check.setChecked(ocuConversation.isNotify());
				conversatin_notify_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view, boolean arg1) {
						// When offline, the handler shows a toast and returns before anything is
						// stored or sent.
						if (!WBSysUtils.isNetworkConnected(activity)) {
							WBSysUtils.toast(activity, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
							return;
						}
						// These marks make the activity's back handling return this conversation
						// as its result. The first conversation stored is kept.
						activity.isNeedRefresh = true;
						if (activity.refreshConversation == null) {
							activity.refreshConversation = ocuConversation;
						}
						// The switch's state becomes the string "true" or "false". It is written
						// in order to the local database, the refresh mark, the in-memory
						// conversation and then the server.
						String notifyValue = String.valueOf(conversatin_notify_check.isChecked());
						Conversation conversation = new Conversation();
						conversation.setConversation_id(ocuConversation.getConversation_id());
						conversation.setCurrent_user_id(ocuConversation.getCurrent_user_id());
						conversation.setNotify(notifyValue);
						DBStoreHelper.getInstance(activity).updateConversationNotify(conversation);
						MXContext.getInstance().saveConversationRefreshMark();
						ocuConversation.setNotify(notifyValue);
						service.syncConversationNotifyToServer(notifyValue, ocuConversation.getConversation_id(),
								new WBViewCallBack(activity));
					}
				});

			} else {
				conversatin_notify_layout.setVisibility(View.GONE);
			}
		} else {
			historyBtn.setVisibility(View.GONE);
			conversatin_notify_layout.setVisibility(View.GONE);

			// Not subscribed: the notify switch and history are hidden, and the remaining choice
			// is between entering and subscribing.
			if (isAutoSubscribed) {

				enter_btn.setVisibility(View.VISIBLE);
				enter_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openOCU();
					}
				});

				operationBtn.setVisibility(View.GONE);
			} else {
				enter_btn.setVisibility(View.GONE);

				operationBtn.setVisibility(View.VISIBLE);
				operationBtn.setBackgroundResource(R.drawable.mx_comm_blue_button);
				operationBtn.setText(R.string.mx_add_star_to_personal_contact);
				operationBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The first argument true asks the server to subscribe. On success the
						// owner is stored locally, and then either the conversation opens or the
						// activity finishes with RESULT_OK.
						service.syncOCUOwnerToServer(true, ocuOwner.getPublic_person_id(),
								new WBViewCallBack(activity, true,
										activity.getResources().getString(R.string.mx_warning_dialog_title),
										activity.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

									@Override
									public void success(Object obj) {

										DBStoreHelper.getInstance(activity).syncConversationOCUOwner(ocuOwner);

										if (isNeedBackToRoot) {
											openOCU();
										} else {
											activity.sendSuccessIntent();
										}

									}

									@Override
									public void failure(MXError error) {
										super.failure(error);
									}

								});
					}
				});
			}
		}

	}

	/**
	 * Starts ConversationActivity for this owner. When nobody is signed in, it returns without
	 * doing anything.
	 */
	protected void openOCU() {

		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null) {
			return;
		}

		// The local conversation lookup is scoped to the current identity, not only to the user.
		int currentIdentityId = userAccount.getCurrentIdentity().getId();
		if (ocuOwner != null) {

			Conversation conversation = DBStoreHelper.getInstance(activity.getBaseContext())
					.queryConversationByInterlocutor(ocuOwner.getPublic_person_id(), currentIdentityId, null, false);

			final Intent intent = new Intent(activity, ConversationActivity.class);
			// Passes on whether the conversation screen should lead back to the root.
			intent.putExtra("conversation_back", isNeedBackToRoot);

			if (conversation != null) {
				intent.putExtra("conversation_object", conversation);

				WBSysUtils.handleUnreadMessage(activity, conversation, intent);// 消除来自OCU的消息提醒

				// CLEAR_TOP reuses an existing conversation screen in the task instead of stacking
				// a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
			} else {
				// With no local conversation, one is requested from the server by the owner's id.
				// The activity starts only if the server returns a non-null conversation.
				new ConversationService().requestConversationByOcu(ocuOwner.getPublic_person_id(),
						new WBViewCallBack(activity, false,
								activity.getResources().getString(R.string.mx_warning_dialog_title),
								activity.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
							@Override
							public void success(Object obj) {

								Conversation newConversation = (Conversation) obj;
								if (newConversation != null) {
									// The new conversation is flagged as a draft through the
									// string "true" before being handed over.
									newConversation.setDraft("true");
									intent.putExtra("conversation_object", newConversation);
									activity.startActivity(intent);
								}
							}

							@Override
							public void failure(MXError error) {
								super.failure(error);
							}
						});
			}
		} else {
			// With no owner, the user is sent to the star query screen instead.
			Intent intent = new Intent(activity, ContactQueryByStarActivity.class);

			activity.startActivity(intent);
		}
	}

	/**
	 * Loads the avatar asynchronously with the kit's avatar display options and the shared
	 * first-display animation listener.
	 */
	private void fillAvatar(String path, ImageView avatar) {
		ImageLoader.getInstance().displayImage(path, avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
				Constant.animateFirstListener);
	}
}
