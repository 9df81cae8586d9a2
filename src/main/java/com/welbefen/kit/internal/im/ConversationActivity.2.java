package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ChatConversation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.adapter.ConversationMessageAdapter;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen for one conversation. It keeps the message list, title bar and header callbacks in
 * step with the current Conversation, which can be swapped from a draft to a real conversation
 * while the screen is open.
 */
public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

    private ScreenShotListenManager screenShotListenManager;

    /**
     * Registers the screenshot listener under this class's simple name. The listener is attached
     * before startListen so no shot is missed.
     */
    private void startScreenShotListen(final Context context) {
        screenShotListenManager = ScreenShotListenManager.newInstance(context);
        screenShotListenManager.setTagActivtiy(getClass().getSimpleName());
        screenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                // Does nothing unless the current user's client settings allow screenshots.
                if (!MXCacheManager.getInstance()
                        .getClientSettings(MXCacheManager.getInstance().getCurrentUser().getAccount_id())
                        .isAllow_screenshot()) {
                    return;
                }

                // Screenshot notices are only posted in real, non-draft conversations that are not
                // OCU conversations.
                if (mConversation != null && !mConversation.isDraft() && !mConversation.isOCUConversation()) {
                    // The message goes into the cache and onto the screen before it is sent, so it
                    // shows at once. The send callback only updates its state.
                    final ConversationMessage cm = chatMessageController.createScreenShotMessage(context, mConversation);
                    // The cache is filled at the same end the list shows new messages: the top for
                    // DESC order, the bottom otherwise.
                    if (isReverseOrder) {
                        ConversationMessageCache.getInstance().addConversationMessageToTop(cm);
                    } else {
                        ConversationMessageCache.getInstance().addConversationMessage(cm);
                    }
                    refreshConversationMessage(cm, false);
                    refreshConversation(mConversation);

                    chatMessageController.sendScreenShotMessage(context, mConversation, cm, new WBViewCallBack(context) {

                        @Override
                        public void success(Object obj) {
                            super.success(obj);
                            if (obj == null) {
                                // A success callback with no result object marks the message with
                                // send state 2.
                                cm.setMessageSendState(2);
                            }
                        }
                    });
                }
            }
        });

        screenShotListenManager.startListen();
    }

    private boolean isFromDocView;
    private int currentUserID;
    protected Conversation mConversation;
    private ConversationOcuInfo cOcuInfo;
    private ConversationOCUOwner cOcuOwner;
    private boolean isIncludeMultiConversation;
    private ConversationMessageAdapter adapter;
    private ConversationListView list;
    private int syncLastMessageID;

    protected TextView conversationTitle;
    protected MXVariableTextView conversationSecret;
    protected ImageButton personDetailButton;
    protected ImageButton personMultiDetailButton;
    private ImageButton personOcuDetailButton;
    private LinearLayout headerContainer;
    private MXButton saveTitleRigntButton;
    private MXButton cancleLeftButton;
    private ImageButton backButton;
    private ConversationEditText textContent;
    private GestureDetector mGestureDetector;
    private View black_place_holder;
    private ConversationMessageSender.ConversationMessageFileUploadCallBack sendMessageCallbBack;
    private boolean isNeedBackToRoot;
    private List<ContactPeople> chattingPeoples;
    private List<ContactPeople> vipPeoples;
    private int initUnReadMessageCount;
    private int unReadMessageCount;
    private List<String> mVipList;
    private final Object mLock = new Object();
    private List<ConversationMessage> messages;
    private List<ConversationMessage> adapterData;
    private ChatController chatMessageController;

    private ChatManager.ChatStatesChangeListener mStatesChangeListener;
    private com.welbefen.kit.ui.chat.ChatController mChatHeaderController;

    private boolean isInitLoad;
    private boolean isReverseOrder;

    private void createReVerificationFriendSystemMsg(String errorMsg) {
        ConversationMessage message = new ConversationMessage();
        message.setConversation_id(mConversation.getConversation_id());
        message.setCurrent_user_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setSystem("true");
        message.setMessage_type("system_message");
        message.setMessageSendState(1);
        // The id comes from hashCode because no server id exists for a local message. The row id
        // from the insert is stored separately.
        message.setMessage_id(message.hashCode());
        String s = "<br/><a href=\"#verification://" + mConversation.getInterlocutor_user_ids() + "\">" + getString(R.string.mx_send_add_new_friend_text) + "</a>";
        message.setBody_text(errorMsg + s);

        DBStoreHelper instance = DBStoreHelper.getInstance(this);
        message.setId(instance.insertLocalMessage(message));
        // The conversation's last message is set to this notice, and a refresh mark is saved so
        // the conversation list is reloaded.
        instance.updateConversationLastMessage(message, mConversation.getConversation_id(),
                currentUserID);
        updateCurrentConversationState(instance);
        MXContext.getInstance().saveConversationRefreshMark();
        if (isReverseOrder) {
            ConversationMessageCache.getInstance().addConversationMessageToTop(message);
        } else {
            ConversationMessageCache.getInstance().addConversationMessage(message);
        }
        refreshConversationMessage(message, false);
        refreshConversation(mConversation);
    }

    /**
     * Switches the screen to c and rebuilds people, VIPs and the title. Null is ignored.
     */
    private void refreshConversation(Conversation c) {
        if (c == null) {
            return;
        }

        boolean onlyLoadMessage = false;
        if (mConversation != null) {
            // The draft check must read the old mConversation before it is replaced below. The
            // draft's cached messages are dropped, and loading is marked as not started so
            // loadMessageList can run again.
            if (mConversation.isDraft()) {
                onlyLoadMessage = true;
                isInitLoad = false; // 释放数据加载标识符
                ConversationMessageCache.getInstance().clearConversationMessages(mConversation.getConversation_id());
            }
        }

        mConversation = c;
        prepareConversationUsers();
        // The VIP ids are the database list followed by any conversation ids not already present,
        // so there are no duplicates. For example, db [1,2] and conversation [2,3] give [1,2,3].
        if (mConversation.isMultiUser()) {
            mVipList.clear();
            List<String> vList = DBStoreHelper.getInstance(this).queryVipConactIDList(currentUserID);
            List<String> idList = mConversation.getVipIDList();
            if (vList != null && !vList.isEmpty()) {
                mVipList.addAll(vList);
            }

            if (idList != null && !idList.isEmpty()) {
                for (String s : idList) {
                    if (!mVipList.contains(s)) {
                        mVipList.add(s);
                    }
                }
            }
        }
        initTitleBar();
        callbackHeaderInit();

        // The draft id is cleared before the real conversation id is set, so only one of them is
        // current.
        MXContext.getInstance().resetCurrentDraftConversationID();
        MXContext.getInstance().setCurrentConversationID(mConversation.getConversation_id());

        // Only after leaving a draft: the new conversation's cache is cleared too and messages are
        // reloaded from scratch.
        if (onlyLoadMessage) {
            ConversationMessageCache.getInstance().clearConversationMessages(mConversation.getConversation_id());
            loadMessageList();
        }
    }

    /**
     * Adds cm to the in-memory list and redraws it. When isTextMessage is true, it also clears the
     * input and sends cm. In ascending order the list always ends with one placeholder once it is
     * non-empty. For example, [a, b, ph] becomes [a, b, cm, ph].
     */
    private void refreshConversationMessage(ConversationMessage cm, boolean isTextMessage) {
        synchronized (mLock) {
            if (isReverseOrder) {
                // Newest first: the message goes on top and no placeholder is kept.
                messages.add(0, cm);
            } else if (messages.size() == 0) {
                messages.add(cm);
                messages.add(createPlaceHolderMessage());
            } else if (messages.size() == 2) {
                // replace the trailing place holder so it stays last
                messages.remove(1);
                messages.add(cm);
                messages.add(createPlaceHolderMessage());
            } else {
                // insert before the trailing place holder
                messages.add(messages.size() - 1, cm);
            }
            // The adapter gets a full copy of messages on the UI thread, then scrolls to the end
            // where new messages appear.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapterData.clear();
                        adapterData.addAll(messages);
                        adapter.notifyDataSetChanged();
                        if (isReverseOrder) {
                            listScrollStart(0L);
                            list.setSelection(0);
                        } else {
                            listScrollEnd(0L);
                            list.setSelection(adapterData.size());
                        }
                    }
                }
            });
            // The message is already shown before sending, so the send callback only changes its
            // state.
            if (isTextMessage) {
                textContent.setText("");
                ConversationMessageSender.getInstance().sendTextMessage(this, mConversation, cm, sendMessageCallbBack);
            }
        }
    }

    /**
     * Reads the conversation and options from the launching intent. The unread count defaults to 0
     * and seeds both unread counters.
     */
    protected void handleIntentData() {
        Intent i = getIntent();
        mConversation = (Conversation) i.getSerializableExtra("conversation_object");
        MXLog.log("mxdebug", "[ConversationActivity][handleIntentData]mConversation is {}", mConversation);
        isNeedBackToRoot = i.getBooleanExtra("conversation_back", false);
        initUnReadMessageCount = i.getIntExtra("conversation_unread", 0);
        unReadMessageCount = initUnReadMessageCount;
    }

    /**
     * Saved-state keys are prefixed with the package name. If no conversation was saved, the
     * values from the intent are kept and the other saved fields are ignored.
     */
    private void handleSaveData(Bundle bundle) {
        Conversation saveC = (Conversation) bundle.getSerializable(getPackageName() + ".conversation_object");
        if (saveC == null) {
            return;
        } else {
            mConversation = saveC;
        }
        isNeedBackToRoot = bundle.getBoolean(getPackageName() + ".conversation_back");
        initUnReadMessageCount = bundle.getInt(getPackageName() + ".conversation_unread", 0);
    }

    /**
     * Sets nothing unless a current user with an identity exists. currentUserID must be set before
     * prepareConversationUsers, because that method compares against it.
     */
    private void initData() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            if (mConversation != null) {
                prepareConversationUsers();
                // A draft has no conversation id yet, so it is tracked by its interlocutor ids
                // instead.
                if (mConversation.isDraft()) {
                    MXContext.getInstance().saveCurrentDraftConversationID(
                            mConversation.getInterlocutor_user_ids());
                } else {
                    MXContext.getInstance().setCurrentConversationID(mConversation.getConversation_id());
                    syncLastMessageID = mConversation.getLast_msg_id();
                }

                if (mConversation.isOCUConversation()) {
                    // An OCU conversation with no known participant returns early. This skips the
                    // order, listener and VIP setup below.
                    if (chattingPeoples == null || chattingPeoples.isEmpty()) {
                        return;
                    }

                    if (chattingPeoples != null && !chattingPeoples.isEmpty()) {
                        // The OCU owner is looked up from the first participant. The OCU info is
                        // only taken from the cache when that owner exists.
                        ContactPeople cp = chattingPeoples.get(0);
                        if (cp != null) {
                            DBStoreHelper helper = DBStoreHelper.getInstance(this);
                            cOcuOwner = helper.queryConversationOCUOwner(cp.getPerson_id(), currentUserID);
                        }
                    }

                    if (cOcuOwner != null) {
                        cOcuInfo = MXCacheManager.getInstance().cachedOcu(String.valueOf(currentUserID),
                                cOcuOwner.getOcuID());
                    }
                }

                // The case of the order value is ignored. Any value other than DESC leaves the
                // current order flag as it is.
                if ("DESC".equalsIgnoreCase(mConversation.getMessage_order())) {
                    isReverseOrder = true;
                }
                mStatesChangeListener = MXUIEngine.getInstance().getChatManager().getChatStatesChangeListener();
                if (mConversation.isMultiUser()) {
                    mVipList.clear();
                    List<String> vList = DBStoreHelper.getInstance(this).queryVipConactIDList(currentUserID);
                    List<String> idList = mConversation.getVipIDList();
                    if (vList != null && !vList.isEmpty()) {
                        mVipList.addAll(vList);
                    }

                    if (idList != null && !idList.isEmpty()) {
                        for (String s : idList) {
                            if (!mVipList.contains(s)) {
                                mVipList.add(s);
                            }
                        }
                    }
                }
            }
        }
    }

    // 头部视图初始化回调
    private void callbackHeaderInit() {
        if (mStatesChangeListener != null) {
            mStatesChangeListener.onInitHeaderView(ConversationActivity.this, convertChatInstance(),
                    mChatHeaderController);
        }
    }

    // 消息适配器初始化回调
    private void callbackAdapterInit() {
        // The adapter always ends up with an interceptor. A default one is used when no listener
        // is set or the listener returns null. adapter must already exist.
        if (mStatesChangeListener != null) {
            MXChatMessageInterceptor interceptor = mStatesChangeListener.onInitMessageAdapter(ConversationActivity.this,
                    convertChatInstance());
            if (interceptor != null) {
                adapter.setInterceptor(interceptor);
            } else {
                adapter.setInterceptor(new MXChatMessageInterceptor());
            }
        } else {
            adapter.setInterceptor(new MXChatMessageInterceptor());
        }
    }

    /**
     * Returns null when there is no conversation.
     */
    private ChatConversation convertChatInstance() {
        if (mConversation != null) {
            ChatConversation c = new ChatConversation();
            c.setId(mConversation.getId());
            c.setChatID(mConversation.getConversation_id());
            c.setMultiUser(mConversation.isMultiUser());
            c.setDraft(mConversation.isDraft());

            // The OCU id is only set when the OCU info was found in the cache.
            if (mConversation.isOCUConversation()) {
                if (cOcuInfo != null) {
                    c.setOcuID(cOcuInfo.getOcu_id());
                }
            }

            // An empty conversation name falls back to the interlocutor's name.
            if (mConversation.getConversation_name() != null && !"".equals(mConversation.getConversation_name())) {
                c.setName(mConversation.getConversation_name());
            } else {
                c.setName(mConversation.getInterlocutor_user_name());
            }
            return c;
        } else {
            return null;
        }
    }

    /**
     * Rebuilds chattingPeoples from the comma-separated interlocutor ids. Ids missing from the
     * person cache are skipped. With no ids, chattingPeoples stays null, not empty.
     */
    private void prepareConversationUsers() {
        isIncludeMultiConversation = false;
        if (chattingPeoples != null) {
            chattingPeoples.clear();
            chattingPeoples = null;
        }

        String ids = mConversation.getInterlocutor_user_ids();
        if (ids != null && !"".equals(ids)) {
            chattingPeoples = new ArrayList<ContactPeople>();
            String[] param = ids.split(",");
            for (int i = 0; i < param.length; i++) {

                CachePerson cp = MXPersonCacheHolder.getInstance().getCachePersonByID(this, param[i]);
                if (cp != null) {
                    ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                    int personID = cp.getPersonID();
                    // Marks the case where the current user is among the participants of a
                    // multi-user conversation.
                    if (mConversation.isMultiUser() && personID == currentUserID) {
                        isIncludeMultiConversation = true;
                    }
                    people.setPerson_id(personID);
                    people.setPerson_name(cp.getName());
                    people.setLogin_name(cp.getLogin_name());
                    people.setAvatar_url(cp.getAvatarUrlForDB());
                    people.setPinyin(cp.getPinyin());
                    people.setShort_pinyin(cp.getShort_pinyin());
                    chattingPeoples.add(people);
                }
            }
        }

        // VIP people are appended to the existing vipPeoples list. That list is cleared here but
        // not created here.
        if (vipPeoples != null) {
            vipPeoples.clear();
        }
        ids = mConversation.getVip_ids();
        if (ids != null && !"".equals(ids)) {
            String[] param = ids.split(",");
            for (int i = 0; i < param.length; i++) {
                CachePerson cp = MXPersonCacheHolder.getInstance().getCachePersonByID(this, param[i]);
                if (cp != null) {
                    ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                    people.setAvatar_url(cp.getAvatarUrlForDB());
                    people.setPerson_id(cp.getPersonID());
                    people.setPerson_name(cp.getName());
                    people.setPinyin(cp.getPinyin());
                    people.setShort_pinyin(cp.getShort_pinyin());
                    people.setLogin_name(cp.getLogin_name());
                    vipPeoples.add(people);
                }
            }
        }
    }

    private void initView() {
        black_place_holder = findViewById(R.id.black_place_holder);
        list = (ConversationListView) findViewById(R.id.listview);
        // The watermark background is only drawn for chats that are not secret.
        if (!mConversation.isSecretChat()) {
            WBSysUtils.showWatermarkBackground(list, WindowUtils.getDisplayMetrics(this).density);
        }
        mGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Either event can be null, for example when the down event was not seen.
                if (e1 == null || e2 == null)
                    return false;
                // left to right with little vertical movement
                if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200
                        && e2.getY() - e1.getY() < 50 && e2.getY() - e1.getY() > -50) {
                    // Closes the screen on a right swipe of more than 100 px at more than 200 px/s
                    // with less than 50 px of vertical drift. The gesture is never consumed, so
                    // the list still scrolls.
                    finishSelf();
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });

        headerContainer = (LinearLayout) findViewById(R.id.view_header);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        saveTitleRigntButton = (MXButton) findViewById(R.id.title_right_save_button);
        cancleLeftButton = (MXButton) findViewById(R.id.btn_mx_system_title_cancel);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelf();
            }
        });

        conversationTitle = (TextView) findViewById(R.id.title_name);
        conversationSecret = (MXVariableTextView) findViewById(R.id.title_secret);
        personDetailButton = (ImageButton) findViewById(R.id.right_btn_check_person_detail);
        personMultiDetailButton = (ImageButton) findViewById(R.id.right_btn_check_person_multi_detail);
        personOcuDetailButton = (ImageButton) findViewById(R.id.right_btn_check_person_ocu_detail);
        // The title bar is set up before the header callback, so listeners see the finished
        // default header.
        initTitleBar();
        callbackHeaderInit();
        handleGraphView();
        handleCustomHeaderView();
        handleFooterView();
    }

    private void handleShareDoc() {
        Intent intent = getIntent();
        isFromDocView = intent.getBooleanExtra("from_docview", false);
        if (isFromDocView) {
            // The picked files are read under FilePickerParcelObject's canonical class name. They
            // are only read when opened from the document view.
            FilePickerParcelObject parcelObject = intent
                    .getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
            handlePickerFiles(parcelObject);
        }
    }

}
