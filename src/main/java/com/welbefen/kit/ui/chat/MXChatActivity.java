/*
 * Shows the current identity's conversation list in an XListView and routes taps, long presses and
 * broadcasts to the matching chat, catalog, mail or app screen. loadConversationList asks
 * ChatManager for conversations, drops secret chats, sorts the rest and posts the swap into
 * displayConversationList to the main-thread handler, after which onLoad toggles the empty image
 * and pushes the unread total. onCreate wires the views, the ChatManager callbacks and a broadcast
 * receiver that onDestroy unregisters. onResume registers this activity and a network-switch
 * listener with ChatManager, and onPause removes both. onActivityResult turns contact picks into
 * new one-to-one, group or secret conversations.
 */
package com.welbefen.kit.ui.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationCatalogActivity;
import com.welbefen.kit.internal.im.ConversationSearchActivity;
import com.welbefen.kit.internal.im.ConversationSecretActivity;
import com.welbefen.kit.internal.im.adapter.ConversationListAdapter;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.ui.PCLoginStatusActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is the conversation tab itself and also serves as the XListView pull-refresh
 * listener, so onRefresh and onLoadMore are invoked by the list.
 */
public class MXChatActivity extends BaseActivity implements IXListViewListener {
    /**
     * Banner that is visible while WBSysUtils reports no network connection; the receiver and
     * onResume both toggle it.
     */
    private LinearLayout netWarningViewLayout = null;
    protected LinearLayout search_btn;
    protected XListView xlist;
    protected ConversationListAdapter adapter;
    /**
     * The adapter is built over this instance, and the list is only ever cleared and refilled
     * before notifyDataSetChanged, so this same object is kept for the activity's life. The shown
     * code changes it only inside runnables posted to mHandler, and scrollToFirstUnread
     * synchronizes on it while it reads.
     */
    protected List<Conversation> displayConversationList = new ArrayList<Conversation>();
    protected UserAccount currentUserInfo;
    /**
     * Set when a REQUEST_CODE_NEW_SECRET_CHAT result comes back with data; while it is true,
     * onResume skips clearing the conversation message cache.
     */
    protected boolean isBackFromSecretChat;
    /**
     * Network id of the identity the list was last loaded for; onResume compares it with the
     * current identity to detect a network switch, and netWorkChange updates it.
     */
    private int currentNetId = 0;
    private ImageView nodata;
    private ProgressBar firstloading;
    protected RelativeLayout headerContainer;
    private BroadcastReceiver refreshBroadcastReceiver;
    protected Handler mHandler = null;
    private ChatManager chatManager;
    /**
     * Cleared by invisibleOnScreen so that the onResume it triggers runs without registering this
     * activity as ChatManager's chat activity.
     */
    private boolean needSetActivity = true;

    public static final String DISSOVE_MULTI_GROUP_ID = "dissove_id";

    /**
     * Scratch list of adapter positions whose conversation has unread messages, rebuilt on every
     * scrollToFirstUnread call.
     */
    private List<Integer> unReadConversationPosition = new ArrayList<Integer>();
    /**
     * Top visible row as last reported by the scroll listener; scrollToFirstUnread jumps to the
     * first unread row below it.
     */
    private int firstVisibleItem = 0;
    /**
     * Re-armed to true by every scroll callback and set to false after a jump, which decides
     * whether the next unread jump searches below the visible row or returns to the first unread
     * row.
     */
    private boolean isUnreadScroll = true;

    protected RelativeLayout mRlPCLoginStatus;
    private TextView mTvPCLoginContent;

    /**
     * The first two request codes pick which onActivityResult branch turns a contact choice into a
     * group or secret conversation, and 1003 marks the return from the secret chat list.
     */
    public static final int REQUEST_CODE_NEW_CONVERSATION = 1001;
    public static final int REQUEST_CODE_NEW_SECRET_CONVERSATION = 1002;
    public static final int REQUEST_CODE_NEW_SECRET_CHAT = 1003;
    /**
     * Used when onStart asks the parent activity for storage permission, so the result is
     * delivered to that parent.
     */
    public static final int REQUEST_CODE_WRITE_SD = 2001;
    public static final int REQUEST_CODE_READ_PHONE_STATE = 2002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered as the hardcoded chat activity once for the whole lifetime, unlike
        // setChatActivity in onResume, which onPause clears each time.
        MXUIEngine.getInstance().getChatManager().setHardcodeChatActivity(this);

        chatManager = MXUIEngine.getInstance().getChatManager();

        // May be null; the network id is read below only when a user is cached.
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        RelativeLayout rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_tab_chat, null);
        setContentView(rootLayout);
        headerContainer = (RelativeLayout) rootLayout.findViewById(R.id.view_header);

        // A header supplied by ChatManager is first detached from any former parent, because
        // Android refuses to add a view that already has one. Without a custom header, tapping the
        // default one scrolls the list to the top.
        if (getHeaderView() != null) {
            headerContainer.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (getHeaderView().getParent() != null) {
                ((ViewGroup) getHeaderView().getParent()).removeView(getHeaderView());
            }
            headerContainer.addView(getHeaderView(), params);
        } else {
            headerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollToTop();
                }
            });
        }

        // Bound to the main looper so that list swaps and scrolls requested from other threads or
        // callbacks run on the UI thread.
        mHandler = new Handler(getMainLooper());
        nodata = (ImageView) rootLayout.findViewById(R.id.nodata);
        firstloading = (ProgressBar) rootLayout.findViewById(R.id.firstloading);
        netWarningViewLayout = (LinearLayout) rootLayout.findViewById(R.id.nwview);
        mRlPCLoginStatus = (RelativeLayout) rootLayout.findViewById(R.id.rl_mx_tab_chat_pc_login);
        mTvPCLoginContent = (TextView) findViewById(R.id.tv_mx_tab_chat_pc_login_content);

        // Must run after the PC-login views are looked up, since it may set their visibility, text
        // and click listener.
        getOnlineStatus();

        if (this.currentUserInfo != null) {
            currentNetId = this.currentUserInfo.getCurrentIdentity().getNetwork_id();
        }
        // 搜索
        search_btn = (LinearLayout) rootLayout.findViewById(R.id.search_btn);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MXChatActivity.this, ConversationSearchActivity.class);
                startActivity(intent);
            }
        });
        // When the configuration puts search into the header, the in-list search button is hidden;
        // the header's own search click still opens the same search screen through the listener
        // below.
        if (ResourceUtil.getConfBoolean(this, "mx_tab_search_show_header", false)) {
            search_btn.setVisibility(View.GONE);
        } else {
            search_btn.setVisibility(View.VISIBLE);
        }
        chatManager.setSearchClickListener(new ChatManager.OnSearchClickListener() {
            @Override
            public void onSearchClick() {
                Intent intent = new Intent(MXChatActivity.this, ConversationSearchActivity.class);
                startActivity(intent);
            }
        });
        // With secret-chat password protection on for the current login name and a chat activity
        // registered, the password or fingerprint dialog must succeed before the secret chat list
        // opens; a failure does nothing. Otherwise the list opens at once. Both use
        // REQUEST_CODE_NEW_SECRET_CHAT so the return sets isBackFromSecretChat.
        chatManager.setOnSecretClickListener(new ChatManager.OnSecretClickListener() {
            @Override
            public void onChatHeaderSecretClick() {
                MXCurrentUser currentUser = MXAPI.getInstance(MXChatActivity.this).currentUser();
                String loginName = null;
                if (currentUser != null) {
                    loginName = currentUser.getLoginName();
                }
                boolean isOpenSecretPasswordProtection = MXSharePreferenceEngine
                        .isOpenSecretPasswordProtection(MXChatActivity.this, loginName);
                if (isOpenSecretPasswordProtection && chatManager.getChatActivity() != null) {
                    PasswordEntryHelper.getInstance().showSecretChatAuthPasswordEntry(chatManager.getChatActivity(),
                            loginName, MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY, -1,
                            FingerIdentifyDialog.DialogType.OPEN_SECRET_CHAT, new AppCenterManager.AppAuthRequestListener() {
                                @Override
                                public void onSuccess() {
                                    Intent intent = new Intent(MXChatActivity.this, MXSecretChatActivity.class);
                                    startActivityForResult(intent, REQUEST_CODE_NEW_SECRET_CHAT);
                                }

                                @Override
                                public void onFailure() {

                                }
                            });

                } else {
                    Intent intent = new Intent(MXChatActivity.this, MXSecretChatActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_NEW_SECRET_CHAT);
                }
            }
        });

        xlist = (XListView) rootLayout.findViewById(R.id.lv_mx_tab_chat);
        // Load-more is always off; pull-to-refresh is on only when ChatManager holds a refresh
        // listener, which is what onLoadFinish later calls.
        xlist.setPullLoadEnable(false);
        xlist.setHasMore(false);
        if (chatManager.getOnChatListRefreshListener() == null) {
            xlist.setPullRefreshEnable(false);
        } else {
            xlist.setPullRefreshEnable(true);
        }
        adapter = new ConversationListAdapter(this, displayConversationList);
        adapter.setCatalogConversation(false);
        xlist.stopRefresh();
        xlist.setAdapter(adapter);
        xlist.setXListViewListener(this);
        xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MXLog.i("injectHeader", "[onItemClick]");
                // An id equal to the list size points past the last conversation, so that row is
                // ignored; other ids index displayConversationList directly.
                if ((int) id == displayConversationList.size()) {
                    return;
                }
                final Conversation conversation = displayConversationList.get((int) id);
                if (conversation == null) {
                    MXLog.log("mxdebug", "[MXChatActivity][handleIntentData]conversation is null !!");
                    return;
                }
                // A daemon Timer runs this after 3000 ms on a background thread, whatever branch
                // below opens. It reads the newest stored message of the conversation and, if its
                // id differs from last_msg_id, writes it into the conversation row and the
                // in-memory object.
                new Timer(true).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ConversationMessage lastMessage = DBStoreHelper.getInstance(MXChatActivity.this)
                                .queryLastMessageByConversation(conversation.getConversation_id(),
                                        currentUserInfo.getCurrentIdentity().getId());
                        MXLog.i("injectHeader", "[onItemClick]lastMessage");
                        if (lastMessage != null && lastMessage.getMessage_id() != conversation.getLast_msg_id()) {
                            DBStoreHelper.getInstance(MXChatActivity.this).updateConversationLastMessage(lastMessage,
                                    conversation.getConversation_id(), currentUserInfo.getCurrentIdentity().getId());
                            conversation.updateLastMessage(lastMessage);
                            MXLog.i("injectHeader", "[onItemClick]updateLastMessage finished");
                        }
                    }
                }, 3000);
                // Catalog entries open the catalog screen with their category id and name; custom
                // entries need a non-empty custom key or the tap is ignored.
                if ("catalog_conversation".equals(conversation.getType())) {
                    Intent intent = new Intent(MXChatActivity.this, ConversationCatalogActivity.class);
                    intent.putExtra("catalog_id", conversation.getCategory_id());
                    intent.putExtra("catalog_name",
                            conversation.getConversation_name());
                    startActivity(intent);
                } else if ("custom_conversation".equals(conversation.getType())) {
                    String custom_key = conversation.getCustom_key();
                    if (custom_key == null || "".equals(custom_key)) {
                        return;
                    }

                    if (custom_key.startsWith("mxmail://")) {
                        if (MXFeatureEngine.getInstance(MXChatActivity.this).isMailEnable()) {
                            UserAccount mUserAccount = MXCacheManager.getInstance().getCurrentUser();
                            if (mUserAccount == null || mUserAccount.getCurrentIdentity() == null) {
                                return;
                            }
                            NativeOperation operation = new NativeOperation();
                            operation.construct(
                                    "launchApp://" + MXMail.getInstance().getMailAppID(MXChatActivity.this));
                            operation.getExtParamMap().put("authority",
                                    Uri.parse(custom_key).getAuthority());
                            UrlAppLaunchHelper.getInstance().launch(MXChatActivity.this, operation, null);
                        } else {
                            WBSysUtils.toast(MXChatActivity.this, R.string.mx_license_content, android.widget.Toast.LENGTH_SHORT);
                        }
                    } else {
                        // Non-mail custom keys are handed to the host's listener; when none is
                        // set, the tap does nothing.
                        ChatManager.CustomConversationClickListener listener = chatManager.getCustomConversationClickListener();
                        if (listener != null) {
                            listener.onClick(MXChatActivity.this, conversation.getCustom_key());
                        }
                    }
                } else {
                    // The message is looked up by last_msg_id when it is positive, falling back to
                    // the newest message stored for the conversation. If it is an app_message, the
                    // linked app is launched instead of a chat screen.
                    ConversationMessage latestUnreadMessage = null;
                    int lastMessageId = conversation.getLast_msg_id();
                    if (lastMessageId > 0) {
                        latestUnreadMessage = DBStoreHelper.getInstance(MXChatActivity.this)
                                .queryMessageByID(String.valueOf(lastMessageId), currentUserInfo.getCurrentIdentity().getId());
                    }

                    if (latestUnreadMessage == null) {
                        latestUnreadMessage = DBStoreHelper.getInstance(MXChatActivity.this)
                                .queryLastMessageByConversation(conversation.getConversation_id(),
                                        currentUserInfo.getCurrentIdentity().getId());
                    }

                    if (latestUnreadMessage != null && "app_message".equals(latestUnreadMessage.getMessage_type())) {
                        launchAppById(conversation);

                    } else if (conversation.isSecretChat()) {
                        // Secret chats open their own screen with the secret flag extra, and
                        // CLEAR_TOP removes activities stacked above an existing instance of that
                        // screen.
                        Intent intent = new Intent(MXChatActivity.this, ConversationSecretActivity.class);
                        intent.putExtra("mxkit_from_secret_chat", true);
                        WBSysUtils.handleUnreadMessage(MXChatActivity.this, conversation, intent);
                        intent.putExtra("conversation_object", conversation);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        MXLog.i("injectHeader", "[onItemClick]to be start ConversationActivity");

                        Intent intent = new Intent(MXChatActivity.this, ConversationActivity.class);
                        WBSysUtils.handleUnreadMessage(MXChatActivity.this, conversation, intent);

                        MXLog.i("injectHeader", "[onItemClick]handleUnreadMessage finish!");

                        // The clicked row's unread badge and dot are hidden right away, before the
                        // list is reloaded.
                        View tips = view.findViewById(R.id.sms_num);
                        if (tips != null) {
                            tips.setVisibility(View.GONE);
                        }
                        View sms_unread_image = view.findViewById(R.id.sms_unread_image);
                        if (sms_unread_image != null) {
                            sms_unread_image.setVisibility(View.GONE);
                        }

                        intent.putExtra("conversation_object", conversation);

                        MXLog.i("injectHeader", "[onItemClick]startActivity");

                        startActivity(intent);
                    }
                }
            }
        });
        xlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // Returns true on every path, so a long press never also triggers the item click.
                if ((int) arg3 == displayConversationList.size()) {
                    return true;
                }
                final Conversation conversation = displayConversationList.get((int) arg3);
                // Deleting a catalog entry removes every conversation filed under that category,
                // not only the row itself.
                if ("catalog_conversation".equals(conversation.getType())) {
                    MXDialog.Builder builder = new MXDialog.Builder(MXChatActivity.this);
                    builder.setTitle(getConversationName(conversation, view));
                    builder.setItems(new String[]{getString(R.string.mx_ask_delete_conversation)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteItemDialog(conversation);
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                } else {
                    // 会话
                    int isCanDeleteFlag = 0;
                    if (conversation.getDisplay_order() > 0) {
                        isCanDeleteFlag = 0;
                    } else {
                        isCanDeleteFlag = 1;
                    }
                    MXDialog.Builder builder = new MXDialog.Builder(MXChatActivity.this);
                    builder.setTitle(getConversationName(conversation, view));
                    if (isCanDeleteFlag != 0) {
                        builder.setItems(new String[]{getString(R.string.mx_ask_delete_conversation),
                                        conversation.isTop() ? getString(R.string.mx_ask_untop_conversation)
                                                : getString(R.string.mx_ask_top_conversation)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DBStoreHelper helper = DBStoreHelper.getInstance(MXChatActivity.this);
                                        if (which == 0) {
                                            deleteItemDialog(conversation);
                                            dialog.dismiss();
                                        } else {
                                            helper.updateConversationTopAt(conversation);
                                            loadConversationList(false);
                                            dialog.dismiss();
                                        }
                                    }
                                });
                    } else if (isCanDeleteFlag == 0) {
                        builder.setItems(new String[]{getString(R.string.mx_ask_delete_conversation)},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteItemDialog(conversation);
                                        dialog.dismiss();
                                    }
                                });
                    }
                    builder.show();
                }
                return true;
            }
        });
        // The receiver handles three actions: reloading the list, updating the network banner, and
        // auto-entering a conversation named by the chat_id extra.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.action.conversationList.refresh");
        filter.addAction("com.welbefen.action.network.status");
        filter.addAction("com.welbefen.conversation.autoenter");
        refreshBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                if ("com.welbefen.action.conversationList.refresh".equals(intent.getAction())) {
                    loadConversationList(false);
                } else if ("com.welbefen.action.network.status".equals(intent.getAction())) {
                    if (!WBSysUtils.isNetworkConnected(MXChatActivity.this)) {
                        netWarningViewLayout.setVisibility(View.VISIBLE);
                    } else {
                        netWarningViewLayout.setVisibility(View.GONE);
                        checkAndReSendShotScreenMessage(context);
                        MessageReadMarker.getInstance().doMarkRead(MXChatActivity.this, false, null, false);
                    }
                } else if ("com.welbefen.conversation.autoenter".equals(intent.getAction())) {
                    // -999 stands for a missing chat_id. Unknown ids are ignored; app messages
                    // launch their app and mail keys go through the same mail launch as a tap.
                    final int conversationID = intent.getIntExtra("chat_id", -999);
                    if (conversationID != -999) {
                        Conversation conversation = getConversationById(conversationID);
                        if (conversation == null) {
                            return;
                        }
                        if (MXUIEngine.getInstance().getChatManager().isAppMessage(MXChatActivity.this, conversation)) {
                            launchAppById(conversation);
                        } else if (!TextUtils.isEmpty(conversation.getCustom_key()) && conversation.getCustom_key().startsWith("mxmail://")) {
                            if (MXFeatureEngine.getInstance(MXChatActivity.this).isMailEnable()) {
                                UserAccount mUserAccount = MXCacheManager.getInstance().getCurrentUser();
                                if (mUserAccount == null || mUserAccount.getCurrentIdentity() == null) {
                                    return;
                                }
                                NativeOperation operation = new NativeOperation();
                                operation.construct(
                                        "launchApp://" + MXMail.getInstance().getMailAppID(MXChatActivity.this));
                                operation.getExtParamMap().put("authority",
                                        Uri.parse(conversation.getCustom_key()).getAuthority());
                                UrlAppLaunchHelper.getInstance().launch(MXChatActivity.this, operation, null);
                            } else {
                                WBSysUtils.toast(MXChatActivity.this, R.string.mx_license_content, android.widget.Toast.LENGTH_SHORT);
                            }
                        } else {
                            // Other conversations are not entered while MXSharePreferenceEngine
                            // reports a popup as shown; otherwise entry is posted to the main
                            // thread.
                            if (MXSharePreferenceEngine.isPopupShowed(getApplicationContext())) {
                                return;
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    autoEnterConversation(MXChatActivity.this, conversationID);
                                }
                            });
                        }
                    }
                }
            }
        };
        // The broadcast permission limits delivery to senders that hold the app's signature
        // permission; onDestroy unregisters the receiver.
        registerReceiver(refreshBroadcastReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);
        loadConversationList(false);

        xlist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll, including one started by scrollToFirstUnread, records the new top
                // row and re-arms the unread search.
                MXChatActivity.this.firstVisibleItem = firstVisibleItem;
                isUnreadScroll = true;
            }
        });

        // 获取并发送失败的截屏消息
        if (WBSysUtils.isNetworkConnected(this)) {
            // Screenshot messages that failed to send are retried once at startup when the device
            // is online; the receiver retries again on each reconnect.
            new ChatController().checkAndReSendFailScreenShotMessage(this);
        }

    }

    /**
     * Subclasses may override this; returning null makes onCreate install the default tap-to-top
     * header and makes onResume skip re-attaching a header.
     */
    protected View getHeaderView() {
        return chatManager.getHeaderView();
    }

    /**
     * A catalog entry removes all of the category's conversations from ChatManager in one call,
     * while any other entry removes just itself. Both pass a warning title and a please-wait
     * message to WBViewCallBack, reload the list on success and toast on failure.
     */
    private void deleteItemDialog(final Conversation conversation) {
        if ("catalog_conversation".equals(conversation.getType())) {
            List<Conversation> subConversations = chatManager.getCatalogConversations(conversation.getCategory_id());
            new ConversationService().removeLocalConversations(MXChatActivity.this, subConversations,
                    new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title),
                            getString(R.string.mx_dialog_delete_inprogress_please_wait)) {
                        @Override
                        public void success(Object object) {
                            loadConversationList(false);
                        }

                        @Override
                        public void failure(MXError error) {
                            WBSysUtils.toast(mContext, R.string.mx_conversation_delete_disable_alert,
                                    android.widget.Toast.LENGTH_SHORT);
                        }
                    });
        } else {
            new ConversationService().removeLocalConversation(MXChatActivity.this, conversation,
                    new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title),
                            getString(R.string.mx_dialog_delete_inprogress_please_wait)) {
                        @Override
                        public void success(Object object) {
                            loadConversationList(false);
                        }

                        @Override
                        public void failure(MXError error) {
                            WBSysUtils.toast(mContext, R.string.mx_conversation_delete_disable_alert,
                                    android.widget.Toast.LENGTH_SHORT);
                        }
                    });
        }
    }

    /**
     * With no cached user, account id 0 is used. With no cached PC status, the method returns
     * before setting the banner, the mute listener or the click handler, so the banner keeps its
     * layout state.
     */
    private void getOnlineStatus() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        int account_id = currentUser != null ? currentUser.getAccount_id() : 0;
        PCOnlineStatus pcOnlineStatus = MXCacheManager.getInstance().getPCOnlineStatus(account_id);
        if (pcOnlineStatus == null) {
            return;
        }
        updateLoginView(pcOnlineStatus.isMute_if_desktop_login());

        // ChatManager calls this when the desktop-mute setting changes, so the banner text follows
        // it without a reload.
        chatManager.setOnlineStatusChangeListener(new ChatManager.OnlineStatusChangeListener() {
            @Override
            public void muteNewMessageNotification(boolean isMute) {
                updateLoginView(isMute);
            }
        });

        mRlPCLoginStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MXChatActivity.this, PCLoginStatusActivity.class);
                intent.putExtra("mxkit_pc_login_status", true);
                startActivity(intent);
            }
        });
    }

    /**
     * The banner is hidden when neither a PC nor a web session exists. Otherwise it names the
     * other side and the app name, and when muted it appends the notifications-off note after a
     * full-width comma.
     */
    private void updateLoginView(boolean isMute) {
        if (getOtherLoginSideName() == null) {
            mRlPCLoginStatus.setVisibility(View.GONE);
        } else {
            mRlPCLoginStatus.setVisibility(View.VISIBLE);
            if (isMute) {
                String pcLoginStatusHasLogged = String.format(
                        getString(R.string.mx_pc_login_status_has_logged),
                        getOtherLoginSideName(), ResourceUtil.getAppName(this));
                String pcLoginStatusNotifyMessageClosed = getString(R.string.mx_pc_login_status_notify_message_closed);
                mTvPCLoginContent.setText(pcLoginStatusHasLogged + "，" + pcLoginStatusNotifyMessageClosed);
            } else {
                mTvPCLoginContent.setText(String.format(getString(R.string.mx_pc_login_status_has_logged),
                        getOtherLoginSideName(), ResourceUtil.getAppName(this)));
            }
        }
    }

    /**
     * A PC session takes precedence over a web session; null means no status is cached or neither
     * side is online.
     */
    private String getOtherLoginSideName() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        int account_id = currentUser != null ? currentUser.getAccount_id() : 0;
        PCOnlineStatus pcOnlineStatus = MXCacheManager.getInstance().getPCOnlineStatus(account_id);
        if (pcOnlineStatus == null) {
            return null;
        }
        String online_name = null;
        if (pcOnlineStatus.isPc_online()) {
            online_name = getString(R.string.mx_pc_login_status_other_login_side_pc);
        } else if (pcOnlineStatus.isWeb_online()) {
            online_name = getString(R.string.mx_pc_login_status_other_login_side_web);
        }

        return online_name;
    }

    private void checkAndReSendShotScreenMessage(final Context context) {
        new ChatController().checkAndReSendFailScreenShotMessage(context);
    }

    /**
     * The app id comes from the conversation's ocu id and user id. last_msg_text is expected to
     * hold a JSON object, and its "custom" string is passed along to the app launch.
     */
    protected void launchAppById(Conversation conversation) {
        String appId = new ConversationService().getLaunchAppId(this,
                conversation.getOcu_id(), conversation.getCurrent_user_id());
        String custom = JSONObject.parseObject(conversation.getLast_msg_text()).getString("custom");
        MXAppInfo appInfo = new MXAppInfo();
        appInfo.setAppID(appId);
        MXAPI.getInstance(this).launchAppInfo(appInfo, custom, null);
    }

    /**
     * For group chats the title is the name, or a generic label, followed by the member count from
     * the comma-separated interlocutor ids; "3,8,12" gives 3. One-to-one titles are read from the
     * row's name TextView, so the row view must be the one that was pressed.
     */
    protected String getConversationName(final Conversation conversation, View view) {
        if (conversation.isMultiUser()) {
            if (conversation.getConversation_name() != null) {
                return conversation.getConversation_name() + String.format(getString(R.string.mx_conversation_multi_title_detail),
                        conversation.getInterlocutor_user_ids().split(",").length);
            } else {
                return getString(R.string.mx_conversation_multi_title_label) + String.format(
                        getString(R.string.mx_conversation_multi_title_detail),
                        conversation.getInterlocutor_user_ids().split(",").length);
            }
        } else {
            return ((TextView) view.findViewById(R.id.conversation_name)).getText().toString();
        }
    }

    /**
     * The empty image follows the list size at once, while the optional jump to the top and the
     * unread total are posted after the adapter change.
     */
    protected void onLoad(final boolean scrollToTop) {
        if (displayConversationList != null && displayConversationList.size() > 0) {
            nodata.setVisibility(View.GONE);
        } else {
            nodata.setVisibility(View.VISIBLE);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scrollToTop) {
                    xlist.setSelection(0);
                }
                handleTotalUnreadCount();
            }
        });

    }

    /**
     * Sends the total unseen count out through WBSysUtils so that badges elsewhere can refresh.
     */
    private void handleTotalUnreadCount() {
        WBSysUtils.sendDispatchUnseen(this, false);
    }

    /**
     * The query, filtering and sort run on the caller's thread, and only the swap is posted to the
     * main thread. Sorting uses Conversation's own ordering. A non-empty result is shown only when
     * an identity is present, otherwise the old list stays; an empty result always clears the
     * list.
     */
    protected void loadConversationList(final boolean scrollToTop) {
        final List<Conversation> result = new ArrayList<Conversation>();
        for (Conversation conversation : chatManager.queryConversationList(this)) {
            if (!conversation.isSecretChat()) {
                // 不显示密聊
                result.add(conversation);
            }
        }

        if (!result.isEmpty()) {
            Collections.sort(result);
            if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayConversationList.clear();
                        displayConversationList.addAll(result);
                        adapter.notifyDataSetChanged();
                        onLoad(scrollToTop);
                    }
                });
            }

        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    displayConversationList.clear();
                    adapter.notifyDataSetChanged();
                    onLoad(scrollToTop);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The header is re-attached on every resume, with the same detach-first step as in
        // onCreate, for when the shared header view has been given another parent meanwhile.
        if (getHeaderView() != null) {
            headerContainer.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (getHeaderView().getParent() != null) {
                ((ViewGroup) getHeaderView().getParent()).removeView(getHeaderView());
            }
            headerContainer.addView(getHeaderView(), params);
        }

        // Cached messages are dropped on each resume, except once the secret chat list has
        // returned a result.
        if (!isBackFromSecretChat) {
            clearConversationCache();
        }
        if (chatManager != null) {
            if (needSetActivity) {
                chatManager.setChatActivity(this);
            }
            // The switch listener exists only between onResume and onPause, so network switches
            // while paused are caught by the network id check below.
            chatManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {
                @Override
                public void switchNetwork(int netId) {
                    netWorkChange(netId);
                }
            });
        }

        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
            // A network id differing from the stored one means the identity switched networks
            // while away; netWorkChange ignores its argument and reloads with the new identity.
            if (currentNetId != currentUserInfo.getCurrentIdentity().getNetwork_id()) {
                netWorkChange(currentNetId);
            }
            // The mark is set elsewhere, for example after a group conversation is created, and is
            // consumed here so the list reloads only once.
            if (MXContext.getInstance().checkConversationRefreshMark()) {
                loadConversationList(false);
                MXContext.getInstance().clearConversationRefreshMark();
            }

            if (!WBSysUtils.isNetworkConnected(this)) {
                netWarningViewLayout.setVisibility(View.VISIBLE);
            } else {
                netWarningViewLayout.setVisibility(View.GONE);
            }

            getOnlineStatus();

            // A chat_id extra on the launching intent opens that conversation, or its app. The
            // extra is removed after a found conversation is handled, so later resumes do not open
            // it again.
            final int conversationID = getIntent().getIntExtra("chat_id", -999);
            if (conversationID != -999) {
                Conversation conversation = getConversationById(conversationID);
                if (conversation == null) {
                    return;
                }
                if (MXUIEngine.getInstance().getChatManager().isAppMessage(MXChatActivity.this, conversation)) {
                    launchAppById(conversation);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            autoEnterConversation(MXChatActivity.this, conversationID);
                        }
                    });
                }
                getIntent().removeExtra("chat_id");
            }
        }
    }

    /**
     * Clears the whole message cache for every conversation, not just one.
     */
    public void clearConversationCache() {
        ConversationMessageCache.getInstance().clearAllCache();
    }

    /**
     * Linear search of ChatManager's full list, including secret chats; returns null when the list
     * is missing or no id matches.
     */
    private Conversation getConversationById(int conversationID) {
        List<Conversation> conversations = chatManager.getOrgConversationList(this);
        if (conversations == null) {
            return null;
        } else {
            for (int i = 0; i < conversations.size(); i++) {
                Conversation conversation = conversations.get(i);
                if (conversation != null && conversation.getConversation_id() == conversationID) {
                    return conversation;
                }
            }
        }

        return null;
    }

    /**
     * Re-searches the list at run time because it runs from a posted runnable; only the first
     * match is opened, in the secret or normal chat screen, and the tab list is then reloaded.
     */
    private void autoEnterConversation(final Context context, final int conversationID) {
        List<Conversation> conversations = chatManager.getOrgConversationList(this);
        if (conversations == null) {
            return;
        }
        for (int i = 0; i < conversations.size(); i++) {
            Conversation conversation = conversations.get(i);
            if (conversation != null && conversation.getConversation_id() == conversationID) {
                Intent intent = new Intent();
                if (conversation.isSecretChat()) {
                    intent.setClass(context, ConversationSecretActivity.class);
                    intent.putExtra("mxkit_from_secret_chat", true);
                } else {
                    intent.setClass(context, ConversationActivity.class);
                }

                WBSysUtils.handleUnreadMessage(context, conversation, intent);
                intent.putExtra("conversation_object", conversation);
                context.startActivity(intent);
                loadConversationList(false);
                break;
            }
        }
    }

    /**
     * Both paths end the refresh; only the online path also keeps pull-refresh enabled and jumps
     * to the first row.
     */
    @Override
    public void onRefresh() {
        if (!WBSysUtils.isNetworkConnected(this)) {
            onLoadFinish();
        } else {
            xlist.setPullRefreshEnable(true);
            xlist.setSelection(0);
            onLoadFinish();
        }
    }

    @Override
    public void onLoadMore() {
    }

    // 停止刷新,更新时间
    private void onLoadFinish() {
        chatManager.getOnChatListRefreshListener().onChatListRefresh();
        xlist.stopRefresh();
        String time = WBSysUtils.getNowTime(getString(R.string.mx_refresh_format_m_d));
        xlist.setRefreshTime(time);
    }

    /**
     * ChatManager links are removed before super.onPause so that no callbacks reach this activity
     * while it is paused.
     */
    @Override
    protected void onPause() {
        if (chatManager != null) {
            chatManager.clearChatActivity();
            chatManager.setNetworkSwitchListener(null);
        }

        super.onPause();
    }

    /**
     * Storage permission is requested only when this activity has a parent, and through that
     * parent; a standalone instance requests nothing here.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // request storage permission
        int needWriteExternalStoragePermissionCheckVal = ContextCompat.checkSelfPermission(MXChatActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (needWriteExternalStoragePermissionCheckVal != PackageManager.PERMISSION_GRANTED
                && this.getParent() != null) {
            this.getParent().requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_WRITE_SD);
        }
    }

    /**
     * Results without data are ignored for every code, including REQUEST_CODE_NEW_SECRET_CHAT, so
     * isBackFromSecretChat is set only when the secret list returns data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // A new circle message flags the circle feed for refresh and marks its unread total for
            // the current identity.
            case Constant.NEW_MESSAGE_REQUEST: {
                MXContext.getInstance().saveCircleRefreshMark();
                MXPreferenceEngine.getInstance(this)
                        .saveCircleTotalUnreadMark(String.valueOf(
                                MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()));
            }
            break;
            // One picked person, or two where one is the current identity, counts as a one-to-one
            // chat. For example, [self 7, person 12] drops index 0 and leaves 12. Any picked
            // department turns the choice into a group chat instead.
            case REQUEST_CODE_NEW_CONVERSATION: {
                // 新建会话
                final Intent intent = new Intent(this, ConversationActivity.class);
                ContactsResult contactResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
                int userSize = contactResult.getPersonResult().size();
                boolean findInterlocutor = false;
                if (userSize == 1) {
                    findInterlocutor = true;
                } else if (userSize == 2) {
                    List<WBPersonPO> choicePerson = contactResult.getPersonResult();
                    WBPersonPO person1 = choicePerson.get(0);
                    WBPersonPO person2 = choicePerson.get(1);
                    if (person1.getId() == currentUserInfo.getCurrentIdentity().getId()) {
                        findInterlocutor = true;
                        contactResult.getPersonResult().remove(0);
                    } else if (person2.getId() == currentUserInfo.getCurrentIdentity().getId()) {
                        findInterlocutor = true;
                        contactResult.getPersonResult().remove(1);
                    }
                }

                if (findInterlocutor && (contactResult.getDepartmentResult() == null || contactResult.getDepartmentResult().isEmpty())) {
                    WBPersonPO personPO = contactResult.getPersonResult().get(0);
                    // An existing one-to-one conversation is reused. Otherwise a local draft is
                    // built with the current time as update_at and its own hashCode as a temporary
                    // conversation id, and nothing is sent to the server here.
                    Conversation conversation = DBStoreHelper.getInstance(this).queryConversationByInterlocutor(personPO.getId(),
                            currentUserInfo.getCurrentIdentity().getId(), null, false);
                    if (conversation != null) {
                        intent.putExtra("conversation_object", conversation);
                        WBSysUtils.handleUnreadMessage(MXChatActivity.this, conversation, intent);
                    } else {
                        Conversation newConversation = new Conversation();
                        newConversation.setMulti_user("false");
                        newConversation.setInterlocutor_user_ids(String.valueOf(personPO.getId()));
                        newConversation.setCreator_id(currentUserInfo.getCurrentIdentity().getId());
                        newConversation.setTop_at("");
                        newConversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                        newConversation.setDraft("true");
                        newConversation.setCurrent_user_id(currentUserInfo.getCurrentIdentity().getId());
                        newConversation.setConversation_id(newConversation.hashCode());
                        intent.putExtra("conversation_object", newConversation);
                    }
                    startActivity(intent);
                } else {
                    // Group creation needs the network. On success with a conversation, the
                    // refresh mark is set so onResume reloads the list and the chat opens; a null
                    // result shows a creation-failed toast; failures only hide the spinner.
                    if (!WBSysUtils.isNetworkConnected(this)) {
                        WBSysUtils.toast(this, getString(R.string.mx_toast_network_unavaliable_pls_try_later), android.widget.Toast.LENGTH_SHORT);
                        break;
                    }
                    String inc_user_ids = null;
                    String inc_dpt_ids = null;
                    if (contactResult != null) {
                        inc_user_ids = contactResult.getUseridSB().toString();
                        inc_dpt_ids = contactResult.getDeptidSB().toString();
                    }
                    firstloading.setVisibility(View.VISIBLE);
                    new ConversationService().createNewMultiConversation(inc_user_ids, inc_dpt_ids,
                            new WBViewCallBack(this) {
                                @Override
                                public void success(Object object) {
                                    super.success(object);
                                    if (object != null) {
                                        firstloading.setVisibility(View.GONE);
                                        MXContext.getInstance().saveConversationRefreshMark();
                                        Conversation conversation = (Conversation) object;
                                        intent.putExtra("conversation_object", conversation);
                                        startActivity(intent);
                                    } else {
                                        firstloading.setVisibility(View.GONE);
                                        WBSysUtils.toast(MXChatActivity.this, MXChatActivity.this.getString(R.string.mx_toast_conversation_creat_fail), android.widget.Toast.LENGTH_SHORT);
                                    }
                                }

                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                    firstloading.setVisibility(View.GONE);
                                }
                            });
                }
            }
            break;
            // Only the first picked person is used. An existing secret chat with that person is
            // reopened from the database; otherwise the server supplies the secret conversation
            // before its screen opens.
            case REQUEST_CODE_NEW_SECRET_CONVERSATION:
                // 新建密聊
                ContactsResult contactResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
                WBPersonPO choicePerson = contactResult.getPersonResult().get(0);
                // checkExitConversation is evaluated twice, here and for the lookup below, and
                // both calls scan the conversation list again.
                if (checkExitConversation(choicePerson.getId()) != -1) {
                    UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                    Conversation conversation = DBStoreHelper.getInstance(this).queryConversationByID(checkExitConversation(choicePerson.getId()),
                            currentUser.getCurrentIdentity().getId());
                    if (conversation != null) {
                        Intent intent = new Intent();
                        intent.putExtra("mxkit_from_secret_chat", true);
                        intent.setClass(this, ConversationSecretActivity.class);
                        intent.putExtra("conversation_object", conversation);
                        WBSysUtils.handleUnreadMessage(MXChatActivity.this, conversation, intent);
                        startActivity(intent);
                    }
                } else {
                    new ConversationService().getSecretConversationInfo(this, String.valueOf(choicePerson.getId()),
                            new WBViewCallBack(this) {
                                @Override
                                public void success(Object object) {
                                    super.success(object);
                                    Conversation conversation = (Conversation) object;
                                    Intent intent = new Intent(MXChatActivity.this, ConversationSecretActivity.class);
                                    WBSysUtils.handleUnreadMessage(MXChatActivity.this, conversation, intent);
                                    intent.putExtra("mxkit_from_secret_chat", true);
                                    intent.putExtra("conversation_object", conversation);
                                    startActivity(intent);
                                }

                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }
                            });
                }
                break;
            case REQUEST_CODE_NEW_SECRET_CHAT:
                isBackFromSecretChat = true;
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns the id of the first secret chat whose interlocutor ids list receiverID as a whole
     * entry, or -1 when none does.
     */
    private int checkExitConversation(int receiverID) {
        for (Conversation conversation : MXUIEngine.getInstance().getChatManager().queryConversationList(this)) {
            // Wrapping both sides in commas matches whole ids only: with ids "12,34" and receiver
            // 3, ",12,34," does not contain ",3,", whereas a bare contains("3") would match.
            // Unlike loadConversationList, this scans the unfiltered list, since it looks only for
            // secret chats.
            if (conversation.isSecretChat() && ("," + conversation.getInterlocutor_user_ids() + ",").contains("," + receiverID + ",")) {
                return conversation.getConversation_id();
            }
        }
        return -1;
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registerReceiver call in onCreate.
        unregisterReceiver(refreshBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * netId is not read; the identity is fetched afresh, its network id stored, and the list
     * reloaded with a jump to the top.
     */
    private void netWorkChange(int netId) {
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
            nodata.setVisibility(View.GONE);
            currentNetId = currentUserInfo.getCurrentIdentity().getNetwork_id();
            loadConversationList(true);
        }
    }

    /**
     * The host's back listener decides; with none registered, back is reported as not handled.
     */
    protected boolean handleBack() {
        ChatManager.HomeScreenBackListener listener = chatManager.getBackListener();
        if (listener != null) {
            return listener.onBack(MXChatActivity.this);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // For the back key super.onKeyDown is not called, so that method's default back
                // handling is skipped and the result of handleBack is returned instead.
                return handleBack();
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Does nothing before onCreate has created the handler; otherwise the smooth scroll is posted
     * to the main thread.
     */
    public void scrollToTop() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    xlist.smoothScrollToPositionFromTop(0, 0);
                }
            });
        }
    }

    /**
     * Cycles through unread rows. With unread rows [2, 5, 9] and top row 3, it jumps to 5 and
     * disarms the search. If no scroll callback runs before the next call, it jumps back to 2. If
     * every unread row is at or above the top row, or none exists, it scrolls to the top.
     */
    public void scrollToFirstUnread() {
        synchronized (displayConversationList) {
            unReadConversationPosition.clear();
            for (int i = 0; i < displayConversationList.size(); i++) {
                if (displayConversationList.get(i).getUnread_messages_count() != 0) {
                    unReadConversationPosition.add(i);
                }
            }
            if (unReadConversationPosition.isEmpty()) {
                xlist.smoothScrollToPositionFromTop(0, 0);
                return;
            }
            for (int i = 0; i < unReadConversationPosition.size(); i++) {
                if (!isUnreadScroll) {
                    xlist.smoothScrollToPositionFromTop(unReadConversationPosition.get(0), 0);
                    break;
                } else if (unReadConversationPosition.get(i) > firstVisibleItem) {
                    isUnreadScroll = false;
                    xlist.smoothScrollToPositionFromTop(unReadConversationPosition.get(i), 0);
                    break;
                } else {
                    if (i == unReadConversationPosition.size() - 1) {
                        xlist.smoothScrollToPositionFromTop(0, 0);
                    }
                }
            }
        }
    }

    /**
     * Runs the resume work without registering this activity with ChatManager, and the flag stays
     * cleared for later resumes too.
     */
    public void invisibleOnScreen() {
        needSetActivity = false;
        onResume();
    }

    /**
     * Calls onPause directly, which drops the ChatManager links just as a real pause does.
     */
    public void goneOnScreen() {
        onPause();
    }

    /**
     * Lets a host deliver activity results to this instance; they follow the same handling as real
     * results, including the null-data check.
     */
    public void fakeOnActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
