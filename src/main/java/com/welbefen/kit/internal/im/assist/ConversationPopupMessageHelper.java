/*
 * Decides whether a received popup-type conversation message should open a full-screen web popup,
 * and keeps the popup state in shared preferences: conversation id, invalid time, shown flag, URL
 * and a last-seen flag. handleReceivedMessaagesFromSync reduces a synced batch to its last message
 * and hands it to handleReceivedMessaage. That method compares the message's invalid time with the
 * current time and records the new popup state. It lowers the conversation's unread count, locally
 * or after fetching the conversation from the server, then starts MXPopUpWebActivity unless the
 * app is unable to show it. Both entry points are synchronized on the singleton, so messages are
 * processed one at a time.
 */
package com.welbefen.kit.internal.im.assist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXPopUpWebActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public class ConversationPopupMessageHelper {
    private static ConversationPopupMessageHelper uniqueInstance = null;

    /**
     * The null check and the creation both run under the class lock, so concurrent first calls
     * still yield a single shared instance.
     */
    public static ConversationPopupMessageHelper getInstance() {
        synchronized (ConversationPopupMessageHelper.class) {
            if (uniqueInstance == null) {
                synchronized (ConversationPopupMessageHelper.class) {
                    uniqueInstance = new ConversationPopupMessageHelper();
                }
            }
        }
        return uniqueInstance;
    }

    public synchronized void handleReceivedMessaage(Context mContext, ConversationMessage msg, int network_id) {
        // Converts the message's invalid time to "yyyy-M-d HH:mm:ss" and measures it against the
        // current date string. A negative result drops the message with no state change, and zero
        // stores state but never opens the popup.
        int timeInterval = SystemDateUtils.msecDiffer(SystemDateUtils.iso8601ToCustomerDate(msg.getInvalid_time(), "yyyy-M-d HH:mm:ss"), SystemDateUtils.getNowDateString());
        if (timeInterval >= 0) {
            String url = "";
            // The last-seen flag becomes true only when the previous popup was marked shown and
            // its stored invalid time is empty or its conversation id is 0. Every other case
            // clears it.
            if (MXSharePreferenceEngine.isPopupShowed(mContext)) {
                if (TextUtils.isEmpty(MXSharePreferenceEngine.getPopupInvalidTime(mContext)) || MXSharePreferenceEngine.getPopupConversationId(mContext) == 0) {
                    MXSharePreferenceEngine.setIsHasLastSeenMsg(mContext, true);
                } else {
                    MXSharePreferenceEngine.setIsHasLastSeenMsg(mContext, false);
                }

            } else {
                MXSharePreferenceEngine.setIsHasLastSeenMsg(mContext, false);
            }
            // The new message's popup state is stored, marked as not yet shown, before any check
            // that could skip the popup. hasLastSeenMsg is read back only afterwards.
            MXSharePreferenceEngine.setPopupConversationId(mContext, msg.getConversation_id());
            MXSharePreferenceEngine.setPopupShowed(mContext, false);
            MXSharePreferenceEngine.setPopupInvalidTime(mContext, msg.getInvalid_time());
            boolean hasLastSeenMsg = MXSharePreferenceEngine.hasLastSeenMsg(mContext);
            // With no logged-in user the network is 0, so only messages whose network_id is also 0
            // can pass the check below.
            int curNetwork = MXAPI.getInstance(mContext).currentUser() != null ? MXAPI.getInstance(mContext).currentUser().getNetworkID() : 0;
            if (timeInterval > 0 && !hasLastSeenMsg && network_id == curNetwork) {
                // The popup URL is the first article's URL, or stays empty when the message has no
                // articles.
                List<ConversationMessageArticle> article = msg.getArticleList();
                if (article != null && article.size() > 0) {
                    url = article.get(0).getUrl();
                }
                MXSharePreferenceEngine.setPopupUrl(mContext, url);
                msg.setIsPopUpFlag(true);
                UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                int conversationid = msg.getConversation_id();
                // Identity 0 is used for the database lookup when no user is cached.
                int identityid = 0;
                if (user != null) {
                    identityid = user.getCurrentIdentity().getId();
                }
                Conversation conv = DBStoreHelper.getInstance(mContext).queryConversationByID(conversationid, identityid);

                if (conv != null) {
                    // The locally stored conversation has its unread count lowered by one so the
                    // popup message is not counted as unread.
                    int unread = conv.getUnread_messages_count() - 1;
                    DBStoreHelper.getInstance(mContext).updateConversationUnread(conv, unread);
                } else {
                    // If the conversation is not in the local database it is fetched from the
                    // server. The callback lowers the unread count by one there, clamps it at 0,
                    // stores it and refreshes the chat list. A null result only shows a toast.
                    ConversationService conversarionService = new ConversationService();
                    conversarionService.getConversationInfo(conversationid, network_id, new WBViewCallBack(mContext) {

                        @Override
                        public void success(Object t) {
                            if (t == null) {
                                WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_conversation_get_fail), Toast.LENGTH_SHORT);
                            } else {
                                Conversation conversation = (Conversation) t;
                                int unread = 0;
                                unread = conversation.getUnread_messages_count() - 1;
                                if (unread < 0) {
                                    unread = 0;
                                }
                                DBStoreHelper.getInstance(context).updateConversationUnread(conversation, unread);
                                ChatController.getInstance().refreshChatList(mContext);
                            }
                        }

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }
                    });
                }
                // Marked as shown before the foreground checks, so an early return below leaves
                // the id, invalid time and URL stored with shown set to true.
                MXSharePreferenceEngine.setPopupShowed(mContext, true);


                boolean isStartGesturePsd = MXKit.getInstance().isStartGesturePsd();
                boolean isForeground = MXKit.getInstance().isForeground();
                String topActivity = MXKit.getInstance().getTopActivity(mContext);
                // 开启手势密码直接跳过处理
                if (isStartGesturePsd || !isForeground || topActivity.contains("LoadingActivity")) {
                    return;
                }

                MXLog.log("mxpush", "[PD]  return isStartGesturePsd is {}and isForeGround is {}", isStartGesturePsd, isForeground);

                Intent i = new Intent(mContext, MXPopUpWebActivity.class);
                i.putExtra("MXKIT_WEB_LAUNCH_URL", url);
                i.putExtra("MXKIT_WEB_IS_POPUP", true);
                // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in need not be an
                // Activity. CLEAR_TOP reuses an existing popup activity in the task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(i);

                // Once the popup is launched, the stored id, invalid time and shown flag are
                // reset, so the next message is judged without a pending popup.
                MXSharePreferenceEngine.setPopupConversationId(mContext, 0);
                MXSharePreferenceEngine.setPopupInvalidTime(mContext, "");
                MXSharePreferenceEngine.setPopupShowed(mContext, false);

            }
        }
    }

    public synchronized void handleReceivedMessaagesFromSync(Context mContext, List<ConversationMessage> mPopConversationMsg) {
        if (mPopConversationMsg == null || mPopConversationMsg.isEmpty()) {
            return;
        }
        if (mPopConversationMsg != null && mPopConversationMsg.size() > 0) {
            // Only the last message of the synced list is handled. Earlier popup messages in the
            // same batch are ignored.
            ConversationMessage conversationMsg = mPopConversationMsg.get(mPopConversationMsg.size() - 1);
            handleReceivedMessaage(mContext, conversationMsg, conversationMsg.getNetwork_id());
        }
    }

}
