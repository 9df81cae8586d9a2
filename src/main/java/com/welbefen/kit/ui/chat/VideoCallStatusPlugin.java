package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.WindowManagerHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.im.assist.ConversationMessageHelper;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.UUID;

public class VideoCallStatusPlugin extends MXChatPlugin {

    @Override
    public View getPluginView(final Context context, String key, final int messageId) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        JSONObject jsonObject = null;
        try {
            jsonObject = JSONObject.parseObject(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View createdView = null;
        if (jsonObject != null) {
            final ImageView ivFrom;
            final ImageView ivTo;
            final TextView tv_mx_video_status_name;
            createdView = layoutInflater.inflate(R.layout.mx_video_status_from, null);
            tv_mx_video_status_name = (TextView) createdView.findViewById(R.id.tv_mx_video_status_name);
            ivFrom = (ImageView) createdView.findViewById(R.id.icon_mx_video_status_from);
            ivTo = (ImageView) createdView.findViewById(R.id.icon_mx_video_status_to);
            // fastjson's getIntValue returns 0 when the key is missing, which matches none of the
            // status codes in getNameValue.
            int vedio_state_value = jsonObject.getIntValue("chat_video_code");
            String chat_video_duration = jsonObject.getString("chat_video_duration");
            int currentPersonId = MXAPI.getInstance(context).currentUser().getId();
            // senderId stays 0 when the creator key is absent or not numeric. When the key is
            // absent, both icons keep the visibility set in the layout.
            int senderId = 0;
            if (jsonObject.containsKey("chat_video_creator_id")) {
                String creator_id = jsonObject.getString("chat_video_creator_id");
                MXLog.log("mxvideo", "creater id is {} and currentUserId is {} ", creator_id, currentPersonId);
                try {
                    senderId = Integer.parseInt(creator_id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                MXLog.log("mxvideo", "senderId is {} and currentUserId is {}", senderId, currentPersonId);
                // Calls created by the current user show the "to" icon; calls from others show the
                // "from" icon.
                if (senderId == currentPersonId) {
                    ivFrom.setVisibility(View.GONE);
                    ivTo.setVisibility(View.VISIBLE);
                } else {
                    ivFrom.setVisibility(View.VISIBLE);
                    ivTo.setVisibility(View.GONE);
                }
            }
            String strAppID = null;
            if (jsonObject.containsKey("chat_video_app_id")) {
                strAppID = jsonObject.getString("chat_video_app_id");
            }
            // A non-empty duration takes priority over the status code and is formatted into
            // chat_video_status_video_time.
            if (!TextUtils.isEmpty(chat_video_duration)) {
                tv_mx_video_status_name.setText(String.format(context.getString(R.string.chat_video_status_video_time), chat_video_duration));
            } else {
                // isMyVideo is true when the current user created the call, which flips the
                // wording chosen in getNameValue.
                String nameValue = getNameValue(context, vedio_state_value, senderId == currentPersonId ? true : false);
                tv_mx_video_status_name.setText(nameValue);
            }
            // getIntValue can throw JSONException for a value it cannot convert; in that case the
            // view is returned without a click listener.
            try {
                int chatVideoType = jsonObject.getIntValue("chat_video_type");
                OnVideoClickListener videoClickListener = new VideoCallStatusPlugin.OnVideoClickListener(context, chatVideoType, strAppID);
                createdView.setOnClickListener(videoClickListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return createdView;
    }

    /**
     * Generates a room ID from the server params and parses the conversation ID, falling back to 0
     * if it is not numeric. It proceeds only when the chat manager returns an MXConversation for
     * the current user and that ID. The looked-up conversation is used only as this gate.
     */
    private void sendInvitationToAVConference(final Context context, final String strVideoServerParams, final String strConvsersationID, final int mConferenceType, final boolean isForward, String strAppID) {
        final String strRoomID = generateRoomID(strVideoServerParams);
        MXAPI.getInstance(context).currentUser().getAvatarUrl();
        final int currentPersonId = MXAPI.getInstance(context).currentUser().getId();
        int conversationId = 0;
        try {
            conversationId = Integer.parseInt(strConvsersationID);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        MXConversation mConversation = MXUIEngine.getInstance().getChatManager().getMXConversation(context, currentPersonId, conversationId);
        if (mConversation == null) return;
        startChat(context, strVideoServerParams, strRoomID, conversationId, mConferenceType, isForward, strAppID);
    }

    /**
     * Builds a broadcast with the app ID, server params, room ID, call type and caller ID, with
     * mode fixed at 0. Conversation name, interlocutor IDs and name, and both avatars are added
     * only when the ID is not -999. The broadcast is sent with MXKit's signature permission, so
     * only receivers holding that permission get it.
     */
    private void startChat(Context context, String strVideoServerParams, String strRoomID, int strConvsersationID, final int mConferenceType, boolean isForward, String strAppID) {
        Intent conferenceCallback = new Intent();
        conferenceCallback.setAction("lorravan.com.componentlibrary.client.video.callback");
        conferenceCallback.putExtra("appID", strAppID);
        conferenceCallback.putExtra("video_server_address", strVideoServerParams);
        conferenceCallback.putExtra("from_single", true);
        conferenceCallback.putExtra("conversation_room_id", strRoomID);
        int currentPersonId = MXAPI.getInstance(context).currentUser().getId();
        if (strConvsersationID != -999) {
            conferenceCallback.putExtra("conversation_room_name", String.valueOf(strConvsersationID));
            Conversation conversation = MXUIEngine.getInstance().getChatManager().getConversationByID(context, strConvsersationID, currentPersonId);
            conferenceCallback.putExtra("call_in_user_id", conversation.getInterlocutor_user_ids());
            conferenceCallback.putExtra("call_in_user_name", conversation.getInterlocutor_user_name());
            conferenceCallback.putExtra("avatar_url", conversation.getAvatar_url());
            conferenceCallback.putExtra("my_avatar_url", MXAPI.getInstance(context).currentUser().getAvatarUrl());
        }
        conferenceCallback.putExtra("call_out_user_id", MXAPI.getInstance(context).currentUser().getId());
        conferenceCallback.putExtra("video_or_voice", mConferenceType);
        conferenceCallback.putExtra("mode", 0);
        context.sendBroadcast(conferenceCallback, MXKit.getInstance().getAppSignaturePermission());
    }

    /**
     * Holds the context, call type and app ID captured when the status view was built.
     */
    class OnVideoClickListener implements View.OnClickListener {
        public Context mContext;
        private int mConferenceType;
        private String mStrAppID;

        private OnVideoClickListener(Context context, int type, String strAppID) {
            this.mContext = context;
            this.mConferenceType = type;
            this.mStrAppID = strAppID;
        }

        @Override
        public void onClick(View v) {
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                return;
            }
            if (AppCenterController.getInstance().getAppConfigByScheme(mContext, "video://", currentUser.getCurrentIdentity().getId()) == null) {
                WBSysUtils.toast(mContext, mContext.getString(R.string.mx_app_store_app_install_alert), Toast.LENGTH_SHORT);
                return;
            }
            // Only one conference may run at a time: if one exists, a long toast is shown and the
            // click stops here.
            if (WindowManagerHelper.getInstance().checkExistConference()) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.video_conference_ongoing), Toast.LENGTH_LONG).show();
                return;
            }
            // Missing launcher params for the app ID end the click without any message.
            String strVideoServerParams = AppCenterManager.getAppLauncherParamsById(mContext, mStrAppID);
            if (strVideoServerParams == null) return;
            // When the current conversation ID is -999, no call is started.
            int conversationID = MXContext.getInstance().getCurrentConversationID();
            if (conversationID != -999) {
                // Only types 0 and 1 start a call, each passing its own type on. Any other type
                // does nothing once the checks above pass.
                if (this.mConferenceType == 0) {
                    sendInvitationToAVConference(mContext, strVideoServerParams, String.valueOf(conversationID), 0, false, mStrAppID);
                } else if (this.mConferenceType == 1) {
                    sendInvitationToAVConference(mContext, strVideoServerParams, String.valueOf(conversationID), 1, false, mStrAppID);
                }

            }

        }
    }


    /**
     * Starts from a random UUID. If the params JSON has a non-null "av_sdk" value, the hyphens are
     * removed, turning the 36-character form into 32 hexadecimal characters. strParams must be
     * valid JSON for parseObject to succeed.
     */
    private String generateRoomID(String strParams) {
        String strRoomID = UUID.randomUUID().toString();
        String av_sdk = JSONObject.parseObject(strParams).getString("av_sdk");
        if (av_sdk != null) {
            strRoomID = strRoomID.replace("-", "");
        }

        return strRoomID;
    }

    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender messageSender) {

    }

    /**
     * Maps status codes to labels, with the wording flipped by isMyVideo. Code 200 gives "others
     * refused" to the creator and "refused" otherwise, and 100 gives "canceled" versus "others
     * canceled". Codes 201 and 101 give "others no reply" versus "no reply". Any other code
     * returns null, which setText shows as empty text.
     */
    private String getNameValue(Context context, int vedio_state_value, boolean isMyVideo) {
        if (vedio_state_value == 200) {
            if (isMyVideo) {
                return context.getString(R.string.chat_video_status_others_refused);
            } else {
                return context.getString(R.string.chat_video_status_refused);
            }
        } else if (vedio_state_value == 100) {
            if (isMyVideo) {
                return context.getString(R.string.chat_video_status_canceled);
            } else {
                return context.getString(R.string.chat_video_status_others_canceled);
            }

        } else if (vedio_state_value == 201 || vedio_state_value == 101) {
            if (isMyVideo) {
                return context.getString(R.string.chat_video_status_others_no_reply);
            } else {
                return context.getString(R.string.chat_video_status_no_reply);
            }

        }

        return null;
    }

    /**
     * These status messages never show an unread marker.
     */
    @Override
    public boolean needShowUnreadMarker() {
        return false;
    }

    /**
     * The body must be JSON whose "data" string holds another JSON object. A body that does not
     * parse, or an empty "data" value, returns the message unchanged. Otherwise the same message
     * object is changed in place and returned.
     */
    @Override
    public ConversationMessage handleMessage(Context context, ConversationMessage message) {
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(message.getBody_text());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return message;
        }
        String strJsonData = jsonObject.getString("data");
        if (TextUtils.isEmpty(strJsonData)) {
            return message;
        }

        JSONObject jsonVideoData = JSONObject.parseObject(strJsonData);
        String creator_id = jsonVideoData.getString("chat_video_creator_id");
        // Validity is judged by ConversationMessageHelper from the full body text, not only the
        // "data" part.
        boolean isInvalidate = ConversationMessageHelper.getInstance().isInvalidateMessage(context, message, message.getBody_text());
        message.setInvalidate(isInvalidate);
        MXLog.log("mxvideo", "handle message is invalidate");
        int senderId = 0;
        try {
            senderId = Integer.parseInt(creator_id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // A non-empty duration keeps this message out of the unread count.
        if (jsonVideoData.containsKey("chat_video_duration")) {
            String chat_video_duration = jsonVideoData.getString("chat_video_duration");
            if (!TextUtils.isEmpty(chat_video_duration)) {
                message.setIgnoreUnreadCount(true);
            }
        }
        // A missing or non-numeric creator ID leaves senderId at 0, so the message keeps its
        // original sender.
        if (senderId != 0) {
            MXLog.log("mxvideo", "handle message id is {} and creater id is {} ", message.getMessage_id(), senderId);
            message.setSender_id(senderId);
        }
        return message;
    }
}
