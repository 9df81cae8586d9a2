/*
 * Tracks received messages that need a read receipt and reports them to the server. The two
 * markRead methods and destroySyncAfterMarkRead filter out messages needing no receipt, queue new
 * ids in messageMarkMap and call doMarkRead. Its throttled task copies the queue into a stored
 * per-identity pending list and sends every pending id in one request. On success it drops the
 * confirmed ids from the map and the stored list and marks the local rows read. pullUnread works
 * the other way, marking locally read the user's own sent messages that the server no longer
 * reports unread.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.Throttle;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageReadMarker {

	private static MessageReadMarker instance = null;

	/**
	 * Guards creation of the singleton and each locked access to messageMarkMap, including the one
	 * in the network success callback.
	 */
	private static Object lock = new Object();

	/**
	 * Message ids queued for a receipt but not yet confirmed, keyed by id so a message is queued
	 * once until it is confirmed or a failure clears the map.
	 */
	private HashMap<Integer, ConversationMessage> messageMarkMap = new HashMap<Integer, ConversationMessage>();

	/**
	 * Every task built by doMarkRead runs through this throttle rather than directly.
	 */
	Throttle messageThrottle = new Throttle(1, 1000, 2000, true);


	/**
	 * The null check and the creation both happen under the lock, so concurrent first calls end up
	 * sharing one instance.
	 */
	public static MessageReadMarker getInstance() {

		synchronized (lock) {
			if (instance == null) {
				instance = new MessageReadMarker();
			}
		}

		return instance;
	}

	/**
	 * True only when receipts are enabled for the current identity and the chat is neither
	 * multi-user nor an OCU conversation.
	 */
	public boolean isMessageNeedMarkRead(boolean isMuti, boolean isOcuConversation){

		if(!isMessageMarkReadEnable()){
			return false;
		}
		if (isMuti || isOcuConversation) {
			return false;
		}

		return true;

	}

	/**
	 * Returns false when there is no user, no current identity or no stored preferences for them.
	 */
	public boolean isMessageMarkReadEnable(){

		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			return false;
		}


		// The key is the account id and the network id joined as strings, e.g. account 12 on
		// network 3 gives "123".
		WBNetWorkPreferences preferences = MXCacheManager.getInstance().getNetWorkPreferences().get(
				String.valueOf(userAccount.getAccount_id()) + String.valueOf(userAccount.getCurrentIdentity().getNetwork_id()));


		if (preferences == null) {
			return false;
		}
		return preferences.isMessageReceiptEnable();
	}


	/**
	 * Loads the message from the local database for the current identity and passes it to the
	 * message overload, which repeats these checks.
	 */
	public void markRead(Context context, int marked_message_id, boolean mutiUser, final boolean isSecretConversaton,
						 final boolean isOCUConversation) {

		// Secret conversations bypass this gate: with isSecretConversaton true the call continues
		// even when receipts are disabled or the chat is multi-user.
		if (!isMessageNeedMarkRead(mutiUser, isOCUConversation) && !isSecretConversaton){
			return ;
		}
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			return ;
		}

		ConversationMessage marked_message = DBStoreHelper.getInstance(context).queryMessageByID(String.valueOf(marked_message_id), userAccount.getCurrentIdentity().getId());

		// the message may not be stored locally
		if (marked_message == null) {
			return ;
		}

		markRead(context,marked_message,mutiUser,isSecretConversaton,isOCUConversation);
	}


	/**
	 * 添加待标记已读消息
	 * @param mutiUser
	 * @param marked_message
	 */
	public void markRead(Context context, final ConversationMessage marked_message, boolean mutiUser,
						 final boolean isSecretConversaton, final boolean isOCUConversation) {

		if (!isMessageNeedMarkRead(mutiUser, isOCUConversation) && !isSecretConversaton){
			return ;
		}
		if(!marked_message.isUnread()){
			return ;
		}

		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			return ;
		}

		// Messages sent by the current identity are never queued.
		if(marked_message.getSender_id() == userAccount.getCurrentIdentity().getId()){
			return ;
		}

		// Check and insert share one lock, so of two callers with the same id only the first
		// queues it; the second returns without scheduling a send.
		synchronized (lock) {
			if (messageMarkMap.containsKey(marked_message.getMessage_id())) {
				return;
			}

			messageMarkMap.put(marked_message.getMessage_id(), marked_message);
		}

		// No file ids and no destroy sync; the task sends every pending id, not only this
		// message's.
		doMarkRead(context,isSecretConversaton,null, false);

	}


	/**
	 * 添加待标记已读消息,立刻同步阅后即焚并阅读
	 * @param mutiUser
	 * @param marked_message
	 */
	public void destroySyncAfterMarkRead(Context context, final ConversationMessage marked_message,String fileIds, boolean mutiUser,
						 final boolean isSecretConversaton, final boolean isOCUConversation) {

		// Same gate, unread, sender and duplicate checks as markRead, so an id that is already
		// queued returns before any destroy sync is requested.
		if (!isMessageNeedMarkRead(mutiUser, isOCUConversation) && !isSecretConversaton){
			return ;
		}
		if(!marked_message.isUnread()){
			return ;
		}

		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			return ;
		}

		if(marked_message.getSender_id() == userAccount.getCurrentIdentity().getId()){
			return ;
		}

		synchronized (lock) {
			if (messageMarkMap.containsKey(marked_message.getMessage_id())) {
				return;
			}

			messageMarkMap.put(marked_message.getMessage_id(), marked_message);
		}

		// Passes the file ids with needSyncDestroy true, so the request also syncs the
		// burn-after-read state.
		doMarkRead(context,isSecretConversaton,fileIds,true);

	}

	/**
	 * The work is done by the returned task's run, not by this call; the call only hands the task
	 * to messageThrottle.
	 */
	public void doMarkRead(final Context context, final boolean isSecretConversation, final String fileIds, final boolean needSyncDestroy){

		MessageMarkThrottleTask markTask = new MessageMarkThrottleTask("notify",context) {
			@Override
			public void run(){
					try{

				List<Integer> needUpdate = new ArrayList<Integer>();

				UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
				if (userAccount == null || userAccount.getCurrentIdentity() == null) {
					return ;
				}

				// Keys are copied under the lock so the database and network calls run without
				// holding it.
				synchronized (lock) {
					for(Map.Entry<Integer, ConversationMessage> entry : messageMarkMap.entrySet()){
						needUpdate.add(entry.getKey());
					}
				}

				//如果本地有要标已读的消息，那么存到本地
				if(!needUpdate.isEmpty()){
					// Storing first keeps the ids across a failed request; a later run reads them
					// back and sends them again.
					DBStoreHelper.getInstance(context).insertMarkReadMessage(userAccount.getCurrentIdentity().getId(), needUpdate);
				}

				//拿到要标已读的消息
				List<Integer> markReadMessages = DBStoreHelper.getInstance(context).queryMarkReadMessages(userAccount.getCurrentIdentity().getId());

				// The list read back holds every stored pending id for the identity, including
				// earlier unconfirmed ones; with none the task stops unless a destroy sync was
				// asked for.
				if((markReadMessages == null || markReadMessages.isEmpty()) && !needSyncDestroy){
					return;
				}

				setMarkList(markReadMessages);

				// Joins the ids with commas, e.g. [5, 7, 9] gives "5,7,9" once the trailing comma
				// is removed below.
				StringBuffer ids = new StringBuffer();
				for(int id : markReadMessages){
					ids.append(id + ",");
				}

				if(ids.length() > 0){
					ids = ids.deleteCharAt(ids.length()-1);
				}

				MXLog.i("MessageReadMarker", "[doMarkRead]ids:" + ids.toString());

				ConversationService service = new ConversationService();

				// The success result is cast to the list of confirmed ids; only those leave the
				// queue and the stored list, so any others stay pending.
				service.markMessageRead(ids.toString(), fileIds , needSyncDestroy, isSecretConversation, new WBViewCallBack(context) {

					@Override public void success(Object result) {

						final List<Integer> mark_read_message_ids =(List<Integer>) result;

						MXLog.i("MessageReadMarker", "[doMarkRead][success]");
						synchronized (lock) {

							// An empty confirmation leaves both the map and the stored list
							// untouched.
							if(mark_read_message_ids == null || mark_read_message_ids.isEmpty()) return;

							UserAccount userAccount = null;

							for(int message_id : mark_read_message_ids){
								messageMarkMap.remove(message_id);
							}

							userAccount = MXCacheManager.getInstance().getCurrentUser();

							if (userAccount == null || userAccount.getCurrentIdentity() == null) {
								return ;
							}

							DBStoreHelper.getInstance(this.context).removeMarkReadMessage(userAccount.getCurrentIdentity().getId(),mark_read_message_ids);
							DBStoreHelper.getInstance(this.context).markReadLocalMessage(mark_read_message_ids);

							// Only the first confirmed id still found locally is used: its
							// conversation's cache gets the whole id list, one refresh broadcast
							// goes out, and the loop stops.
							for (int mark_id: mark_read_message_ids){
								ConversationMessage marked_message = DBStoreHelper.getInstance(this.context).queryMessageByID(String.valueOf(mark_id),userAccount.getCurrentIdentity().getId());
								if(marked_message == null) continue;
								ConversationMessageCache.getInstance().updateMessageReadStatus(this.context,marked_message.getConversation_id(),mark_read_message_ids);
								Intent intent = new Intent("com.welbefen.action.message.refresh");

								intent.putExtra("updateUnreadStatus",true);
								// Only receivers holding the kit's signature permission receive
								// the refresh.
								this.context.sendBroadcast(intent,
										MXKit.getInstance().getAppSignaturePermission());
								break;
							}
						}
						super.success(result);
					}

					@Override public void failure(MXError error) {
						MXLog.i("MessageReadMarker", "[doMarkRead][failure]!!");
						// Clears the whole queue so the messages can be queued again; their ids
						// remain in the stored pending list and go out with the next run.
						messageMarkMap.clear();
						super.failure(error);
					}
				});


					}catch (Exception e){
						// Any exception inside the task is printed and that run ends.
						e.printStackTrace();
					}
			}
		};

		messageThrottle.execute(markTask);

	}


	/**
	 * Starts from the last unread id saved for the account and reconciles the local read state of
	 * sent messages with the server's unread list.
	 */
	public void pullUnread(Context context){

		if(!isMessageMarkReadEnable()) return;

		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null) {
			return ;
		}

		final int lastUnreadMessageID = MXPreferenceEngine.getInstance(context)
				.getLastUnreadMessageID(userAccount.getAccount_id());

		MXLog.i("MessageReadMarker", "[pullUnread]lastUnreadMessageID:" + lastUnreadMessageID);

		ConversationService service = new ConversationService();
		// The secret flag is taken from the conversation of the locally stored message with that
		// saved id.
		service.pullUnredMessage(lastUnreadMessageID, isSecretConversation(context, String.valueOf(lastUnreadMessageID)), new WBViewCallBack(context) {
			@Override public void success(Object result) {

				JSONArray jsonArray = ((JSONObject)result).getJSONArray("unread");

				List unreadMessages = new ArrayList();

				for (Object message_id : jsonArray) {

					MXLog.i("MessageReadMarker", "[pullUnread]from server id:" + message_id);

					unreadMessages.add(message_id);
				}

				markLocalMessage(this.context, unreadMessages);

				super.success(result);
			}

			@Override public void failure(MXError error) {
				MXLog.i("MessageReadMarker", "[doMarkRead][failure]!!");
				super.failure(error);
			}
		});

	}


	/**
	 * Compares up to 800 of the identity's own sent, locally unread messages with the server list;
	 * those absent from it are marked read, e.g. local 10, 11, 12 against [11] marks 10 and 12.
	 */
	private void markLocalMessage(Context context, List<Integer> notUnreadList) {

		// An empty server list returns here, so nothing is marked and the saved id stays
		// unchanged.
		if(notUnreadList == null || notUnreadList.isEmpty()){
			return ;
		}

		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			return ;
		}

		int currentUserId = userAccount.getCurrentIdentity().getId();

		List<ConversationMessage> localUnreadList = DBStoreHelper.getInstance(context).querySelfSendMessageUnreadList(currentUserId,800);

		List<Integer> mark_read_ids = new ArrayList<Integer>();

		for(ConversationMessage conversationMessage : localUnreadList){
			if (!notUnreadList.contains(conversationMessage.getMessage_id())){
				conversationMessage.setUnread(false);
				mark_read_ids.add(conversationMessage.getMessage_id());
				MXLog.i("MessageReadMarker", "[pullUnread][markLocalMessage]need update local id:" +  conversationMessage.getMessage_id());
			}
		}

		if(!mark_read_ids.isEmpty()){
			DBStoreHelper.getInstance(context).markReadLocalMessage(mark_read_ids);
		}

		// The first id of the server list becomes the starting point of the next pullUnread.
		MXPreferenceEngine.getInstance(context).saveLastUnreadMessageID(userAccount.getAccount_id(),notUnreadList.get(0));

	}


	/**
	 * True only when the message is stored locally and its conversation exists and is a secret
	 * chat.
	 */
	private boolean isSecretConversation(Context context, String last_unread_id) {
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			return false;
		}

		ConversationMessage conversationMessage = DBStoreHelper.getInstance(context).queryMessageByID(last_unread_id, userAccount.getCurrentIdentity().getId());

		if(conversationMessage == null) return false;

		Conversation conversation = MXUIEngine.getInstance().getChatManager().getConversationByID(context, conversationMessage.getConversation_id(), userAccount.getCurrentIdentity().getId());
		if (conversation != null && conversation.isSecretChat()) {
			return true;
		} else {
			return false;
		}
	}



}
