/*
 * Gives Cordova callers chat operations over the kit's internals: deleting a message, starting a
 * chat, reading a conversation or messages as JSON, creating a graph link and sending plugin
 * messages. Results go back through a generic callback object, which is answered only when it is a
 * CallbackContext. Methods that need an identity read the current user from MXCacheManager and
 * report an empty error message when none is cached. The class is a lazily created singleton.
 */
package com.welbefen.kit.plugin.api.chat;

import android.app.Activity;
import android.content.Context;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.JsonUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatApi
{
	private static ChatApi instance;

	private ChatApi()
	{
	}

	public static ChatApi getInstance()
	{
		// Created on the first call and reused afterwards.
		if (instance == null)
			instance = new ChatApi();
		return instance;
	}

	public boolean deleteMsgByID(Context context, String msgId){
		// Null or empty ids return false without touching the API; any other id must parse as an
		// int or parseInt throws.
		if(msgId == null || "".equals(msgId))
			return false;
		else{
			MXAPI mxapi = MXAPI.getInstance(context);
			return mxapi.removeConversationMessage(Integer.parseInt(msgId));
		}
	}
	public void chat(final Context context, String[] loginNames) {
		MXAPI mxapi = MXAPI.getInstance(context);
		// All three callback methods are empty, so the caller gets no signal of loading, success
		// or failure.
		mxapi.chat(loginNames, new MXApiCallback() {
			@Override
			public void onLoading() {

			}

			@Override
			public void onFail(MXError error) {

			}

			@Override
			public void onSuccess() {

			}
		});

	}
	public <T> void getConversationByID(Context context, int conversation_id,T t){
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if(userAccount == null){
        	handleError("",t);
			return;
        }
        // The lookup is scoped to the current identity's id.
        Conversation con = ChatController.getInstance().getConversationByID(context,conversation_id,userAccount.getCurrentIdentity().getId());

        if(con != null ){
            // The conversation is converted to the public conversation model before it is
            // serialized to JSON for the callback.
            String ret = JsonUtils.toJson(ChatService.getInstance().convertMXConversation(context,con));
            if (t instanceof CallbackContext) {
                ((CallbackContext)t).success(ret);
            }
        }else{
		   handleError("",t);
        }
	}

	public <T> void createGraph( Activity activity, String title,
								 String imageAttachmentURL, String url,
								 String appurl, String description,
								 String[] op_of_conversation,final T callBack){
		ConversationGraph g = new ConversationGraph();
		g.setTitle(title);
		g.setImage(imageAttachmentURL);
		g.setUrl(url);
		g.setApp_url(appurl);
		g.setDescription(description);

		MXAPI mxapi = MXAPI.getInstance(activity);
		mxapi.createGraph(activity, g, op_of_conversation, new MXJsonCallBack(){

			@Override
			public void onLoading() {

			}

			@Override
			public void onFail(MXError error) {
				// Failure is reported with the error's message. On success, the caller receives
				// the result string from onResult, and onSuccess itself sends nothing.
				handleError(error.getMessage(),callBack);
			}

			@Override
			public void onSuccess() {

			}

			@Override
			public void onResult( String result) {
				if (callBack instanceof CallbackContext) {
					((CallbackContext) callBack).success(result);
				}

			}

		});
	}


	public <T> void getMessagesByIds( Context context,  JSONArray msgids,final T callBack){
		UserAccount	userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null) {
			handleError("", callBack);
			return;
		}
		List<Object> messageCaches = new ArrayList<Object>();
		// A null or empty id array is reported as "Wrong Message ids!"; otherwise the ids are
		// walked in order.
		if(msgids == null || msgids.length() < 1){
			handleError("Wrong Message ids!", callBack);
		}else{
			for (int i = 0; i < msgids.length(); i++) {
				try {
					int mid = msgids.getInt(i);
					// Ids of zero or below are skipped silently. An exception for one id is
					// printed and that id dropped, so the result can hold fewer entries than the
					// input.
					if (mid > 0) {
						ConversationMessage tm = DBStoreHelper.getInstance(context).queryMessageByID(String.valueOf(mid), userAccount.getCurrentIdentity().getId());
						messageCaches.add(ChatService.getInstance().convertMXMessage(context, tm));
					}
				} catch (Exception jx) {
					jx.printStackTrace();
				}
			}
			// The collected list is sent as one JSON string, even when every id was skipped.
			String ret = JsonUtils.toJson(messageCaches);
			if (callBack instanceof CallbackContext) {
				((CallbackContext) callBack).success(ret);
			}
		}
	}

	public <T> void sendPluginMessage( final  Context context, int conversationID, final String type, JSONObject data, final T callBack){
		UserAccount updateAccount = MXCacheManager.getInstance().getCurrentUser();
		if (updateAccount == null ) {
			handleError("", callBack);
			return;
		}

		// data.toString() supplies the payload's JSON text, so a null data object throws before
		// anything is sent.
		final MXChatPluginMessge msg = new MXChatPluginMessge(data.toString(), type);
		// A conversation id of zero or less uses the overload without a conversation or send
		// callback. Neither path reports success to the caller, and only the positive-id path can
		// report errors.
		if(conversationID <= 0){
			ChatController.getInstance().sendPluginMessage(msg,context,updateAccount.getCurrentIdentity().getId());
		}else{
			Conversation conversation = ChatController.getInstance().getConversationByID(context,conversationID,updateAccount.getCurrentIdentity().getId());
			ConversationMessageSender.ConversationMessageFileUploadCallBack cb = new ConversationMessageSender.ConversationMessageFileUploadCallBack() {

				@Override public void onNewConversationSuccess(Conversation conversation) {
					// A newly created conversation marks the conversation list for refresh.
					MXContext.getInstance().saveConversationRefreshMark();
				}

				@Override public void onMessageSendFail(final MXError error) {
					handleError("send message fail!", callBack);
				}

				@Override public void onMessageReplySuccess(Conversation conversation,
						ConversationMessage conversationMessage) {
					// On a successful reply, the list and any open conversation are refreshed, and
					// the conversation's last message is updated under the identity read again at
					// this point.
					MXContext.getInstance().saveConversationRefreshMark();
					ChatController.getInstance()
							.refreshChatList(context);
					ConversationActivity.reloadMessages(context, true);
					UserAccount updateAccount = MXCacheManager.getInstance().getCurrentUser();
					ChatController.getInstance().updateConversationLastMessageByConversationID(context,conversation.getConversation_id(),updateAccount.getCurrentIdentity().getId());

				}

				@Override public void onFileProgressUpdate(ConversationMessage conversationMessage,
						UploadFileWrapper uploadFile) {
					// A file progress update is reported to the caller as a send failure.
					handleError("send message fail!", callBack);
				}

			};
			ChatController.getInstance().sendPluginMessage(msg,context,conversation,updateAccount.getCurrentIdentity().getId(),cb);
		}

	}
	private <T> void handleError(String message, T t){
		// Errors reach the caller only through CallbackContext.mxError; for any other callback
		// type they are dropped.
		if(t instanceof  CallbackContext){
			((CallbackContext) t).mxError(message);
		}
	}

}
