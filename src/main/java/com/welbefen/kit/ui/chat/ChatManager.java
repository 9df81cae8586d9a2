/*
 * Acts as the shared hub of the chat UI: it stores the listeners and adapters a host app
 * registers, the chat plugins keyed by name, and the chat activity that is currently attached.
 * Conversation lists are read from the local DBStoreHelper store for the current user identity,
 * and conversations that share a cached catalog are folded into one row per catalog. Custom
 * conversations and outgoing share-link, plugin and call messages are first written locally. Each
 * write then sets the MXContext refresh mark and asks the internal ChatController to refresh the
 * list, or hands the message to ConversationMessageSender. Feature flags come from cached client
 * settings or network preferences, and they read as false whenever no current user or identity is
 * cached.
 */
package com.welbefen.kit.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatConversation;
import com.welbefen.kit.api.bean.CustomConversationCreater;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.GetPYUntl;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.assist.ConversationMessageHelper;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.plugin.android.dignostic.DiagnosticActivity;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.plugin.web.model.MXMessage;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatManager {

    /**
     * Public intent action string that names a conversation list refresh request.
     */
    public static final String ACTION_REFRESH_CHAT_LIST = "com.welbefen.action.conversationList.refresh";

    /**
     * Host hook asked for a header view and a message interceptor when a chat screen is
     * initialised.
     */
    private ChatStatesChangeListener statesChangeListener;

    /**
     * Chat activity attached through the package-level setChatActivity and reset by
     * clearChatActivity. It may be null, so every method that uses it checks for null first.
     */
    private MXChatActivity mChatActivity;

    /**
     * Chat plugins keyed by the value of their getKey(). Adding a second plugin with the same key
     * replaces the first, and the HashMap keeps no order.
     */
    private Map<String, MXChatPlugin> mChatPlugins = new HashMap<String, MXChatPlugin>();
    private CustomConversationClickListener onCustomConversationClickListener;
    private View headerView;

    /**
     * Snapshot of the raw DB list that queryConversationList loaded last. getOrgConversationList
     * returns it only when no user identity is available.
     */
    private List<Conversation> orgConversationList = new ArrayList();
    /**
     * Category id mapped to the conversations seen in that category. queryConversationList appends
     * to it and getCatalogConversations reads it.
     */
    private Map<String, List<Conversation>> conversationCatalogMap = new HashMap<String, List<Conversation>>();

    
	/**
	 * Defaults to false, so the header's right button is shown unless a caller sets this flag.
	 */
	private boolean isHideHeaderRightButton = false;
	
	private ShareListener shareListener;

    private HomeScreenBackListener backListener;

    private ExitVideoConferenceListener exitVideoConferenceListener;

    /**
     * The default factory is a constructor reference, so each getAdapter() call on it builds a new
     * PlainLocationMessageAdapter.
     */
    private LocationMapAdapterLisener locationMapAdapterLisener = PlainLocationMessageAdapter::new;

    private OnMapAdapterRefreshListener onMapAdapterRefreshListener;

    private OnlineStatusChangeListener onlineStatusChangeListener;

    private OnMapListItemClickListener mapListItemClickListener;

    private OnChatListRefreshListener onChatListRefreshListener;

    private OnSecretClickListener onSecretClickListener;

    /**
     * Explicitly registered chat activity. startNewChat prefers it over mChatActivity when it
     * launches the contact picker.
     */
    private MXChatActivity hardcodeChatActivity;

    /**
     * Package-private hook. switchNetwork does nothing until this is set.
     */
    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

    /**
     * Adapter instance stored directly. It is separate from the factory held in
     * locationMapAdapterLisener.
     */
    private LocationMessageAdapter locationMessageAdapter;

    private OnChatFinishListener onChatFinishListener;

    private OnArticleMessageClickLstener onArticleMessageClickLstener;
    // 聊天会话
    private Conversation mConversation;

    private ChatMessageValidateListener chatMessageValidateListener;
    /**
     * Every listener in this list must accept a notification for isNotifyMessageValidToDisplay to
     * return true.
     */
    private List<OnNotifyMessageArriveListener> OnNotifyMessageArriveListenerList = new ArrayList<OnNotifyMessageArriveListener>();

	private OnHeaderDisplayListener   onHeaderDisplayListener;
    private OnSearchClickListener     searchClickListener;

    // 底部Fragement是否包含圈子标记
    private boolean bottomContainsCircleTag = false;
    /**
     * Plain flag with a setter and no side effects. It defaults to false.
     */
    public boolean isContainsCircleTag(){
        return bottomContainsCircleTag;
    }
    public void setContainsCircleTag(boolean isContains){
        bottomContainsCircleTag = isContains;
    }
    /**
     * Each read is logged, so a missing registration shows up in the logs as null.
     */
    public MXChatActivity getHardcodeChatActivity() {
        MXLog.i("ChatActivity", "[getHardcodeChatActivity]hardcodeChatActivity:" + hardcodeChatActivity);
        return hardcodeChatActivity;
    }

    public void setHardcodeChatActivity(MXChatActivity hardcodeChatActivity) {
        MXLog.i("ChatActivity", "[setHardcodeChatActivity]setHardcodeChatActivity:" + hardcodeChatActivity);
        this.hardcodeChatActivity = hardcodeChatActivity;
    }

    public OnSecretClickListener getOnSecretClickListener() {
        return onSecretClickListener;
    }

    public void setOnSecretClickListener(OnSecretClickListener onSecretClickListener) {
        this.onSecretClickListener = onSecretClickListener;
    }

    public OnMapListItemClickListener getMapListItemClickListener() {
        return mapListItemClickListener;
    }

    public void setMapListItemClickListener(OnMapListItemClickListener mapListItemClickListener) {
        this.mapListItemClickListener = mapListItemClickListener;
    }

    public OnChatListRefreshListener getOnChatListRefreshListener() {
        return onChatListRefreshListener;
    }

    public void setOnChatListRefreshListener(OnChatListRefreshListener onChatListRefreshListener) {
        this.onChatListRefreshListener = onChatListRefreshListener;
    }

    void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    public OnlineStatusChangeListener getOnlineStatusChangeListener() {
        return onlineStatusChangeListener;
    }

    public void setOnlineStatusChangeListener(OnlineStatusChangeListener onlineStatusChangeListener) {
        this.onlineStatusChangeListener = onlineStatusChangeListener;
    }

    public LocationMapAdapterLisener getLocationMapAdapterLisener() {
        return locationMapAdapterLisener;
    }

    public void setLocationMapAdapterLisener(LocationMapAdapterLisener locationMapAdapterLisener) {
        this.locationMapAdapterLisener = locationMapAdapterLisener;
    }

    public OnMapAdapterRefreshListener getOnMapAdapterRefreshListener() {
        return onMapAdapterRefreshListener;
    }

    public void setOnMapAdapterRefreshListener(OnMapAdapterRefreshListener onMapAdapterRefreshListener) {
        this.onMapAdapterRefreshListener = onMapAdapterRefreshListener;
    }

    public void setLocationMessageAdapter(LocationMessageAdapter locationMessageAdapter) {
        this.locationMessageAdapter = locationMessageAdapter;
    }

    public LocationMessageAdapter getLocationMessageAdapter() {
        return locationMessageAdapter;
    }

    public ExitVideoConferenceListener getExitVideoConferenceListener() {
        return exitVideoConferenceListener;
    }

    public void setExitVideoConferenceListener(ExitVideoConferenceListener exitVideoConferenceListener) {
        this.exitVideoConferenceListener = exitVideoConferenceListener;
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    public void setBackListener(HomeScreenBackListener backListener) {
        this.backListener = backListener;
    }

    public void setShareListener(ShareListener shareListener) {
		this.shareListener = shareListener;
	}
    
	public ShareListener getShareListener() {
		return shareListener;
	}

    public void setOnChatFinishListener(OnChatFinishListener onChatFinishListener) {
        this.onChatFinishListener = onChatFinishListener;
    }

    public OnChatFinishListener getOnChatFinishListener() {
        return onChatFinishListener;
    }

    public ChatStatesChangeListener getChatStatesChangeListener() {
        return statesChangeListener;
    }

    public void setChatStatesChangeListener(ChatStatesChangeListener statesChangeListener) {
        this.statesChangeListener = statesChangeListener;
    }

    public CustomConversationClickListener getCustomConversationClickListener() {
        return onCustomConversationClickListener;
    }

    public void setCustomConversationClickListener(CustomConversationClickListener onCustomConversationClickListener) {
        this.onCustomConversationClickListener = onCustomConversationClickListener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public Activity getChatActivity() {
        return mChatActivity;
    }

    void setChatActivity(MXChatActivity chatActivity) {
        this.mChatActivity = chatActivity;
    }

    void clearChatActivity() {
        this.mChatActivity = null;
    }

    public void startNewChat(Activity from) {
        // Reads the registration kept by the engine's chat manager rather than the field of this
        // instance. The launching activity is picked in the order hardcoded activity, then
        // attached chat activity, then the caller's activity.
        MXChatActivity hardcodeChatActivity = MXUIEngine.getInstance().getChatManager().getHardcodeChatActivity();
        if (hardcodeChatActivity != null) {
            from =  hardcodeChatActivity;
        } else if(mChatActivity != null){
            from = mChatActivity;
        }

        // Multi-choice picker in which departments can be chosen, including their child
        // departments, and IM permission is checked.
        ContactsParams params = new ContactsParams.Builder().setMode(ContactsParams.CONTACT_MULTI_COHICE_MODE).setDeptSelectAble(true).setJudgeImPermission(true).setSelectDeptContainChild(true).build(from);
        // The result arrives in the launching activity's onActivityResult with the new
        // conversation request code.
        ContactIntentAdapter.getInstance().startContactActivityForResult(from,params, MXChatActivity.REQUEST_CODE_NEW_CONVERSATION);
    }

    /**
     * Only the attached chat activity can replace the caller's activity here. The hardcoded
     * activity that startNewChat prefers is not consulted.
     */
    public void startNewSecretChat(Activity from) {

        if(mChatActivity != null){
            from = mChatActivity;
        }

        // Secret chats exclude the current user from selection. The result comes back with the new
        // secret conversation request code.
        ContactsParams params = new ContactsParams.Builder().setMode(ContactsParams.CONTACT_SINGLE_CHOICE_MODE).setDeptSelectAble(true).setJudgeImPermission(true).setAllowSelectSelf(false).build(from);
        ContactIntentAdapter.getInstance().startContactActivityForResult(from, params, MXChatActivity.REQUEST_CODE_NEW_SECRET_CONVERSATION);
    }

    /**
     * Forwards the network id unchanged, or does nothing when no switch listener is registered.
     */
    public void switchNetwork(int networkId) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(networkId);
        }

    }

    public void scrollChatToTop() {
        if (mChatActivity != null) {
            mChatActivity.scrollToTop();
        }
    }

    /**
     * Removes every registered plugin, so getChatPlugin returns null for any key until plugins are
     * added again.
     */
    public void clearChatPlugins() {
        mChatPlugins.clear();
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller affect later lookups.
     */
    public Map<String, MXChatPlugin> getChatPlugins() {
        return mChatPlugins;
    }

    public MXChatPlugin getChatPlugin(String key) {
        return mChatPlugins.get(key);
    }

    /**
     * The plugin must not be null, because its key is read before it is stored.
     */
    public void addChatPlugin(MXChatPlugin plugin) {
        mChatPlugins.put(plugin.getKey(), plugin);
    }

    /**
     * 获取应用菜单列表
     */
    public List<ConversationMenuInfo> getConversationMenuInfoList(Context context) {
        // Returns null rather than an empty list when there is no current user or identity.
        // Callers must handle both outcomes.
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }

        int user_id = account.getCurrentIdentity().getId();
        // Loads the app list for the current identity id through AppCenterService. The list is
        // then sorted in place by app name using GetPYUntl.compareDistinguishNumbers.
        AppCenterService service = new AppCenterService();
        List<AppInfo> appInfos = service.loadAppList(context, user_id);
        Collections.sort(appInfos, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                return GetPYUntl.compareDistinguishNumbers(lhs.getName(), rhs.getName());
            }
        });

        List<ConversationMenuInfo> menuInfos = new ArrayList<ConversationMenuInfo>();
        // Only apps whose show_in_flipper value is non-zero become menu entries. With three apps
        // flagged 0, 1 and 2, the last two are kept, still in name order.
        for (AppInfo info : appInfos) {
            if (info.getShow_in_flipper() != 0) {
                ConversationMenuInfo menu = new ConversationMenuInfo();
                menu.setAppInfo(info);
                menuInfos.add(menu);
            }
        }

        // Checks the identity a second time after the load. If it is now null, the menu list just
        // built is dropped and null is returned.
        if (account.getCurrentIdentity() == null) {
            return null;
        }
        return menuInfos;
    }

    /**
     * 创建自定义消息至DB
     */
    public void createOrUpdateCustomConversation(Context context, CustomConversationCreater creater) {
        // creater must not be null, because its user id is read here before the later null check.
        // A non-positive id falls back to the current identity's id.
        int current_user_id = creater.getCurrentUserID();
        if (current_user_id <= 0) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user != null && user.getCurrentIdentity() != null) {
                current_user_id = user.getCurrentIdentity().getId();
            }
        }
        // When neither the caller nor the cache supplies a positive user id, the method returns
        // without writing anything and without a toast.
        if (current_user_id <= 0) {
            return;
        }
        // A null or empty unique key writes nothing and only shows the creation-error toast.
        if (creater != null && !(creater.getUniqueKey() == null || "".equals(creater.getUniqueKey()))) {
            Conversation conversation = new Conversation();
            // The id is the String hash of the current time in milliseconds. It is a local int,
            // not a server id, and it can be negative.
            conversation.setConversation_id(String.valueOf(System.currentTimeMillis()).hashCode());
            conversation.setConversation_name(creater.getName());
            conversation.setCreator_id(current_user_id);
            conversation.setCurrent_user_id(current_user_id);
            conversation.setInterlocutor_user_ids(String.valueOf(-999));
            conversation.setLast_msg_system("false");
            conversation.setLast_msg_att_catalog("text_message");
            conversation.setLast_msg_text(creater.getLastMessage());
            conversation.setLast_msg_sender_id(current_user_id);
            // The last message type is set to "mail". queryConversationList logs any conversation
            // of this type.
            conversation.setLast_msg_type("mail");
            conversation.setDisplay_order(creater.getDisplayOrder());
            conversation.setTop_at("");
            conversation.setMulti_user("false");
            conversation.setAvatar_url(creater.getAvatar());
            conversation.setUpdate_at(String.valueOf(creater.getLastMessageTime()));
            conversation.setNotify(String.valueOf(creater.isNotify()));
            conversation.setUnread_messages_count(creater.getUnreadCount());
            // The type and custom key tie this row to the caller's unique key. The existence
            // check, the notify update, the unread update and the deletes all look up rows by that
            // key plus the user id.
            conversation.setType("custom_conversation");
            conversation.setCustom_key(creater.getUniqueKey());

            // Upsert: when a row with the same key and user id already exists it is updated,
            // otherwise a new local conversation row is inserted.
            if (DBStoreHelper.getInstance(context).checkConversationExistByCustomKey(creater.getUniqueKey(), current_user_id)) {
                DBStoreHelper.getInstance(context).updateCustomConversation(conversation);
            } else {
                DBStoreHelper.getInstance(context).insertLocalConversation(conversation);
            }
            // 刷新会话列表
            MXContext.getInstance().saveConversationRefreshMark();
            // The refresh mark is set before the list refresh is requested, and then the unseen
            // count is dispatched.
            com.welbefen.kit.ui.chat.internal.ChatController.getInstance().refreshChatList(context);
            WBSysUtils.sendDispatchUnseen(context, false);
        } else {
            WBSysUtils.toast(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
        }

    }

    /**
     * 更新自定义消息的免打扰
     */
    public void updateCustomConversationNotify(Context context, int current_user_id, String uniqueKey, boolean isNotify) {

        // Same user id resolution as the other custom conversation methods: a non-positive id
        // falls back to the cached identity, and if no positive id is found the method returns
        // silently.
        if (current_user_id <= 0) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user != null && user.getCurrentIdentity() != null) {
                current_user_id = user.getCurrentIdentity().getId();
            }
        }
        if (current_user_id <= 0) {
            return;
        }
        if (!(uniqueKey == null || "".equals(uniqueKey))) {
            // Only the DB row and the list refresh change here. Unlike the unread and delete
            // paths, no unseen dispatch follows.
            DBStoreHelper.getInstance(context).updateCustomConversationNotify(uniqueKey, isNotify, current_user_id);
            // 刷新会话列表
            MXContext.getInstance().saveConversationRefreshMark();
            com.welbefen.kit.ui.chat.internal.ChatController.getInstance().refreshChatList(context);
        } else {
            WBSysUtils.toast(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
        }

    }

    /**
     * 更新自定义消息的未读数
     */
    public void updateCustomConversationUnreadCount(Context context, int current_user_id, String uniqueKey, int unread_messages_count) {

        // Resolves the user id the same way. A missing user makes the call a silent no-op.
        if (current_user_id <= 0) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user != null && user.getCurrentIdentity() != null) {
                current_user_id = user.getCurrentIdentity().getId();
            }
        }
        if (current_user_id <= 0) {
            return;
        }
        if (!(uniqueKey == null || "".equals(uniqueKey))) {
            // Stores the given count as is, so the caller decides the value, including zero to
            // clear the badge. The list and the unseen dispatch are refreshed afterwards.
            DBStoreHelper.getInstance(context).updateCustomConversationUnreadCount(uniqueKey, unread_messages_count, current_user_id);
            // 刷新会话列表
            MXContext.getInstance().saveConversationRefreshMark();
            com.welbefen.kit.ui.chat.internal.ChatController.getInstance().refreshChatList(context);
            WBSysUtils.sendDispatchUnseen(context, false);
        } else {
            WBSysUtils.toast(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
        }

    }

    /**
     * 删除自定义消息
     */
    public void removeCustomConversation(Context context, int current_user_id, String uniqueKey) {

        // Resolves the user id the same way. A missing user makes the call a silent no-op.
        if (current_user_id <= 0) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user != null && user.getCurrentIdentity() != null) {
                current_user_id = user.getCurrentIdentity().getId();
            }
        }
        if (current_user_id <= 0) {
            return;
        }
        // Deletes by key and user id, then refreshes the list and dispatches the unseen count. An
        // empty key only shows the error toast.
        if (!(uniqueKey == null || "".equals(uniqueKey))) {
            DBStoreHelper.getInstance(context).deleteCustomConversation(uniqueKey, current_user_id);
            // 刷新会话列表
            MXContext.getInstance().saveConversationRefreshMark();
            com.welbefen.kit.ui.chat.internal.ChatController.getInstance().refreshChatList(context);
            WBSysUtils.sendDispatchUnseen(context, false);
        } else {
            WBSysUtils.toast(context, R.string.mx_conversation_custom_creater_error, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Batch delete with a single refresh at the end. The array must not be null.
     */
    public void removeCustomConversation(Context context, int current_user_id, String[] uniqueKeys) {

        if (current_user_id <= 0) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user != null && user.getCurrentIdentity() != null) {
                current_user_id = user.getCurrentIdentity().getId();
            }
        }
        if (current_user_id <= 0) {
            return;
        }

        // The first null or empty key stops the loop and returns before any refresh. For keys
        // {"a", "", "b"}, only "a" is deleted, and the list is not refreshed.
        for (String uniqueKey : uniqueKeys) {
            if (uniqueKey == null || "".equals(uniqueKey)) {
                return;
            }
            DBStoreHelper.getInstance(context).deleteCustomConversation(uniqueKey, current_user_id);
        }

        // 刷新会话列表
        MXContext.getInstance().saveConversationRefreshMark();
        com.welbefen.kit.ui.chat.internal.ChatController.getInstance().refreshChatList(context);
        WBSysUtils.sendDispatchUnseen(context, false);
    }

    /**
     * Every failure is reported through callback.onFail, so callback must not be null. Success is
     * reported only once the server reply arrives.
     */
    public void shareToChatAuto(final Context context, int chat_id, final ShareLink link, final MXJsonCallBack callback) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        // Both the missing-user and the missing-identity checks fail with the same message.
        if (user == null) {
            MXError error = new MXError();
            error.setMessage("当前用户为空");
            callback.onFail(error);
            return;
        }
        UserIdentity identity = user.getCurrentIdentity();
        if (identity == null) {
            MXError error = new MXError();
            error.setMessage("当前用户为空");
            callback.onFail(error);
            return;
        }
        int current_user_id = identity.getId();
        // The conversation must already exist locally for this chat id and identity. This method
        // never creates one.
        final DBStoreHelper dbHelper = DBStoreHelper.getInstance(context);
        Conversation conversation = dbHelper.queryConversationByID(chat_id, current_user_id);
        if (conversation == null) {
            MXError error = new MXError();
            error.setMessage("该会话不存在");
            callback.onFail(error);
            return;
        }
        final ConversationMessage message = new ConversationMessage();
        message.setShareLink(link);
        // Converts the share link into the message's graph JSON before the message is stored and
        // sent.
        message.convertShareGraphJson();
        message.setMessage_type("share_link");
        message.setConversation_id(conversation.getConversation_id());
        message.setCurrent_user_id(conversation.getCurrent_user_id());
        message.setSender_id(conversation.getCurrent_user_id());
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
        // message_id comes from the message object's hashCode. The local DB row id returned by the
        // insert is stored separately in id.
        message.setMessage_id(message.hashCode());
        // The message is stored locally in the sending state before any network call, and the
        // conversation's last message points at it.
        message.setId(dbHelper.insertLocalMessage(message));
        // 刷新会话更新后的last_message_id
        dbHelper.updateConversationLastMessage(message, conversation.getConversation_id(), current_user_id);
        // A conversation whose state is 2 is moved to state 3, and the new state is written to the
        // DB.
        if (conversation.getState() == 2) {
            conversation.setState(3);
            dbHelper.updateConversationState(conversation);
        }
        // The message is pushed into the open chat's cache only when the current conversation id
        // is not -999 and equals this conversation's id.
        int currentConversationID = MXContext.getInstance().getCurrentConversationID();
        if (currentConversationID != -999) {
            // For conversations ordered "DESC" the message goes to the top of the cache, otherwise
            // it is appended at the end, so it appears in the same place a loaded message would.
            if (conversation.getConversation_id() == currentConversationID) {
                // 当前聊天table会话
                if ("DESC".equalsIgnoreCase(conversation.getMessage_order())) {
                    ConversationMessageCache.getInstance().addConversationMessageToTop(message);
                } else {
                    ConversationMessageCache.getInstance().addConversationMessage(message);
                }
            }
        }
        // Only a failure or a reply success reaches the caller. Reply success also sets the
        // refresh mark before onSuccess runs.
        ConversationMessageSender.getInstance().sendGraphMessage(context, conversation, message, new ConversationMessageSender.ConversationMessageFileUploadCallBack() {

            @Override
            public void onNewConversationSuccess(Conversation conversation) {

            }

            @Override
            public void onMessageSendFail(MXError error) {
                callback.onFail(error);
            }

            @Override
            public void onMessageReplySuccess(Conversation conversation, ConversationMessage msg) {
                MXContext.getInstance().saveConversationRefreshMark();
                callback.onSuccess();
            }

            @Override
            public void onFileProgressUpdate(ConversationMessage msg, UploadFileWrapper fileInfoWrapper) {

            }
        });
    }

    /**
     * With a current identity this always reads a fresh list from the DB. Without one it returns
     * the snapshot from the last queryConversationList call, which may be empty.
     */
    public List<Conversation> getOrgConversationList(Context context) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            return DBStoreHelper.getInstance(context).queryConversationList(account.getCurrentIdentity().getId());
        } else {
            return orgConversationList;
        }
    }

    /**
     * queryConversationList returns null when there is no current identity, so this method needs a
     * logged-in identity. Each row is converted through convertChatFromConversation.
     */
    public List<ChatConversation> getChatList(Context context) {
        Log.i("ChatManager", "[getChatList]");
        List<Conversation> list = this.queryConversationList(context);
        List<ChatConversation> chatlist = new ArrayList<ChatConversation>();
        for (Conversation conversation : list) {
            chatlist.add(convertChatFromConversation(context, conversation));
        }
        return chatlist;
    }

    /**
     * Returns null when the conversation is not stored locally for this user. Otherwise
     * ChatService builds the MXConversation.
     */
    public MXConversation getMXConversation(Context context,int userId,int conversationId){
        Conversation conversation =  DBStoreHelper.getInstance(context).queryConversationByID(conversationId, userId);
        if(conversation == null){
            return null;
        }
        return ChatService.getInstance().convertMXConversation(context, conversation);
    }

    /**
     * Looks the conversation up by id and user and converts it to the older ChatConversation form.
     * It returns null when the row is missing.
     */
    @Deprecated
    public ChatConversation getChatConversation(Context context, int userId, int conversationId) {
        Conversation conversation = DBStoreHelper.getInstance(context).queryConversationByID(conversationId, userId);
        if (conversation == null) {
            return null;
        } else {
            return convertChatFromConversation(context, conversation);
        }

    }

    /**
     * Copies the list-row fields one to one into a ChatConversation. A null input gives null.
     */
    private ChatConversation convertChatFromConversation(Context context, Conversation conv) {
        if (conv == null) {
            return null;
        }
        ChatConversation chat = new ChatConversation();
        chat.setId(conv.getId());
        chat.setChatID(conv.getConversation_id());
        chat.setMultiUser(conv.isMultiUser());
        chat.setDraft(conv.isDraft());
        chat.setDisplay_order(conv.getDisplay_order());
        chat.setTop(conv.isTop());
        chat.setAvatar_url(conv.getAvatar_url());
        chat.setDraftText(conv.getDraftText());
        chat.setLast_msg_text(conv.getLast_msg_text());
        chat.setLast_msg_att_catalog(conv.getLast_msg_att_catalog());
        chat.setLast_msg_article_title(conv.getLast_msg_article_title());
        chat.setUnread_messages_count(conv.getUnread_messages_count());
        chat.setNotify(conv.isNotify());
        // update_at must hold a numeric millisecond string, because Long.parseLong runs on it
        // before formatting. Custom conversations store String.valueOf(lastMessageTime) here.
        chat.setUpdate_at(SystemDateUtils.formateTime(context, Long.parseLong(conv.getUpdate_at())));
        chat.setInterlocutor_user_ids(conv.getInterlocutor_user_ids());
        chat.setUser_ids(conv.getUser_ids());
        // The OCU id is set only for OCU conversations, and only when every lookup in
        // getPublicOCUID succeeds. Otherwise it stays unset.
        if (conv.isOCUConversation()) {
            String pub_ocu_id = getPublicOCUID(context, conv);
            if (pub_ocu_id != null) {
                chat.setOcuID(pub_ocu_id);
            }
        }
        // A null or empty conversation name falls back to the interlocutor's user name.
        if (conv.getConversation_name() == null || "".equals(conv.getConversation_name())) {
            chat.setName(conv.getInterlocutor_user_name());
        } else {
            chat.setName(conv.getConversation_name());
        }
        return chat;
    }

    /**
     * Resolves the public OCU id in two steps: first the DB owner row for the conversation's OCU
     * id, then the cached OCU entry for that owner. Any missing step gives null.
     */
    private String getPublicOCUID(Context context, Conversation conv) {
        ConversationOCUOwner owner = DBStoreHelper.getInstance(context).queryConversationOCUOwner(conv.getOcu_id(), conv.getCurrent_user_id());
        if (owner == null) {
            return null;
        }
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        // The cache key uses the current identity id as a string. This call assumes the identity
        // is not null.
        ConversationOcuInfo ocu = MXCacheManager.getInstance().cachedOcu(String.valueOf(user.getCurrentIdentity().getId()), owner.getOcuID());
        if (ocu == null) {
            return null;
        }
        return ocu.getOcu_id();
    }

    /**
     * Builds the display list. Uncategorised rows, and rows whose category has no cached catalog,
     * are added in DB order, and then one representative row per cached catalog is appended.
     */
    public List<Conversation> queryConversationList(Context context) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }
        // The snapshot field is refilled from the DB on each call before grouping starts.
        List<Conversation> orgList = DBStoreHelper.getInstance(context).queryConversationList(account.getCurrentIdentity().getId());
        orgConversationList.clear();
        orgConversationList.addAll(orgList);

        List<Conversation> list = new ArrayList<Conversation>();
        // Example: A (category "5", update 100), B (category "5", update 200), C (no category)
        // gives the list [C, B]. B stands for catalog 5 because 200 > 100, and both A and B are
        // added to conversationCatalogMap under "5".
        if (orgList != null && !orgList.isEmpty()) {
            Map<String, Conversation> map = new HashMap<String, Conversation>();
            for (Conversation conversation : orgList) {
                if (conversation.getLast_msg_type() != null && "mail".equals(conversation.getLast_msg_type())) {
                    MXLog.log("mxmail", "[ChatManager] conversation message type is {} and name is {}", conversation.getLast_msg_type(), conversation.getConversation_name());
                }
                // The category id must be non-null and non-empty to be grouped.
                if (!(conversation.getCategory_id() == null || "".equals(conversation.getCategory_id()))) {
                    ConversationCatalog catalog = MXCacheManager.getInstance().cachedCatalog(conversation.getCategory_id());
                    // A category id without a cached catalog is shown as a normal row and is not
                    // added to the catalog map.
                    if (catalog == null) {
                        list.add(conversation);
                        continue;
                    }
                    // The newest row, by update_at read as a long, represents the catalog. Ties
                    // keep the row seen first.
                    Conversation _conversation = map.get(conversation.getCategory_id());
                    // The row is changed in place. The same instance in the snapshot and the
                    // catalog map therefore carries the catalog's type, name, notify flag and
                    // avatar, and this also applies to a row that a newer one replaces later.
                    if (_conversation == null || Long.valueOf(conversation.getUpdate_at()).longValue() > Long.valueOf(_conversation.getUpdate_at()).longValue()) {
                        conversation.setType("catalog_conversation");
                        conversation.setConversation_name(catalog.getName());
                        conversation.setNotify(String.valueOf(catalog.isNotify()));
                        conversation.setAvatar_url(catalog.getAvatar_url());
                        // The unread count is the DB total for the whole catalog and this
                        // identity, not the count of this one conversation.
                        conversation.setUnread_messages_count(DBStoreHelper.getInstance(context).getConversationTotalUnreadMessageCountByCatalog(account.getCurrentIdentity().getId(), catalog.getId()));
                        map.put(conversation.getCategory_id(), conversation);
                    }
                    // Every categorised row with a cached catalog is recorded under its category
                    // id, whether or not it became the representative.
                    List<Conversation> conversationList = conversationCatalogMap.get(conversation.getCategory_id());
                    if (conversationList == null) {
                        conversationList = new ArrayList();
                        conversationCatalogMap.put(conversation.getCategory_id(), conversationList);
                    }
                    conversationList.add(conversation);
                } else {
                    list.add(conversation);
                }
            }
            // Catalog rows come from a HashMap, so their order among themselves is not fixed. They
            // always follow the uncategorised rows.
            if (!map.isEmpty()) {
                for (Map.Entry<String, Conversation> entry : map.entrySet()) {
                    list.add(entry.getValue());
                }
            }
        }
        return list;
    }

    /**
     * Returns null for a category that no earlier queryConversationList call has recorded.
     */
    public List<Conversation> getCatalogConversations(String categoryId) {
        return conversationCatalogMap.get(categoryId);
    }

    /**
     * True only when the conversation has a last message and that message's type is "app_message".
     * No last message gives false.
     */
    public boolean isAppMessage(Context context, Conversation c) {
        ConversationMessage cm = new ConversationService().getLastMessageByConversationId(context, c.getConversation_id());
        if (cm == null) {
            return false;
        }
        if ("app_message".equals(cm.getMessage_type())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isHideHeaderRightButton() {
        return isHideHeaderRightButton;
    }

    public void setHideHeaderRightButton(boolean hideHeaderRightButton) {
        this.isHideHeaderRightButton = hideHeaderRightButton;
    }

    /**
     * Resolves a conversation into the shared mConversation field and then calls
     * sendChatVideoMessage, which reads that field. A later call replaces the value, and the async
     * callbacks write it when they complete.
     */
    public void updateCallMessage(final Context context, final int senderId, int conversationId, String interLocutorUserIds, final String msgText) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return;
        }
        UserIdentity identity = account.getCurrentIdentity();
        // The current identity must exist here, because it is dereferenced without a check.
        int networkId = account.getCurrentIdentity().getNetwork_id();
        final int currentUserID = identity.getId();

        // An id of 0 asks the server for a new conversation with the given interlocutor ids. The
        // created conversation is saved locally before the message is sent.
        if (conversationId == 0) {
            // If the DB reports a conversation with id 0 already exists, this branch sends
            // nothing.
            if (!DBStoreHelper.getInstance(context).checkConversationExist(conversationId, currentUserID)) {
                ConversationService mConversationService = new ConversationService();
                mConversationService.createNewConversationWithOutMessage(interLocutorUserIds, new WBViewCallBack(context) {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        if (result == null) {
                            return;
                        }
                        Conversation conversation = (Conversation) result;
                        DBStoreHelper.getInstance(context).updateConversation(conversation, true);
                        mConversation = conversation;
                        sendChatVideoMessage(context, senderId, currentUserID, msgText);
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                });
            }
        } else {
            // getConversationByID returns null for non-positive ids, so a negative id always goes
            // to the server lookup below.
            mConversation = getConversationByID(context, conversationId, currentUserID);

            // If the conversation is not stored locally, its info is fetched from the server for
            // the current network. The fetched conversation is used in memory only and is not
            // written to the DB here.
            if (mConversation == null) {
                new ConversationService().getConversationInfo(conversationId, networkId, new WBViewCallBack(context) {
                    @Override
                    public void success(Object result) {
                        // A null result shows the fetch-failed toast, and no message is sent.
                        if (result == null) {
                            WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_conversation_get_fail), Toast.LENGTH_SHORT);
                            return;
                        }
                        Conversation conversation = (Conversation) result;
                        mConversation = conversation;
                        sendChatVideoMessage(context, senderId, currentUserID, msgText);
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                });
            } else {
                sendChatVideoMessage(context, senderId, currentUserID, msgText);
            }
        }
    }

    /**
     * Sends msgText as a plugin message in mConversation, so a caller must set mConversation
     * before calling it. Steps: build the message, validate it, store it, update the last message
     * and state, set the refresh mark, add it to the cache, then send it.
     */
    private void sendChatVideoMessage(final Context context, int senderId, int currentUserID, String msgText) {
        ConversationMessage cm = createNewPluginMessage(context, mConversation, senderId, msgText);
        MXLog.log("mxvideo", "send msg text is {} " + msgText);
        // A message that ConversationMessageHelper judges invalid is dropped before anything is
        // stored.
        if (ConversationMessageHelper.getInstance().isInvalidateMessage(context, cm, msgText)) {
            MXLog.log("mxvideo", "insert video message local false");
            return;
        }
        DBStoreHelper dbHelper = DBStoreHelper.getInstance(context);
        // The local insert and the last message update run before the network send, so the message
        // appears right away.
        cm.setId(dbHelper.insertLocalMessage(cm));

        dbHelper.updateConversationLastMessage(cm, mConversation.getConversation_id(), currentUserID);
        // A conversation whose state is 2 is moved to state 3 and written back, as in
        // shareToChatAuto.
        if (mConversation.getState() == 2) {
            mConversation.setState(3);
            dbHelper.updateConversationState(mConversation);
        }
        // 标示会话已更新
        MXContext.getInstance().saveConversationRefreshMark();

        // 通知会话页刷新新消息
        ConversationMessageCache.getInstance().addConversationMessage(cm);

        // 发送到服务器的消息
        ConversationMessageSender.getInstance().sendTextMessage(context, mConversation, cm, new ConversationMessageSender.ConversationMessageFileUploadCallBack() {
            // When the server creates the conversation, the draft id is cleared and the current
            // conversation id is set to the new one. Screens are then notified with a broadcast
            // that requires the app's signature permission.
            @Override
            public void onNewConversationSuccess(Conversation conversation) {
                MXContext.getInstance().resetCurrentDraftConversationID();
                MXContext.getInstance().setCurrentConversationID(conversation.getConversation_id());

                // 通知会话页刷新新会话
                Intent i = new Intent("com.welbefen.action.message.refresh");
                context.sendBroadcast(i, MXKit.getInstance().getAppSignaturePermission());

                com.welbefen.kit.ui.chat.internal.ChatController.getInstance().refreshChatList(context);
                MXContext.getInstance().saveConversationRefreshMark();
            }

            // Only the in-memory message object changes on failure.
            @Override
            public void onMessageSendFail(MXError error) {
                // MESSAGE_STATE_FAIL marks the local message as failed. It is not written back to the DB
                // here.
                cm.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
            }

            // A reply triggers the same broadcast, list refresh and refresh mark as a new
            // conversation.
            @Override
            public void onMessageReplySuccess(Conversation conversation, ConversationMessage msg) {
                // 通知会话页刷新新消息
                Intent i = new Intent("com.welbefen.action.message.refresh");
                context.sendBroadcast(i, MXKit.getInstance().getAppSignaturePermission());
                com.welbefen.kit.ui.chat.internal.ChatController.getInstance().refreshChatList(context);
                MXContext.getInstance().saveConversationRefreshMark();
            }

            @Override
            public void onFileProgressUpdate(ConversationMessage msg, UploadFileWrapper fileInfoWrapper) {

            }
        });
    }

    /**
     * Sets the refresh mark first, then adds the message to the cache that the open chat reads.
     */
    public void addConversationMessage(ConversationMessage message) {
        MXContext.getInstance().saveConversationRefreshMark();
        ConversationMessageCache.getInstance().addConversationMessage(message);
    }

    /**
     * Needs a current user from MXAPI. Otherwise getId is called on its result with no check.
     */
    public ConversationMessage createNewPluginMessage(Context context, Conversation conversation, int sender_id, String text) {
        int current_user_id = MXAPI.getInstance(context).currentUser().getId();


        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("plugin_message");
        // A draft conversation whose id is still -999 is inserted locally first, and its id is
        // replaced by the DB row id before the message is built.
        if (conversation.isDraft() && conversation.getId() == -999) {
            conversation.setId(DBStoreHelper.getInstance(context).insertLocalConversation(conversation));
            MXContext.getInstance().saveConversationRefreshMark();
        }
        message.setConversation_id(conversation.getConversation_id());
        message.setBody_text(text);
        message.setCurrent_user_id(current_user_id);
        message.setSender_id(sender_id);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));

        // The message's hashCode becomes its message_id. No DB row is written here; callers insert
        // the message themselves.
        int message_id = message.hashCode();
        message.setMessage_id(message_id);
        return message;
    }

    /**
     * A non-positive conversation id sends through the ChatController overload that takes no
     * conversation. Otherwise the stored conversation is looked up and sent with a callback.
     */
    public void sendChatPluginMessage(final Context context, int currentUserId, int conversationId, String MessageText, String ocuID) {
        MXChatPluginMessge messge = new MXChatPluginMessge(MessageText, ocuID);
        if (conversationId <= 0) {
            com.welbefen.kit.ui.chat.internal.ChatController.getInstance().sendPluginMessage(messge, context, currentUserId);
        } else {
            Conversation conversation = com.welbefen.kit.ui.chat.internal.ChatController.getInstance().getConversationByID(context, conversationId, currentUserId);
            // Send failures are ignored. A reply refreshes the list, reloads the open
            // ConversationActivity's messages and updates the conversation's last message for the
            // current identity.
            ConversationMessageSender.ConversationMessageFileUploadCallBack o = new ConversationMessageSender.ConversationMessageFileUploadCallBack() {

                @Override
                public void onNewConversationSuccess(Conversation conversation) {
                    MXContext.getInstance().saveConversationRefreshMark();
                }

                @Override
                public void onMessageSendFail(MXError error) {
                }

                @Override
                public void onMessageReplySuccess(Conversation conversation, ConversationMessage msg) {
                    MXContext.getInstance().saveConversationRefreshMark();
                    com.welbefen.kit.ui.chat.internal.ChatController.getInstance().refreshChatList(context);
                    // 重新拉取显示的会话信息,并更新conversation的状态
                    ConversationActivity.reloadMessages(context, true);
                    // 刷新会话列表最新消息显示
                    UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                    // Assumes a current user with an identity exists when the reply arrives.
                    com.welbefen.kit.ui.chat.internal.ChatController.getInstance().updateConversationLastMessageByConversationID(context, conversation.getConversation_id(), account.getCurrentIdentity().getId());
                }

                @Override
                public void onFileProgressUpdate(ConversationMessage msg, UploadFileWrapper fileInfoWrapper) {

                }
            };
            com.welbefen.kit.ui.chat.internal.ChatController.getInstance().sendPluginMessage(messge, context, conversation, currentUserId, o);
        }
    }

    /**
     * Builds a system message marked "true" with no sender id. A draft conversation is inserted
     * first, as in createNewPluginMessage.
     */
    public ConversationMessage createSystemMessage(final Context context, Conversation conversation, String text) {
        int current_user_id = MXAPI.getInstance(context).currentUser().getId();

        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("system_message");
        message.setSystem("true");

        // Converts a draft with id -999 into a stored row so the message can point at a persisted
        // conversation.
        if (conversation.isDraft() && conversation.getId() == -999) {
            conversation.setId(DBStoreHelper.getInstance(context).insertLocalConversation(conversation));
            MXContext.getInstance().saveConversationRefreshMark();
        }
        message.setConversation_id(conversation.getConversation_id());
        message.setBody_text(text);
        message.setCurrent_user_id(current_user_id);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));

        int message_id = message.hashCode();
        message.setMessage_id(message_id);
        return message;

    }

    /**
     * Ids of zero or less return null without touching the DB.
     */
    public Conversation getConversationByID(Context context, int conID, int currentUserId) {
        if (conID > 0) {
            return DBStoreHelper.getInstance(context).queryConversationByID(conID, currentUserId);
        }
        return null;
    }

    /**
     * Reads the client settings cached for the current account id. A missing user, identity or
     * settings entry gives false.
     */
    public boolean isAllowCopyMessageEnabled() {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = user.getAccount_id();
        ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        } else {
            return clientSettings.isAllow_copy_message();
        }

    }

    /**
     * Same lookup as isAllowCopyMessageEnabled, returning the admin_recall_any_message setting.
     */
    public boolean isAdminShouldRevokeAnyMessage() {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = user.getAccount_id();
        ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        } else {
            return clientSettings.isAdmin_recall_any_message();
        }
    }

    /**
     * Same lookup, returning the file_download setting. It defaults to false when nothing is
     * cached.
     */
    public boolean isFileDownloadEnabled() {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = user.getAccount_id();
        ClientSettings clientSettings = MXCacheManager.getInstance().getClientSettings(account_id);
        if (clientSettings == null) {
            return false;
        } else {
            return clientSettings.isFile_download();
        }
    }

    /**
     * Returns MXAPI's desktop login status for the current account, or false when no identity is
     * cached.
     */
    public boolean isNotifyNewMessage(Context context) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return false;
        }
        int account_id = user.getAccount_id();
        return MXAPI.getInstance(context).getDesktopLoginStatus(context, account_id);
    }

    public OnArticleMessageClickLstener getOnArticleMessageClickLstener() {
        return onArticleMessageClickLstener;
    }

    public void setOnArticleMessageClickLstener(OnArticleMessageClickLstener onArticleMessageClickLstener) {
        this.onArticleMessageClickLstener = onArticleMessageClickLstener;
    }

    /**
     * Checked when the home screen handles back. A true return from onBack suppresses the default
     * back action.
     */
    public static interface HomeScreenBackListener {
        /**
         * home页返回事件
         *
         * @return 是否要阻止执行默认操作 true为不执行默认的返回操作，false为执行默认的返回操作
         */
        boolean onBack(Context context);
    }

    public static interface ShareListener {

        void onSuccess();
    }

    public static interface OnChatFinishListener {

        void onBackToChatRoot(Context context);
    }

    /**
     * ChatController here is the class in this package, not the internal ChatController that the
     * methods above call by full name.
     */
    public static interface ChatStatesChangeListener {

        void onInitHeaderView(Context context, ChatConversation conversation, ChatController ctrl);

        /**
         * Returns a MXChatMessageInterceptor for the given conversation.
         */
        MXChatMessageInterceptor onInitMessageAdapter(Context context, ChatConversation conversation);

    }

    /**
     * The unique key passed in is the custom key stored by createOrUpdateCustomConversation.
     */
    public static interface CustomConversationClickListener {
        void onClick(Context context, String uniqueKey);
    }

    public static interface ExitVideoConferenceListener {

        /**
         * exit video conference notify
         *
         * @param isHost             is host or not
         * @param conversationUniqId conversationUniqId
         */
        public void exitVideoConference(int conversationId, String conversationUniqId, String conferenceInfo,
                                        boolean isHost);

    }

    /**
     * Factory for location adapters. The default field creates a PlainLocationMessageAdapter on
     * each call.
     */
    public interface LocationMapAdapterLisener {

        public LocationMessageAdapter getAdapter();

    }

    /**
     * Does nothing when no chat activity is attached.
     */
    public void scrollToFirstUnread() {
        if (mChatActivity != null) {
            mChatActivity.scrollToFirstUnread();
        }
    }

    /**
     * Receives the file path of a finished map screenshot from
     * LocationMessageAdapter.getScreenShot.
     */
    public interface LocationMessageScreenShotListener {

        public void onFinish(String path);
    }

    /**
     * Adapter for a map view. It returns location matches for input text, adds markers, takes
     * screenshots and receives the map's create, resume, pause, destroy and save-state calls.
     */
    public static interface LocationMessageAdapter {
        public List<MXLocationData> onInputDataChange(String s);

        public void getScreenShot(LocationMessageScreenShotListener listener);

        public void addMarker(double mLatitude, double mLongitude);

        public View getMapView(Context context, Bundle savedInstanceState,
                               DiagnosticActivity.TestMapResultCallBack callBack);

        public void onMapCreate();

        public void onMapResume();

        public void onMapPause();

        public void onMapDestroy();

        public void onMapSaveInstance(Bundle outState);
    }

    /**
     * Told whether new message notifications should be muted.
     */
    public static interface OnlineStatusChangeListener {

        public void muteNewMessageNotification(boolean isMuteMode);
    }

    /**
     * Receives location lists before and after the map's list adapter refreshes, including the
     * index of the selected marker.
     */
    public static interface OnMapAdapterRefreshListener {

        public void onInputAdapterRefreshed(List<MXLocationData> mxDatas);

        public void beforeAdapterRefreshed(boolean hasChanged);

        public void onAdapterRefreshed(List<MXLocationData> mxDatas, int selectedMarker);
    }

    public static interface setMapAdapter {
        public void setAdapter();
    }

    /**
     * Reports list or marker clicks with their coordinates, and page changes by position.
     */
    public static interface OnMapListItemClickListener {

        public void onMapItemClick(double latitude, double longitude, boolean isMarkerClick);

        public void onPageNumerChangeListener(int position);

    }

    public static interface OnChatListRefreshListener {

        public void onChatListRefresh();
    }

    public static interface CloseSecretChatListener {

        public void closeSecretChat();
    }

    public static interface OnSecretClickListener {

        public void onChatHeaderSecretClick();
    }

    /**
     * Returns whether a given MXMessage passes validation.
     */
    public static interface ChatMessageValidateListener {
        public boolean isMessageValidate(MXMessage message);
    }

    /**
     * Called once per listener for each arriving notification, by message id.
     */
    public static interface OnNotifyMessageArriveListener {
        public boolean isNotifyMessageValid(Context context, int message_id);
    }

    public static interface OnArticleMessageClickLstener {
        public boolean onClick(String title, String url, String picURL);
    }

    public static interface OnChatUpdateListener {
        public void onChatUpdate(Context context);
    }

    public void setChatMessageValidateListener(ChatMessageValidateListener chatMessageValidateListener) {
        this.chatMessageValidateListener = chatMessageValidateListener;
    }

    public ChatMessageValidateListener getChatMessageValidateListener() {
        return this.chatMessageValidateListener;
    }

    /**
     * No duplicate check is made, so a listener added twice is asked twice.
     */
    public void addNotifyMessageArriveListener(OnNotifyMessageArriveListener listener) {
        OnNotifyMessageArriveListenerList.add(listener);
    }

    /**
     * Stops at the first listener that returns false. With no listeners registered, every
     * notification is valid.
     */
    public boolean isNotifyMessageValidToDisplay(Context context, int message_id) {
        for (OnNotifyMessageArriveListener listener : OnNotifyMessageArriveListenerList) {
            if (!listener.isNotifyMessageValid(context, message_id)) {
                return false;
            }
        }
        return true;
    }
    
    
    
    /**
     * Supplies the header view for a given MXConversation.
     */
    public interface OnHeaderDisplayListener {
    	
    	 public View getView(MXConversation conversation);
    	
    }

    public OnHeaderDisplayListener getOnHeaderDisplayListener() {
        return onHeaderDisplayListener;
    }
    public void setOnHeaderDisplayListener(OnHeaderDisplayListener onHeaderDisplayListener) {
        this.onHeaderDisplayListener = onHeaderDisplayListener;
    }
    public void setSearchClickListener(OnSearchClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }
    public OnSearchClickListener getSearchClickListener() {
        return searchClickListener;
    }
    public interface OnSearchClickListener{

        public void onSearchClick();

    }

    /**
     * 是否开启密聊
     */
    public boolean isSecretChatEnabled(){
        // Returns false without a current user or identity, or when no preferences are cached for
        // this account and network.
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();

        if (user == null || user.getCurrentIdentity() == null) {
            return false;
        }

        int account_id = user.getAccount_id();
        int network_id = user.getCurrentIdentity().getNetwork_id();
        // The preference key is the account id and network id joined as text, for example account
        // 12 and network 3 give "123".
        WBNetWorkPreferences networkPreferences = MXCacheManager.getInstance().getNetWorkPreferences().get(String.valueOf(account_id) + String.valueOf(network_id));

        // 如果缓存没有返回FALSE
        if (networkPreferences == null) {
            return false;
        }

        return networkPreferences.isSecretChatEnabled();
    }

    /**
     * 本地是否不允许删除消息
     */
    public boolean isNotDelSecretMsgByLocal(){

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();

        if (user == null || user.getCurrentIdentity() == null) {
            return false;
        }

        // Uses the same joined account and network key as isSecretChatEnabled. It returns false
        // when nothing is cached.
        WBNetWorkPreferences networkPreferences = MXCacheManager.getInstance().getNetWorkPreferences().get(String.valueOf(user.getAccount_id()) + String.valueOf(user.getCurrentIdentity().getNetwork_id()));


        // 如果缓存没有返回FALSE
        if (networkPreferences == null) {
            return false;
        }

        return networkPreferences.isNotDelSecretMsgByLocal();
    }

}
