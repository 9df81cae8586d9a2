/*
 * Handles clicks on a circle message's action views by matching the clicked view's id against
 * fixed resource ids, so each action view must carry one of those ids. Reply, topic change and
 * error report start an activity for result. Like and collection call a service with a
 * WBViewCallBack. Share and more options are handed to the MessageChangeListener, and any other id
 * is forwarded to the user event listener registered on CircleManager. The like branch edits the
 * message's liked_by attribute in place and uses isRunningRequest to keep a second like request
 * from starting while one is pending.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.circle.CircleManager;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import java.util.HashMap;
import java.util.List;

/**
 * One instance is bound to one message, and the action is chosen per click, so a single instance
 * can serve every action view of that message.
 */
public class CircleMessageEventListener implements View.OnClickListener {
    /**
     * The same object is edited in place by the like branch and then handed to the change
     * listener, so the listener sees the updated like list and count.
     */
    private MessagePO message;

    /**
     * Set just before a like request is sent and cleared in both success and failure, so a double
     * tap cannot send two opposite toggles.
     */
    private boolean isRunningRequest = false;

    private Context mContext;

    /**
     * Receives messageDataChange after a like, messageShare and messageMoreOption, and can be
     * swapped through setChangeListener after construction.
     */
    private MessageChangeListener changeListener;

    /**
     * This and eventId are read only in the fallback branch, where they are passed to the user
     * event listener.
     */
    private String parameter;

    private String eventId;

    public void setChangeListener(MessageChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public CircleMessageEventListener(Context ctx, MessagePO messagePO, MessageChangeListener changeListener){
        this.mContext = ctx;
        this.message = messagePO;
        this.changeListener = changeListener;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getId() {
        return eventId;
    }

    public void setId(String id) {
        this.eventId = id;
    }

    @Override
    public void onClick(View v) {
        // The branches test string resource ids as well as one view id, which only match when the
        // views were given these ids.
        final int id = v.getId();
        if(id == R.string.circle_quick_comment_id_reply) {
            Intent intent = new Intent(mContext,MessageReplyActivity.class);
            // The message item id is sent as a string, for example 15 becomes "15".
            intent.putExtra("replied_to_id", String.valueOf(message.getMessageItemPO().getId()));
            intent.putExtra("send_group_key", message.getGroupPO());
            // A custom activity registered on the CircleManager is preferred for starting the
            // reply screen, so its onActivityResult receives the reply request code. Otherwise
            // mContext is cast to Activity and must be one.
            Activity globalActivity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
            if(globalActivity == null){
                ((Activity) mContext).startActivityForResult(intent, Constant.MESSAGE_REPLY_UPDATE);
            }else{
                globalActivity.startActivityForResult(intent,Constant.MESSAGE_REPLY_UPDATE);
            }

        } else if(id == R.string.circle_quick_comment_id_like) {
            // Ignores the tap while an earlier like request is still waiting for its callback.
            if (isRunningRequest)
                return;
            isRunningRequest = true;
            final int messageId = message.getMessageItemPO().getId();
            final MessageAttributePO messageAttributePo = message.getMessageItemPO().getLiked_by();
            if (messageAttributePo == null) {
                return;
            }
            final List<String> ids = messageAttributePo.getIds();
            final int currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
             // The current user counts as having liked the message when their identity id, as a
             // string, is in the liker list; for example id 42 matches the entry "42".
             final boolean isliked = ids.contains(String.valueOf(currentUserID));
            WBMessageService wbmessageService = new WBMessageService();
            // Sends the opposite of the current state, so a message already liked by user 42 gets
            // an unlike request.
            wbmessageService.likeMessage(messageId,!isliked, new WBViewCallBack(mContext) {
                @Override
                public void success(Object obj) {
                    // The click event is reported with an empty attribute map.
                    HashMap map = new HashMap();
                    MXKit.getInstance().callBackClickNumberEvent(mContext, "mx_circles_like",map);
                    isRunningRequest = false;
                    super.success(obj);
                    // Mirrors the server change locally: with count 3 and "42" present, "42" is
                    // removed and the count becomes 2; otherwise "42" is put at the front and the
                    // count becomes 4.
                    int count = messageAttributePo.getCount();
                    if (isliked == true) {
                        ids.remove(String.valueOf(currentUserID));
                        messageAttributePo.setCount(--count);
                    } else {
                        ids.add(0, String.valueOf(currentUserID));
                        messageAttributePo.setCount(++count);
                    }
                    // Tells the listener to redraw the message with the updated like data.
                    changeListener.messageDataChange(message);
                }

                @Override
                public void failure(MXError error) {
                    isRunningRequest = false;
                    // Clears the guard before the base callback handles the error, so the user can
                    // tap again.
                    super.failure(error);
                }
            });
        }else if( id == R.string.circle_quick_comment_id_share){
            HashMap map = new HashMap();
            MXKit.getInstance().callBackClickNumberEvent(mContext, "mx_circles_share",map);
            changeListener.messageShare(message);
        }else if(id == R.id.more_container){
            changeListener.messageMoreOption(message);
        }else if(id == R.string.circle_quick_comment_id_collection) {
            final int messageId = message.getMessageItemPO().getId();
            final int threadId = message.getThreadVO().getId();
            final CollectionService collectionService=new CollectionService();
            // The collection name comes from the body text or the title of the item that matches
            // the message type, and any other type falls back to the plain body text.
            String objName="";
            switch (message.getType()){
                case MESSAGE_TYPE_TEXT:
                    objName=message.getMessageItemPO().getBody().getPlain();
                    break;
                case MESSAGE_TYPE_TASK:
                    objName=message.getMessageItemPO().getTaskVO().getTitle();
                    break;
                case MESSAGE_TYPE_POLL:
                    objName=message.getMessageItemPO().getVoteVO().getTitle();
                    break;
                case MESSAGE_TYPE_ANNOUCEMENT:
                    objName=message.getMessageItemPO().getAnnouceVO().getTitle();
                    break;
                case MESSAGE_TYPE_ACTIVITY:
                    objName=message.getMessageItemPO().getActivityVO().getTitle();
                    break;
                default:
                    objName=message.getMessageItemPO().getBody().getPlain();
            }
            String html = "#groups/" + message.getGroupPO().getId() + "/threads/show?thread_id=" + threadId;
            String appUrl = "native://showThread?" + threadId;
            // The base callback gets a flag plus a title and an in-progress text from resources.
            // Only success is overridden, so failures go through the base class.
            collectionService.addCollectionForCircle(messageId, objName, html, appUrl, new WBViewCallBack(mContext,true,mContext.getResources().getString(R.string.mx_warning_dialog_title),mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void success(Object obj) {
                    HashMap map = new HashMap();
                    MXKit.getInstance().callBackClickNumberEvent(mContext, "mx_circles_favorite",map);
                    WBSysUtils.toast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
                }
            });
        }else if( id == R.string.circle_quick_comment_id_topic){
            // The update request code for topic change and the error report code let the calling
            // activity's onActivityResult tell results apart.
            Intent intent = new Intent(mContext,MessageTopicChangeActivity.class);
            // Opens the topic screen in its add-topic mode.
            intent.putExtra(MessageTopicChangeActivity.CURRENT_PAGE_TYPE_KEY, MessageTopicChangeActivity.PAGE_TYPE_ADD_TOPIC);
            // The whole message is put in the intent as an extra, which requires MessagePO to be
            // Serializable or Parcelable.
            intent.putExtra("message_key", message);
            ((Activity)mContext).startActivityForResult(intent,Constant.MESSAGE_IF_UPDATE);
        } else if( id == R.string.circle_quick_comment_id_error){
            Intent intent = new Intent(mContext,MessageErrorPostActivity.class);
            intent.putExtra("message_key", message);
            ((Activity)mContext).startActivityForResult(intent,MXCircleActivity.REQUEST_POST_ERROR);
        } else {
            // Any id not matched above counts as a custom event, identified by the stored eventId
            // and parameter.
            String parameter = getParameter();
            String eventId = getId();
            CircleManager.OnUserCircleEventListenner listenner = MXUIEngine.getInstance().getCircleManager().getUserCircleEventListenner();
            // Nothing happens when no listener is registered; the thread id is passed as a string.
            if(listenner != null)
                listenner.onUserEvent(eventId, parameter,String.valueOf(message.getMessageItemPO().getThread_id()));
        }
    }


}
