/*
 * Singleton helper for conversation screens. It picks the apps for the chat's More panel by
 * conversation type, and it runs two local-database searches over one conversation's messages for
 * the current identity, one by time range and one by text. The date search opens
 * ConversationActivity itself, while the text search returns its matches to the caller.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppDetailConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;

import java.util.Calendar;
import java.util.List;

public class ConversationController {

    private static ConversationController instance;

    private static Object lock = new Object();

    /**
     * Lazily creates the shared instance on the first call and returns it on later calls.
     */
    public static ConversationController getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new ConversationController();
            }
        }
        return instance;
    }

    /**
     * 根据会话类型获取"更多"面板中的应用
     */
    public List<AppInfo> getAppsInMore(Context context,
                                       Conversation mConversation) {
        // OCU is checked before multi-user, so an OCU conversation maps to the OCU location even
        // if it is also multi-user; anything else falls to the single-chat location.
        String location = null;
        if (mConversation.isOCUConversation())
            location = AppDetailConfig.APP_LOCATION_IMMORE_OCU;
        else if (mConversation.isMultiUser())
            location = AppDetailConfig.APP_LOCATION_IMMORE_MUTI;
        else
            location = AppDetailConfig.APP_LOCATION_IMMORE_SINGLE;

        List<AppInfo> apps = AppCenterController.getInstance()
                .getAppsByLocation(context, location);
        return apps;

    }




    /**
     * 通过选择的时间获得消息内容
     */
    public void handleConversationMsgListByDate(Context context, Calendar c1, Calendar c2, int conversationID) {
        // c1 and c2 bound the query as epoch milliseconds, start first and end second.
        long startTime = c1.getTimeInMillis();
        long endTime = c2.getTimeInMillis();
        UserAccount u = MXCacheManager.getInstance().getCurrentUser();
        // Falls back to identity ID 0 when no user or identity is cached.
        int currentUserID = 0;
        if ( u!= null && u.getCurrentIdentity() != null) {
            currentUserID = u.getCurrentIdentity().getId();
        }
        List<ConversationMessage> list = DBStoreHelper.getInstance(context).queryConversationMsgByMillis(startTime,endTime,currentUserID,conversationID);
        Conversation mConversation = DBStoreHelper.getInstance(context).queryConversationByID(conversationID, currentUserID);
        // With matches, the conversation is opened as a search result anchored at the row ID of
        // the first message the query returned; with none, a no-data toast is shown. If there are
        // matches but the conversation row is missing, nothing happens.
        if(list.size()!=0){
            if (mConversation!= null){
               mConversation.setLast_msg_row_id(list.get(0).getId());
               mConversation.setSearchResult(true);
               Intent intent = new Intent(context, ConversationActivity.class);
               WBSysUtils.handleUnreadMessage(context,mConversation,intent);
               intent.putExtra("conversation_object", mConversation);
               context.startActivity(intent);
                }
            }else{
            WBSysUtils.toast(context,R.string.mx_conversation_seatch_by_date_no_data,Toast.LENGTH_SHORT);
        }

    }

    /**
     * 搜索该会话下面相关文本内容
     */
    public List<ConversationMessage> handleSearchConversationMsf(Context context, int conversationID, String condition) {
        UserAccount u = MXCacheManager.getInstance().getCurrentUser();
        // Uses the same fallback to identity 0 as the date search. The list is returned as
        // queried, and ConversationChatRecordSearchActivity filters out system messages itself.
        int currentUserID = 0;
        if ( u!= null && u.getCurrentIdentity() != null) {
            currentUserID = u.getCurrentIdentity().getId();
        }
        return  DBStoreHelper.getInstance(context).queryConversationMsgByCondition(condition,currentUserID,conversationID);
    }






}
