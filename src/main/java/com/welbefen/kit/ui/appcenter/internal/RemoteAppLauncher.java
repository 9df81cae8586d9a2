package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.CircleTopicsListActivity;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;

public class RemoteAppLauncher implements AppLauncher{
	@Override
	public void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
		AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener, String params){
		if (onAPPUpgradeListener != null) {
			onAPPUpgradeListener.onGetUpdateInfoSuccess(null);
		}
		launchRemoteWebApp(context, appInfo, onAPPLaunchListener, null);
	}

	@Override public void launch(Context context, AppInfo appInfo,
		AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
		AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener, String params,
		AppCenterManager.OnPasswordVerityListener onoPasswordVerityListener){
		launchRemoteWebApp(context, appInfo, onAPPLaunchListener, onoPasswordVerityListener);
	}

	@Override public void launch(Context context, AppInfo appInfo) {

	}

	private void launchRemoteWebApp(Context context, AppInfo appInfo,
			AppCenterManager.OnAPPLaunchListener onAPPLaunchListener,
			AppCenterManager.OnPasswordVerityListener onoPasswordVerityListener) {
		// A given password listener takes precedence, and nothing is opened here.
		if (onoPasswordVerityListener != null) {
			onoPasswordVerityListener.onHandleVerity();
			return;
		}
		// An entry with no URL opens nothing.
		if (TextUtils.isEmpty(appInfo.getUrl())) {
			return;
		}
		if (appInfo.getUrl().startsWith("#")) {
			launchInsideUrlApp(context, appInfo);
		} else if (appInfo.getUrl().startsWith("launchApp://")) {
			MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(context, appInfo.getUrl());
		} else {
			Intent webIntent = new Intent(context, MXWebActivity.class);
			String url = appInfo.getUrl();
			// Any URL beginning with "http", which includes https, is used as is. A relative one
			// such as "/apps/x" gets the configured server host put in front.
			if (!TextUtils.isEmpty(url) && !url.startsWith("http")){
				url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
			}
			webIntent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
			if(onAPPLaunchListener != null){
				onAPPLaunchListener.handleIntent(webIntent);
			}
			new AppCenterService().logAppLaunch(context, appInfo.getOid());
			context.startActivity(webIntent);
		}
	}

	private void launchInsideUrlApp(final Context context, final AppInfo appInfo) {
		String mUrl = appInfo.getUrl();
		/**
		 * 类型 #topics  显示话题页面
		 * 类型 #ocus    显示单聊页面
		 */
		if (mUrl.startsWith("#ocus")) {
			// For "#ocus/123" the split gives "#ocus" and "123", and data[1] is the account id
			// looked up next. The URL must therefore carry a second segment.
			String [] data = mUrl.split("/");
			UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
			if(userAccount == null || userAccount.getCurrentIdentity() == null)return;
			final int currentUserId = userAccount.getCurrentIdentity().getId();
			ConversationOcuInfo ocuInfo = MXCacheManager.getInstance().cachedOcuinfo(currentUserId, data[1]);
			// Without cached info, the owner detail is fetched, and its public_person_id is used
			// as the user to chat with.
			if (ocuInfo == null){
				ConversationService conversationService = new ConversationService();
				conversationService.requestOCUOwnerDetailByOcuID(data[1], currentUserId,
						new WBViewCallBack(context) {
							@Override public void success(Object obj) {
								super.success(obj);
								ConversationOCUOwner ocuOwner = (ConversationOCUOwner) obj;
								new AppCenterService().logAppLaunch(context, appInfo.getOid());
								startOcuConversation(context, ocuOwner.getPublic_person_id(), currentUserId);
							}
						});
			} else {
				new AppCenterService().logAppLaunch(context, appInfo.getOid());
				startOcuConversation(context, ocuInfo.getOcuUserID(), currentUserId);
			}
		} else if (mUrl.startsWith("#topics")) {
			String [] data = mUrl.split("/");
			// "#topics" alone opens the topics list. "#topics/15" opens topic 15, and
			// Integer.valueOf throws NumberFormatException for a non-numeric segment.
			if (data.length == 1) {
				Intent intent = new Intent(context, CircleTopicsListActivity.class);
				// CLEAR_TOP brings an existing instance of the screen to the front and drops the
				// activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}else {
				int topic_id = Integer.valueOf(data[1]);
				Intent intent = new Intent(context, TopicsDetailActivity.class);
				intent.putExtra("topic_id", topic_id);
				intent.putExtra("topic_name", context.getString(R.string.mx_toast_topic_detail));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}
	}

	private void startOcuConversation(Context context, final int ocuUserId, final int currentUserId) {
		// The conversation is looked up locally by interlocutor and current user. If found, it
		// opens at once after unread handling. Otherwise the conversation is requested from the
		// server, and the callback is built with the warning-dialog title and in-progress strings.
		Conversation conv = DBStoreHelper.getInstance(context)
				.queryConversationByInterlocutor(ocuUserId, currentUserId, null, false);
		final Intent intent = new Intent(context, ConversationActivity.class);
		if (conv != null) {
			intent.putExtra("conversation_object", conv);
			WBSysUtils.handleUnreadMessage(context, conv, intent);
			context.startActivity(intent);
		}else {
			ConversationService service = new ConversationService();
			service.requestConversationByOcu(ocuUserId, new WBViewCallBack(context, true,
					context.getResources().getString(R.string.mx_warning_dialog_title),
					context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
				@Override
				public void success(Object obj) {
					Conversation conv = (Conversation) obj;
					// A null response opens nothing.
					if (conv != null) {
						conv.setDraft("true");
						intent.putExtra("conversation_object", conv);
						context.startActivity(intent);
					}
				}
				@Override public void failure(MXError error) {
					super.failure(error);
				}
			});
		}
	}
}
