/*
 * Supplies list rows: each ConversationMessage in the caller's list maps to one of 22 row types,
 * whose view holder builds the row once and rides on the row view as its tag, so a recycled row is
 * only bound again. Holders come from a caller-set interceptor, except the two placeholder types.
 * The conversation flag and direct user id reach a holder only at creation; handler, sender-name
 * flag and selection mode reach it on every bind. Ticking a row flips its message's forward flag
 * and reports whether any message is selected, and an owned voice player chains new received
 * voices.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.BigPlaceHolderViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultAlonePluginViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveFileViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveImageViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceivePluginViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveShareLinkViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveTextViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveVideoViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultReceiveVoiceViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendFileViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendImageViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendPluginViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendShareLinkViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendTextViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendVideoViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.DefaultSendVoiceViewHolder;
import com.welbefen.kit.internal.im.adapter.vh.impl.PlaceHolderViewHolder;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;
import com.welbefen.kit.ui.chat.PlayVoiceEngine;
import com.welbefen.kit.ui.chat.vh.AlonePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleMultiViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleSingleViewHolder;
import com.welbefen.kit.ui.chat.vh.NotificationMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveImageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no copy of the messages: every count, item and bind reads the caller's list by position,
 * and selection writes the forward flags straight into those messages, so the caller and this
 * adapter always see the same selection state.
 */
public class ConversationMessageAdapter extends BaseAdapter {

	/**
	 * The caller's own list, kept by reference and never copied, so it must not be null. After
	 * adding or removing messages the caller must call notifyDataSetChanged before the next
	 * layout, because getCount reads the size live and the list view expects the count to change
	 * only together with that notification.
	 */
	private List<ConversationMessage> messageList;
	/**
	 * Used for three things: building each row through createCurrentView, passing to every
	 * holder's init, and supplying the main looper that updateUploadProgress posts its redraw to.
	 */
	private Context mContext;
	/**
	 * Created once in the constructor and never replaced, so every voice row bound by this adapter
	 * is handed the same player, and isPlaying, setPlaying and onPlayingCompletion all act on that
	 * one instance.
	 */
	private PlayVoiceEngine playVoiceEngine = null;
	// name 是否显示
	private boolean isMultiUser = false;
	/**
	 * Source of the holder for types 0 to 19; getView calls it without a null check on the first
	 * view of each such type, so setInterceptor must run before the list first asks for those
	 * rows. Placeholder types 20 and 21 do not use it.
	 */
	private MXChatMessageInterceptor interceptor = null;
	/**
	 * Copied into a holder only when getView creates it, so changing it after rows exist affects
	 * newly built rows but not holders that are recycled from earlier.
	 */
	private boolean isOCUConversation;
	/**
	 * Handed to notification rows on each bind, ahead of the position in init, so a new value
	 * shows once the notification row is bound again.
	 */
	private int newMarkMessageID;
	/**
	 * Given to most row holders on every bind as their view event handler, and also to the voice
	 * player when set through setHandler; system and revoked rows never receive it.
	 */
	private Handler handler;
	/**
	 * Like isOCUConversation, read only at holder creation, and only for the types whose creation
	 * case calls setDirect_to_user_id; system, article, received-video, notification, revoked and
	 * placeholder rows never get it.
	 */
	private int direct_to_user_id;
	/**
	 * Selection mode flag, starting false so rows open outside selection mode. Every selectable
	 * row reads it on each bind, both in init and in setImgbtnView, so a change shows only after
	 * the rows are bound again.
	 */
	private Boolean isSelectedShow = false;
	/**
	 * Told after each tick whether at least one message is now selected. Every tick callback calls
	 * it without a null check, so it must be set before selection mode lets the user tick any row.
	 */
	public OnValueSelectListener mOnValueSelectListener;

	/**
	 * Keeps the context and list as given and creates the one voice player this adapter owns,
	 * wiring the player back to the adapter so the two are tied one to one for the adapter's life.
	 */
	public ConversationMessageAdapter(Context context, List<ConversationMessage> messageList) {
		this.mContext = context;
		WBSysUtils.initImageEngine(context);
		this.messageList = messageList;

		// The field is typed by the PlayVoiceEngine interface, so reaching setAdapter and, later,
		// setHandler needs a cast to PlayVoiceEngineImpl; the player must stay that class for
		// those casts to hold.
		playVoiceEngine = new PlayVoiceEngineImpl();
		((PlayVoiceEngineImpl) playVoiceEngine).setAdapter(this);
	}

	/**
	 * Stored for future holder creation only; call it before rows are first shown, because a
	 * recycled holder keeps the value it was created with.
	 */
	public void setOCUConversation(boolean oCUConversation) {
		isOCUConversation = oCUConversation;
	}

	/**
	 * Same timing rule as setOCUConversation: holders already built keep the id they were given
	 * when created.
	 */
	public void setDirect_to_user_id(int direct_to_user_id) {
		this.direct_to_user_id = direct_to_user_id;
	}

	/**
	 * Reports the shared player's state; the adapter keeps no playing flag of its own, so this and
	 * setPlaying both go straight to the engine.
	 */
	public boolean isPlaying() {
		return playVoiceEngine.isPlaying();
	}

	/**
	 * Writes the flag to the player only; no row is redrawn here, so voice rows show the change
	 * when they are next bound.
	 */
	public void setPlaying(boolean isPlaying) {
		playVoiceEngine.setPlaying(isPlaying);
	}

	/**
	 * Stores the handler for future binds and passes the same handler to the voice player, so rows
	 * and player share it; calling this again replaces it in both places.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
		((PlayVoiceEngineImpl) playVoiceEngine).setHandler(handler);
	}

	/**
	 * Must come before the first getView for types 0 to 19; rows already built keep the holders
	 * they were given.
	 */
	public void setInterceptor(MXChatMessageInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	/**
	 * Takes effect when notification rows are next bound, as the value is passed during binding
	 * rather than stored in holders.
	 */
	public void setNewMarkMessageID(int newMarkID) {
		this.newMarkMessageID = newMarkID;
	}

	/**
	 * Decides whether received and sent rows ask for the sender's name; it is passed on every
	 * bind, so calling notifyDataSetChanged after changing it updates existing rows too.
	 */
	public void setMultiUser(boolean multiUser) {
		this.isMultiUser = multiUser;
	}

	@Override
	public int getCount() {
		// Reads the size live from the caller's list, so it always matches the list at the moment
		// the view asks.
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the message object from the list itself; an index outside the list throws from
		// the list's own get.
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id stops naming the same message once messages are inserted
		// above it.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay one more than the largest value getItemViewType returns, which is 21, because
		// the list view keeps one recycle pool per type and expects every type to lie from 0 up to
		// this count minus one.
		return 22;
	}

	@Override
	public int getItemViewType(int position) {
		// Each mode gets a fixed number that getView switches on; adding a mode means a new number
		// here, a creation case and a recycle case in getView, a bind case, and a larger
		// getViewTypeCount.
		ConversationMessage message = messageList.get(position);
		switch (message.getMessageMode()) {
		case ARTICLE_SINGLE:
			// Article and text types come first; only the numbers matter, and each must match the
			// creation and recycle cases in getView.
			return 1;
		case ARTICLE_MULTI:
			return 2;
		case RECEIVE_TEXT:
			return 3;
		case SENDER_TEXT:
			return 4;
		case RECEIVE_VOICE:
			return 5;
		case SENDER_VOICE:
			return 6;
		case RECEIVE_IMAGE:
			return 7;
		case SENDER_IMAGE:
			return 8;
		case RECEIVE_VIDEO:
			return 9;
		case SENDER_VIDEO:
			return 10;
		// GRAPH messages are drawn with the share-link holders, under types 11 and 12 in getView.
		case RECEIVE_GRAPH:
			return 11;
		case SENDER_GRAPH:
			return 12;
		case RECEIVE_FILE:
			return 13;
		case SENDER_FILE:
			return 14;
		case RECEIVE_PLUGIN:
			return 15;
		case SENDER_PLUGIN:
			return 16;
		// Alone-plugin messages get a type of their own, separate from the received and sent
		// plugin types 15 and 16.
		case ALONE_PLUGIN:
			return 17;
		case NOTIFICATION:
			return 18;
		case REVOKED:
			return 19;
		// Types 20 and 21 are the only ones whose holders the adapter builds itself with new
		// instead of asking the interceptor.
		case PLACE_HOLDER:
			return 20;
		case BIG_PLACE_HOLDER:
			return 21;
		// SYSTEM and any mode not listed above land on type 0, which builds a system-message row;
		// getView then binds it only when the mode really is SYSTEM, so an unlisted mode shows the
		// freshly built system row unbound.
		default:
			return 0;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Read once and used by the bind switch near the end; the view type below comes from the
		// same message, so both switches pick the same holder.
		ConversationMessage message = messageList.get(position);
		// Decides which creation or recycle case runs; always in 0 to 21, so the default cases in
		// both switches are never reached.
		int mode = getItemViewType(position);
		// One local per holder type, all starting null; each call assigns at most one, matching
		// mode, and the bind switch reads only the one for the message's mode.
		SystemMessageViewHolder systemMessageViewHolder = null;
		ArticleSingleViewHolder articleSingleViewHolder = null;
		ArticleMultiViewHolder articleMultiViewHolder = null;
		ReceiveTextViewHolder receiveTextViewHolder = null;
		SendTextViewHolder sendTextViewHolder = null;

		ReceiveVoiceViewHolder receiveVoiceViewHolder = null;
		SendVoiceViewHolder sendVoiceViewHolder = null;

		ReceiveImageViewHolder receiveImageViewHolder = null;
		SendImageViewHolder sendImageViewHolder = null;

		ReceiveVideoViewHolder receiveVideoViewHolder = null;
		SendVideoViewHolder sendVideoViewHolder = null;

		ReceiveShareLinkViewHolder receiveShareLinkViewHolder = null;
		SendShareLinkViewHolder sendShareLinkViewHolder = null;

		ReceiveFileViewHolder receiveFileViewHolder = null;
		SendFileViewHolder sendFileViewHolder = null;

		ReceivePluginViewHolder receivePluginViewHolder = null;
		SendPluginViewHolder sendPluginViewHolder = null;

		AlonePluginViewHolder alonePluginViewHolder = null;

		NotificationMessageViewHolder notificationMessageViewHolder = null;

		RevokedMessageViewHolder revokedMessageViewHolder = null;

		// No view to recycle: ask for a holder of this type, give it its creation-time settings,
		// let it build the row view, and keep it as the view's tag so the recycle branch can find
		// it on later calls.
		if (convertView == null) {
			switch (mode) {
			case 0:
				// The interceptor chooses the holder class; if it has not been set this call
				// fails, so setInterceptor must come before the first row is shown.
				systemMessageViewHolder = interceptor.getSystemMessageViewHolder();
				systemMessageViewHolder.setOCUConversation(isOCUConversation);
				// The holder builds the row's views from the context; the tag stored next is what
				// the recycle branch casts back for a row of type 0.
				convertView = systemMessageViewHolder.createCurrentView(mContext);
				convertView.setTag(systemMessageViewHolder);
				sendPluginViewHolder = null;
				revokedMessageViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				alonePluginViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				sendFileViewHolder = null;
				sendShareLinkViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				break;
			case 1:
				// Article rows, like system rows, get only the conversation flag at creation, not
				// the direct user id.
				articleSingleViewHolder = interceptor.getArticleSingleViewHolder();
				articleSingleViewHolder.setOCUConversation(isOCUConversation);
				convertView = articleSingleViewHolder.createCurrentView(mContext);
				convertView.setTag(articleSingleViewHolder);
				systemMessageViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 2:
				// The multi-article holder is set up the same way as the single one, with only the
				// conversation flag.
				articleMultiViewHolder = interceptor.getArticleMultiViewHolder();
				articleMultiViewHolder.setOCUConversation(isOCUConversation);
				convertView = articleMultiViewHolder.createCurrentView(mContext);
				convertView.setTag(articleMultiViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 3:
				// From received text onward most message rows also get the direct user id, and
				// only here, when the holder is created.
				receiveTextViewHolder = interceptor.getReceiveTextViewHolder();
				receiveTextViewHolder.setOCUConversation(isOCUConversation);
				receiveTextViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = receiveTextViewHolder.createCurrentView(mContext);
				convertView.setTag(receiveTextViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 4:
				sendTextViewHolder = interceptor.getSendTextViewHolder();
				sendTextViewHolder.setOCUConversation(isOCUConversation);
				sendTextViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = sendTextViewHolder.createCurrentView(mContext);
				convertView.setTag(sendTextViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 5:
				// Received voice rows get both creation-time settings; the shared voice player is
				// attached later, at bind time.
				receiveVoiceViewHolder = interceptor.getReceiveVoiceViewHolder();
				receiveVoiceViewHolder.setOCUConversation(isOCUConversation);
				receiveVoiceViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = receiveVoiceViewHolder.createCurrentView(mContext);
				convertView.setTag(receiveVoiceViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 6:
				sendVoiceViewHolder = interceptor.getSendVoiceViewHolder();
				sendVoiceViewHolder.setOCUConversation(isOCUConversation);
				sendVoiceViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = sendVoiceViewHolder.createCurrentView(mContext);
				convertView.setTag(sendVoiceViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 7: // RECEIVE_IMAGE
				// Image rows follow the same creation steps as text rows: conversation flag,
				// direct user id, build the view, store the holder as tag.
				receiveImageViewHolder = interceptor.getReceiveImageViewHolder();
				receiveImageViewHolder.setOCUConversation(isOCUConversation);
				receiveImageViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = receiveImageViewHolder.createCurrentView(mContext);
				convertView.setTag(receiveImageViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 8: // SENDER_IMAGE
				sendImageViewHolder = interceptor.getSendImageViewHolder();
				sendImageViewHolder.setOCUConversation(isOCUConversation);
				sendImageViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = sendImageViewHolder.createCurrentView(mContext);
				convertView.setTag(sendImageViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 9: // RECEIVE_VIDEO
				// The received-video holder is created without the direct user id, while the
				// sent-video holder in the next case gets it.
				receiveVideoViewHolder = interceptor.getReceiveVideoViewHolder();
				receiveVideoViewHolder.setOCUConversation(isOCUConversation);
				convertView = receiveVideoViewHolder.createCurrentView(mContext);
				convertView.setTag(receiveVideoViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 10:
				sendVideoViewHolder = interceptor.getSendVideoViewHolder();
				sendVideoViewHolder.setOCUConversation(isOCUConversation);
				sendVideoViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = sendVideoViewHolder.createCurrentView(mContext);
				convertView.setTag(sendVideoViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 11:
				// Type 11 is RECEIVE_GRAPH, drawn with the received share-link holder.
				receiveShareLinkViewHolder = interceptor.getReceiveShareLinkViewHolder();
				receiveShareLinkViewHolder.setOCUConversation(isOCUConversation);
				receiveShareLinkViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = receiveShareLinkViewHolder.createCurrentView(mContext);
				convertView.setTag(receiveShareLinkViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 12:
				// Type 12 is SENDER_GRAPH, drawn with the sent share-link holder.
				sendShareLinkViewHolder = interceptor.getSendShareLinkViewHolder();
				sendShareLinkViewHolder.setOCUConversation(isOCUConversation);
				sendShareLinkViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = sendShareLinkViewHolder.createCurrentView(mContext);
				convertView.setTag(sendShareLinkViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 13:
				// File rows get both creation-time settings, like text and image rows.
				receiveFileViewHolder = interceptor.getReceiveFileViewHolder();
				receiveFileViewHolder.setOCUConversation(isOCUConversation);
				receiveFileViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = receiveFileViewHolder.createCurrentView(mContext);
				convertView.setTag(receiveFileViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 14: // SENDER_FILE
				sendFileViewHolder = interceptor.getSendFileViewHolder();
				sendFileViewHolder.setOCUConversation(isOCUConversation);
				sendFileViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = sendFileViewHolder.createCurrentView(mContext);
				convertView.setTag(sendFileViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 15: // RECEIVE_PLUGIN
				// Received plugin rows get both creation-time settings; the alone-plugin type
				// below has a holder of its own.
				receivePluginViewHolder = interceptor.getReceivePluginViewHolder();
				receivePluginViewHolder.setOCUConversation(isOCUConversation);
				receivePluginViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = receivePluginViewHolder.createCurrentView(mContext);
				convertView.setTag(receivePluginViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 16: // SENDER_PLUGIN
				sendPluginViewHolder = interceptor.getSendPluginViewHolder();
				sendPluginViewHolder.setOCUConversation(isOCUConversation);
				sendPluginViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = sendPluginViewHolder.createCurrentView(mContext);
				convertView.setTag(sendPluginViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 17: // ALONE_PLUGIN
				// Alone-plugin rows are built through their own interceptor method but with the
				// same settings as the received and sent plugin rows.
				alonePluginViewHolder = interceptor.getAlonePluginViewHolder();
				alonePluginViewHolder.setOCUConversation(isOCUConversation);
				alonePluginViewHolder.setDirect_to_user_id(direct_to_user_id);
				convertView = alonePluginViewHolder.createCurrentView(mContext);
				convertView.setTag(alonePluginViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 18: // NOTIFICATION
				// Notification rows get only the conversation flag here; their new-mark id is
				// passed later, during binding.
				notificationMessageViewHolder = interceptor.getNotificationMessageViewHolder();
				notificationMessageViewHolder.setOCUConversation(isOCUConversation);
				convertView = notificationMessageViewHolder.createCurrentView(mContext);
				convertView.setTag(notificationMessageViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 19:// REVOKED
				// Revoked rows get only the conversation flag; the bind step later gives them
				// neither a handler nor selection state.
				revokedMessageViewHolder = interceptor.getRevokedMessageViewHolder();
				revokedMessageViewHolder.setOCUConversation(isOCUConversation);
				convertView = revokedMessageViewHolder.createCurrentView(mContext);
				convertView.setTag(revokedMessageViewHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				break;
			case 20:
				// Built with new instead of from the interceptor, so placeholder rows can be shown
				// even before an interceptor is set; the holder is reachable afterwards only as
				// the view's tag.
				PlaceHolderViewHolder placeHolder = new PlaceHolderViewHolder();
				placeHolder.setOCUConversation(isOCUConversation);
				convertView = placeHolder.createCurrentView(mContext);
				convertView.setTag(placeHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 21:
				// The big placeholder is built the same way as the small one, with the adapter
				// creating its holder directly.
				BigPlaceHolderViewHolder bigPlaceHolder = new BigPlaceHolderViewHolder();
				bigPlaceHolder.setOCUConversation(isOCUConversation);
				convertView = bigPlaceHolder.createCurrentView(mContext);
				convertView.setTag(bigPlaceHolder);
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			// Not reached, because getItemViewType only returns values from 0 to 21.
			default:
				break;
			}
		} else {
			// Recycled row: the list view hands back only a view created for the same view type,
			// so the tag is the holder that the matching creation case stored, and each cast below
			// matches it.
			switch (mode) {
			case 0:
				// The system holder built when this view was created; it keeps the conversation
				// flag it was given then.
				systemMessageViewHolder = (SystemMessageViewHolder) convertView.getTag();
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				sendShareLinkViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 1:
				articleSingleViewHolder = (ArticleSingleViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 2:
				articleMultiViewHolder = (ArticleMultiViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 3:
				// A recycled text holder keeps the conversation flag and direct user id from
				// creation; everything else is set again in the bind step.
				receiveTextViewHolder = (ReceiveTextViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 4:
				sendTextViewHolder = (SendTextViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 5:
				receiveVoiceViewHolder = (ReceiveVoiceViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 6:
				sendVoiceViewHolder = (SendVoiceViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 7: // RECEIVE_IMAGE
				// Recycled image holder; its tick listener and tick state are replaced in the bind
				// step, so nothing from the row it showed before carries over.
				receiveImageViewHolder = (ReceiveImageViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 8: // SENDER_IMAGE
				sendImageViewHolder = (SendImageViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 9: // RECEIVE_VIDEO
				receiveVideoViewHolder = (ReceiveVideoViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 10:
				sendVideoViewHolder = (SendVideoViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 11:
				// Recycled share-link holder for RECEIVE_GRAPH rows, created earlier by case 11.
				receiveShareLinkViewHolder = (ReceiveShareLinkViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 12:
				sendShareLinkViewHolder = (SendShareLinkViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 13:
				receiveFileViewHolder = (ReceiveFileViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 14: // SENDER_FILE
				sendFileViewHolder = (SendFileViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 15: // RECEIVE_PLUGIN
				receivePluginViewHolder = (ReceivePluginViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 16: // SENDER_PLUGIN
				sendPluginViewHolder = (SendPluginViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 17: // ALONE_PLUGIN
				// Recycled alone-plugin holder; bound in the ALONE_PLUGIN case of the bind switch.
				alonePluginViewHolder = (AlonePluginViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 18: // NOTIFICATION
				// Recycled notification holder; its new-mark id comes fresh on every bind.
				notificationMessageViewHolder = (NotificationMessageViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 19:// REVOKED
				revokedMessageViewHolder = (RevokedMessageViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				break;
			case 20:
				// Placeholder rows need nothing more: the bind switch has no case for them, so the
				// recycled view is returned unchanged.
				PlaceHolderViewHolder placeHolder = (PlaceHolderViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			case 21:
				// Same as the small placeholder: the cast only confirms the tag type and the view
				// is returned without binding.
				BigPlaceHolderViewHolder bigPlaceHolder = (BigPlaceHolderViewHolder) convertView.getTag();
				systemMessageViewHolder = null;
				articleSingleViewHolder = null;
				articleMultiViewHolder = null;
				receiveTextViewHolder = null;
				sendTextViewHolder = null;
				receiveVoiceViewHolder = null;
				sendVoiceViewHolder = null;
				receiveImageViewHolder = null;
				sendImageViewHolder = null;
				receiveVideoViewHolder = null;
				sendVideoViewHolder = null;
				receiveShareLinkViewHolder = null;
				sendShareLinkViewHolder = null;
				receiveFileViewHolder = null;
				sendFileViewHolder = null;
				receivePluginViewHolder = null;
				sendPluginViewHolder = null;
				alonePluginViewHolder = null;
				notificationMessageViewHolder = null;
				revokedMessageViewHolder = null;
				break;
			// Not reached, for the same reason as the default case of the creation switch.
			default:
				break;
			}
		}

		// Bind step: switches on the message mode rather than the view type, which lands on the
		// same holder because each mode has exactly one type. Holders then read their message from
		// the list at position.
		switch (message.getMessageMode()) {
		case SYSTEM:
			// System rows get only init, with no handler and no selection state.
			systemMessageViewHolder.init(mContext, position, messageList);
			break;
		case ARTICLE_SINGLE:
			// Article rows get the handler on every bind but take no part in selection mode.
			articleSingleViewHolder.setViewEventHandler(handler);
			articleSingleViewHolder.init(mContext, position, messageList);
			break;
		case ARTICLE_MULTI:
			articleMultiViewHolder.setViewEventHandler(handler);
			articleMultiViewHolder.init(mContext, position, messageList);
			break;
		case RECEIVE_TEXT:
			// Text, voice, share-link, file, image, plugin, alone-plugin and video rows all follow
			// this pattern: handler, sender-name flag, init with the selection mode, then a tick
			// listener and tick state set through casts to the default holder classes, which the
			// interceptor must therefore return for these types.
			receiveTextViewHolder.setViewEventHandler(handler);
			// Passed on every bind, so a recycled holder always shows the current multi-user
			// setting, unlike the creation-time settings.
			receiveTextViewHolder.setNeedSenderName(isMultiUser);
			// init receives the whole list and the position rather than the message, plus the
			// current selection mode.
			receiveTextViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultReceiveTextViewHolder) receiveTextViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				// Set again on every bind, replacing the listener from the holder's previous row,
				// so the captured position always names the row this holder now shows.
				@Override
				public void onSelect(Boolean isSlected) {
					// The tick is stored in the message itself, so it survives scrolling and
					// recycling and is what getSelectedMessage later collects.
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					// Redraws every row so each tick control is set again from its message's
					// forward flag.
					notifyDataSetChanged();
					// The selection is counted again over the whole list after each tick: with
					// five messages and only the one at position 2 ticked, the count is one and
					// the listener hears true; unticking it leaves zero and the listener hears
					// false.
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			// Sets the tick control from the stored flag on every bind, passing both the selection
			// mode and whether this message is ticked, so a recycled holder never keeps the tick
			// of the message it showed before.
			if (messageList.get(position).isForward() == true) {
				((DefaultReceiveTextViewHolder) receiveTextViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultReceiveTextViewHolder) receiveTextViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case SENDER_TEXT:
			// Sent text rows bind exactly like received ones, including the sender-name flag and
			// the tick handling.
			sendTextViewHolder.setViewEventHandler(handler);
			sendTextViewHolder.setNeedSenderName(isMultiUser);
			sendTextViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultSendTextViewHolder) sendTextViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultSendTextViewHolder) sendTextViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultSendTextViewHolder) sendTextViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case RECEIVE_VOICE:
			receiveVoiceViewHolder.setViewEventHandler(handler);
			receiveVoiceViewHolder.setNeedSenderName(isMultiUser);
			// Voice rows are handed the adapter's single player on every bind, so all voice rows
			// drive the same engine.
			receiveVoiceViewHolder.setPlayVoiceEngine(playVoiceEngine);
			receiveVoiceViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultReceiveVoiceViewHolder) receiveVoiceViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultReceiveVoiceViewHolder) receiveVoiceViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultReceiveVoiceViewHolder) receiveVoiceViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case SENDER_VOICE:
			sendVoiceViewHolder.setViewEventHandler(handler);
			// The same shared player as received voice rows, handed over on every bind.
			sendVoiceViewHolder.setPlayVoiceEngine(playVoiceEngine);
			sendVoiceViewHolder.setNeedSenderName(isMultiUser);
			sendVoiceViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultSendVoiceViewHolder) sendVoiceViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultSendVoiceViewHolder) sendVoiceViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultSendVoiceViewHolder) sendVoiceViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case RECEIVE_GRAPH:
			// RECEIVE_GRAPH binds through the received share-link holder that type 11 created.
			receiveShareLinkViewHolder.setViewEventHandler(handler);
			receiveShareLinkViewHolder.setNeedSenderName(isMultiUser);
			receiveShareLinkViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultReceiveShareLinkViewHolder) receiveShareLinkViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultReceiveShareLinkViewHolder) receiveShareLinkViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultReceiveShareLinkViewHolder) receiveShareLinkViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case SENDER_GRAPH:
			// SENDER_GRAPH binds through the sent share-link holder that type 12 created.
			sendShareLinkViewHolder.setViewEventHandler(handler);
			sendShareLinkViewHolder.setNeedSenderName(isMultiUser);
			sendShareLinkViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultSendShareLinkViewHolder) sendShareLinkViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultSendShareLinkViewHolder) sendShareLinkViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultSendShareLinkViewHolder) sendShareLinkViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case RECEIVE_FILE:
			// Received file rows are selectable and get the handler and sender-name flag like text
			// rows.
			receiveFileViewHolder.setViewEventHandler(handler);
			receiveFileViewHolder.setNeedSenderName(isMultiUser);
			receiveFileViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultReceiveFileViewHolder) receiveFileViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultReceiveFileViewHolder) receiveFileViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultReceiveFileViewHolder) receiveFileViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case SENDER_FILE:
			// Sent file rows bind the same way as received ones.
			sendFileViewHolder.setViewEventHandler(handler);
			sendFileViewHolder.setNeedSenderName(isMultiUser);
			sendFileViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultSendFileViewHolder) sendFileViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultSendFileViewHolder) sendFileViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultSendFileViewHolder) sendFileViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case RECEIVE_IMAGE:
			// Received image rows bind with the same handler, sender-name and tick steps as text
			// rows.
			receiveImageViewHolder.setViewEventHandler(handler);
			receiveImageViewHolder.setNeedSenderName(isMultiUser);
			receiveImageViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultReceiveImageViewHolder) receiveImageViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultReceiveImageViewHolder) receiveImageViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultReceiveImageViewHolder) receiveImageViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case SENDER_IMAGE:
			// Sent image rows bind the same way as received ones.
			sendImageViewHolder.setViewEventHandler(handler);
			sendImageViewHolder.setNeedSenderName(isMultiUser);
			sendImageViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultSendImageViewHolder) sendImageViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultSendImageViewHolder) sendImageViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultSendImageViewHolder) sendImageViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case RECEIVE_PLUGIN:
			// Plugin rows are selectable too; their tick listener and state go through the default
			// plugin holder classes.
			receivePluginViewHolder.setViewEventHandler(handler);
			receivePluginViewHolder.setNeedSenderName(isMultiUser);
			receivePluginViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultReceivePluginViewHolder) receivePluginViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultReceivePluginViewHolder) receivePluginViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultReceivePluginViewHolder) receivePluginViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case SENDER_PLUGIN:
			sendPluginViewHolder.setViewEventHandler(handler);
			sendPluginViewHolder.setNeedSenderName(isMultiUser);
			sendPluginViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultSendPluginViewHolder) sendPluginViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultSendPluginViewHolder) sendPluginViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultSendPluginViewHolder) sendPluginViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case ALONE_PLUGIN:
			// Alone-plugin rows also take part in selection, through their own default holder
			// class.
			alonePluginViewHolder.setViewEventHandler(handler);
			alonePluginViewHolder.setNeedSenderName(isMultiUser);
			alonePluginViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultAlonePluginViewHolder) alonePluginViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultAlonePluginViewHolder) alonePluginViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultAlonePluginViewHolder) alonePluginViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case RECEIVE_VIDEO:
			// Received video rows are selectable like the others, even though their creation gave
			// them no direct user id.
			receiveVideoViewHolder.setViewEventHandler(handler);
			receiveVideoViewHolder.setNeedSenderName(isMultiUser);
			receiveVideoViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultReceiveVideoViewHolder) receiveVideoViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultReceiveVideoViewHolder) receiveVideoViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultReceiveVideoViewHolder) receiveVideoViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case SENDER_VIDEO:
			// Sent video rows bind the same way as received ones.
			sendVideoViewHolder.setViewEventHandler(handler);
			sendVideoViewHolder.setNeedSenderName(isMultiUser);
			sendVideoViewHolder.init(mContext, position, messageList, isSelectedShow);
			((DefaultSendVideoViewHolder) sendVideoViewHolder).setOnSelectedListener(new BaseViewHolder.OnSelectedListener() {
				@Override
				public void onSelect(Boolean isSlected) {
					if (isSlected == true) {
						messageList.get(position).setForward(true);
					} else {
						messageList.get(position).setForward(false);
					}
					notifyDataSetChanged();
					if (getSelectedMessage() == null || getSelectedMessage().size() == 0) {
						mOnValueSelectListener.isValueSelected(false);
					} else {
						mOnValueSelectListener.isValueSelected(true);
					}
				}
			});
			if (messageList.get(position).isForward() == true) {
				((DefaultSendVideoViewHolder) sendVideoViewHolder).setImgbtnView(isSelectedShow, true);
			} else {
				((DefaultSendVideoViewHolder) sendVideoViewHolder).setImgbtnView(isSelectedShow, false);
			}
			break;
		case NOTIFICATION:
			// Notification rows get the handler and newMarkMessageID, passed before the position
			// in init, and take no part in selection.
			notificationMessageViewHolder.setViewEventHandler(handler);
			notificationMessageViewHolder.init(mContext, newMarkMessageID, position, messageList);
			break;
		case REVOKED:
			// Revoked rows get only init: no handler and no selection state.
			revokedMessageViewHolder.init(mContext, position, messageList);
			break;
		// Placeholder modes fall here, so their rows are returned as they were built.
		default:
			break;
		}

		// The new or recycled view; for types 0 to 21 this is never null.
		return convertView;
	}

	/**
	 * Chooses what plays after a voice clip ends: with looping off it only clears the
	 * background-play flag; with looping on it looks for the first received voice message after
	 * the playing one and plays it if it is new. For an empty list the loop body never runs and
	 * the flag is left as it was.
	 */
	public void onPlayingCompletion() {
		// Scans from the top; rows up to and including the playing position are passed over by the
		// position test below.
		for (int i = 0; i < this.messageList.size(); ++i) {
			ConversationMessage message = messageList.get(i);
			// Looping off is decided on the first row, so the flag is cleared and the scan ends at
			// i = 0.
			if (!playVoiceEngine.isNeedLoop()) {
				AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
				break;
			} else {
				// Only the first received voice message after the playing one is considered; rows
				// of other modes, and any row at or before that position, fall through to the
				// end-of-list check.
				if (i > playVoiceEngine.getPlayingVoicePosition() && message.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE) {
					// The next received voice has already been heard, so the chain stops here and
					// background play is switched off.
					if (!message.isNewVoiceMessage()) {
						AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
					} else {
						if (message.isNewVoiceMessage()) {
							// Example: a clip at position 2 ends in a list of six and the row at
							// position 4 is a new received voice; rows 0 to 3 are passed over, row
							// 4 starts playing and its id becomes the playing id.
							playVoiceEngine.playVoice(i);
							playVoiceEngine.setPlayingVoiceMessageId(message.getMessage_id());
						}

						// If the clip just started is the last row, say position 5 in a list of
						// six, the background flag is cleared at once while that clip plays.
						if (i + 1 == messageList.size()) {
							AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
						}
					}
					// Ends the scan at the first candidate, whether or not it was played.
					break;
				}
				// Reached only for rows that were not a candidate; at the last such row no later
				// received voice exists, so background play is turned off.
				if (i + 1 == messageList.size()) {
					AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
				}
			}
		}
	}

	/**
	 * Schedules a full list redraw 250 milliseconds later on the main thread, so it may be called
	 * from any thread; every call posts its own redraw, so ten quick updates lead to ten redraws.
	 */
	public void updateUploadProgress(ConversationMessage message, UploadFileWrapper uploadFileInfo) {
		// A new Handler on the context's main looper for each call, because notifyDataSetChanged
		// has to run on the main thread.
		new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		}, 250);
	}

	private int addLoadMessageSize = 0;

	/**
	 * Builds a new list on each call, in list order, of the messages whose forward flag is set; it
	 * is empty rather than null when nothing is ticked. Example: flags set at positions 1 and 4 of
	 * five messages give a two-item list holding those two messages.
	 */
	public List<ConversationMessage> getSelectedMessage() {
		List<ConversationMessage> selectedMessageList = new ArrayList<>();
		for (int i = 0; i < messageList.size(); i++) {
			if (messageList.get(i).isForward() == true) {
				selectedMessageList.add(messageList.get(i));
			}
		}
		return selectedMessageList;
	}

	/**
	 * Only stores the mode; rows show it once they are bound again, so follow it with
	 * notifyDataSetChanged. Turning it off does not clear forward flags already set, so
	 * getSelectedMessage still returns those messages.
	 */
	public void setSelectedShow(Boolean selectedShow) {
		this.isSelectedShow = selectedShow;
	}

	/**
	 * Receives true when at least one message is ticked and false when none is; the tick callbacks
	 * in getView pass only those two values.
	 */
	public interface OnValueSelectListener {
		void isValueSelected(Boolean value);
	}

	/**
	 * Must be set before selection mode lets a user tick a row, because every tick calls the
	 * listener directly.
	 */
	public void setOnValueSelectListener(OnValueSelectListener mOnValueSelectListener) {
		this.mOnValueSelectListener = mOnValueSelectListener;
	}
}
