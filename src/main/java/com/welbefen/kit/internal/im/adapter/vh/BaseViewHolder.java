/*
 * Base for the view holders that draw one chat message row. Subclasses build their row in
 * createCurrentView and call the protected helpers to fill the shared parts: time header, avatar,
 * sender name, voice bubble width and secret-chat countdown. Taps and long presses are not handled
 * here. They are posted as Message objects to the Handler given to setViewEventHandler, carrying
 * the row position as a string, and are dropped when no Handler is set. The caller sets the
 * per-conversation flags before binding, and the long-press path works out which menu items to
 * disable from the message type, send state, sender and group revoke rules.
 */
package com.welbefen.kit.internal.im.adapter.vh;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerQueue;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerViewUpdate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewHolder {

    /**
     * Set through setNeedSenderName and read back by isMutiUser; displayUserName shows a name only
     * while it is true.
     */
    private boolean isNeedSenderName = false;
    private boolean isOCUConversation = false;
    /**
     * Compared with the current identity's id in SendBaseViewHolder when deciding whether a sent
     * message shows its unread marker.
     */
    private int direct_to_user_id;

    /**
     * Shared sink for every event this holder raises; it stays null until setViewEventHandler is
     * called, and every event path checks it before posting.
     */
    protected Handler viewEventHandler = null;

        public interface OnSelectedListener{
        void onSelect(Boolean isSelected);
    }

    public abstract View createCurrentView(Context context);

    public void setViewEventHandler(Handler viewEventHandler) {
        this.viewEventHandler = viewEventHandler;
    }

    public void setNeedSenderName(boolean needSenderName) {
        this.isNeedSenderName = needSenderName;
    }

    public boolean isMutiUser() {
        return this.isNeedSenderName;
    }

    public boolean isOCUConversation() {
        return this.isOCUConversation;
    }

    public void setOCUConversation(boolean OCUConversation) {
        this.isOCUConversation = OCUConversation;
    }

    public int getDirect_to_user_id() {
        return direct_to_user_id;
    }

    public void setDirect_to_user_id(int direct_to_user_id) {
        this.direct_to_user_id = direct_to_user_id;
    }

    /**
     * Posts code 5 with the position as its obj and returns true only when a Handler was set, so
     * the caller can tell whether the long press was consumed.
     */
    protected boolean handleLongClickEvent(int position) {
        boolean handled = false;
        if (viewEventHandler != null) {
            handled = true;
            Message message = viewEventHandler.obtainMessage(
                    5,
                    String.valueOf(position));
            viewEventHandler.sendMessage(message);
        }
        return handled;
    }

    /**
     * Posts code 15 for the tapped position, carrying isShowSaveTocloud in arg1 and tag in arg2.
     */
    protected boolean handleFileClickEvent(int position, int isShowSaveTocloud, int tag) {
        boolean handled = false;
        if (viewEventHandler != null) {
            handled = true;
            Message message = viewEventHandler.obtainMessage(
                    15,
                    String.valueOf(position));
            message.arg1 = isShowSaveTocloud;
            message.arg2 = tag;
            viewEventHandler.sendMessage(message);
        }
        return handled;
    }

    /**
     * Uses the same code 5 as the plain long press but also attaches the labels from
     * getDisableItems under the "disableItems" key; the bundle is set only when that list is
     * non-empty, so the key is absent when nothing is disabled.
     */
    protected boolean handleLongClickEvent(Context context, int position,
            ConversationMessage message) {
        boolean handled = false;
        int i = 0;
        if (viewEventHandler != null) {
            handled = true;
            Message msg = viewEventHandler.obtainMessage(
                    5,
                    String.valueOf(position));
            List<String> tempList = getDisableItems(context, message);
            if (tempList != null && tempList.size() > 0) {
                Bundle bundle = new Bundle();
                String[] itemArray = new String[tempList.size()];
                // Copies the list into an array because Bundle.putStringArray takes a String[].
                for (i = 0; i < tempList.size(); i++) {
                    itemArray[i] = tempList.get(i);
                }
                bundle.putStringArray("disableItems", itemArray);
                msg.setData(bundle);
            }
            viewEventHandler.sendMessage(msg);
        }
        return handled;
    }

    protected boolean handleAtEvent(String user_name) {
        if (user_name != null && !"".equals(user_name)) {
            if (viewEventHandler != null) {
                Message msg = viewEventHandler.obtainMessage(
                        7,
                        "@" + user_name + " ");
                viewEventHandler.sendMessage(msg);
                return true;
            }
        }

        return false;

    }

    /**
     * Shows or hides the new-message reminder and the time label for the row at position, reading
     * the previous message in messageList to judge the gap.
     */
    protected void displayMessageDescriptHeader(LinearLayout mx_message_descript_header, int position,
            List<ConversationMessage> messageList) {

        RelativeLayout new_reminder_layout = (RelativeLayout) mx_message_descript_header
                .findViewById(R.id.mx_message_items_new_reminder);

        TextView message_time = (TextView) mx_message_descript_header
                .findViewById(R.id.message_time);

        ConversationMessage temp = messageList.get(position);

        if (temp.isNewMessageIconShown()) {
            new_reminder_layout.setVisibility(View.VISIBLE);
        } else {
            new_reminder_layout.setVisibility(View.GONE);
        }

        // Only messages in the normal send state get a time header; every other state hides it.
        if (temp.getMessageSendState() == ConversationMessage.MESSAGE_STATE_NORMAL) {
            // created_at must hold a number of milliseconds; a value that does not parse throws
            // here, unlike the guarded read of the previous message below.
            long times = Long.parseLong(temp.getCreated_at());
            // The first row always shows its time, as there is no earlier message to compare with.
            if (position == 0) {
                message_time.setText(SystemDateUtils.formateTime2(message_time.getContext(), times));
                message_time.setVisibility(View.VISIBLE);
            } else {

                long commentTime = 0;

                // If the previous created_at cannot be parsed, commentTime stays 0 and the gap
                // test is skipped, leaving only isNeedTime to show the label.
                try {
                    commentTime = Long.parseLong(messageList.get(position - 1).getCreated_at());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The threshold is 180,000 ms; a previous time of 1,000,000 and a current one of
                // 1,200,000 give a gap of 200,000 and show the label, while 1,150,000 gives
                // 150,000 and hides it unless isNeedTime is set.
                if ((commentTime != 0 && (times - commentTime) > (1000 * 3 * 60))
                        || temp.isNeedTime()) {
                    message_time.setText(SystemDateUtils.formateTime2(message_time.getContext(),
                            times));
                    message_time.setVisibility(View.VISIBLE);
                } else {
                    message_time.setVisibility(View.GONE);
                }
            }

        } else {
            message_time.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the avatar through the shared ImageLoader with the kit's avatar options and makes a
     * tap post code 6 with viewPosition as its obj; a null URL leaves both the image and the click
     * listener untouched.
     */
    protected void displayUserAvatar(ImageView user_photo, String user_avatar,
            final int viewPosition) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (user_avatar != null) {
            imageLoader.displayImage(user_avatar, user_photo,
                    MXKit.getInstance().getAvatarDisplayImageOptions(),
                    Constant.animateFirstListener);
            user_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read when tapped rather than when bound, so a Handler set after binding is
                    // still used.
                    if (viewEventHandler != null) {
                        Message msg = viewEventHandler
                                .obtainMessage(
                                        6,
                                        String.valueOf(viewPosition));
                        viewEventHandler.sendMessage(msg);
                    }
                }
            });
        }

    }

    /**
     * A null TextView is skipped; otherwise the name shows only when sender names are needed and
     * the name is non-empty, and is hidden in every other case.
     */
    protected void displayUserName(TextView user_name, String name) {
        if (isNeedSenderName && user_name != null) {
            if (name == null || "".equals(name)) {
                user_name.setVisibility(View.GONE);
            } else {
                user_name.setText(name);
                user_name.setVisibility(View.VISIBLE);
            }
        } else {
            if (user_name != null) {
                user_name.setVisibility(View.GONE);
            }
        }
    }

    protected void setSelectedView(View outView, View messageRes, Boolean isShow) {
        if (isShow) {
            outView.setVisibility(View.VISIBLE);
            messageRes.setVisibility(View.VISIBLE);
        } else {
            outView.setVisibility(View.GONE);
            messageRes.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the string-resource labels of menu items to disable; each rule adds its label only
     * when absent, so the list holds no duplicates.
     */
    protected List<String> getDisableItems(Context context, ConversationMessage message) {
        List<String> tempList = new ArrayList<String>();

        {
            // Copy is disabled for every type except text_message and notice_message.
            if (!message.getMessage_type()
                    .equals("text_message")
                    && !message.getMessage_type().equals(
                    "notice_message")) {
                if (!tempList.contains(context.getResources().getString(
                        R.string.mx_ask_copy_conversation_message))) {
                    tempList.add(context.getResources().getString(
                            R.string.mx_ask_copy_conversation_message));
                }
            }
            // Rich content and notification messages also lose forward, collection and more.
            if (message.getMessage_type().equals(
                    "rich_content_message")
                    || message.getMessage_type().equals(
                    "notification")) {
                if (!tempList.contains(context.getResources().getString(
                        R.string.mx_ask_forward_conversation_message))) {
                    tempList.add(context.getResources().getString(
                            R.string.mx_ask_forward_conversation_message));
                }
                if (!tempList.contains(context.getResources().getString(
                        R.string.mx_ask_collection_conversation_message))) {
                    tempList.add(context.getResources().getString(
                            R.string.mx_ask_collection_conversation_message));
                }
                if (!tempList.contains(context.getResources().getString(
                        R.string.mx_ask_more_conversation_message))) {
                    tempList.add(context.getResources().getString(
                            R.string.mx_ask_more_conversation_message));
                }
            }

            // Save is disabled for every type except doc, xls and ppt.
            if (!message.getMessage_type().equals(
                    "doc")
                    && !message.getMessage_type().equals(
                    "xls")
                    && !message.getMessage_type().equals(
                    "ppt")) {
                if (!tempList.contains(context.getResources().getString(
                        R.string.mx_pan_save))) {
                    tempList.add(context.getResources().getString(
                            R.string.mx_pan_save));
                }
            }


            {
                // Cancel is disabled for another user's message unless isNeedShowRevokeOption
                // allows it; for the current user's own message this block adds nothing.
                if (message.getSender_id() != message.getCurrent_user_id()) {
                    if (!isNeedShowRevokeOption(context, message)) {
                        if (!tempList.contains(context.getResources().getString(
                                R.string.mx_ask_cancel_conversation_message))) {
                            tempList.add(context.getResources().getString(
                                    R.string.mx_ask_cancel_conversation_message));
                        }
                    }
                }
            }
        }

        // Messages not in the normal send state cannot be collected; failed ones also lose cancel.
        if (message.getMessageSendState() != ConversationMessage.MESSAGE_STATE_NORMAL) {
            if (!tempList.contains(context.getResources().getString(
                    R.string.mx_ask_collection_conversation_message))) {
                tempList.add(context.getResources().getString(
                        R.string.mx_ask_collection_conversation_message));
            }
        }

        // Example: the current user's own text_message that failed to send ends with save,
        // collection and cancel disabled, the last two added only because of its send state.
        if (message.getMessageSendState() == ConversationMessage.MESSAGE_STATE_FAIL) {
            if (!tempList.contains(context.getResources().getString(
                    R.string.mx_ask_cancel_conversation_message))) {
                tempList.add(context.getResources().getString(
                        R.string.mx_ask_cancel_conversation_message));
            }
        }

        // Never null; an empty list means nothing is disabled.
        return tempList;
    }
    /**
     * 判断是否显示"撤销"选项：群聊、管理员可以撤销任何消息，并且当前用户是群主
     * 
     */
    private boolean isNeedShowRevokeOption(Context context, ConversationMessage message) {

        // Reads the current identity from the cache and loads the conversation from the local
        // database on every call, so every long press on another user's message does both lookups.
        int user_id = MXCacheManager.getInstance().getCurrentUser()
                .getCurrentIdentity().getId();
        Conversation conversation = DBStoreHelper.getInstance(context).queryConversationByID(message.getConversation_id(), user_id);

        // Returns true only when the conversation is a group, the chat manager lets admins revoke
        // any message and the conversation's creator is the current user.
        if (!conversation.isMultiUser()) {
            return false;
        }

        if (!MXUIEngine.getInstance().getChatManager().isAdminShouldRevokeAnyMessage()) {
            return false;
        }else {

            if (conversation.getCreator_id() != message.getCurrent_user_id()) {
                return false;
            } else {
                return true;

            }

        }

    }

    /**
     * Scales the voice bubble width between the two dimension resources: a duration under 5 gets
     * the minimum, each further unit adds (max - min) / 55 pixels, and the result is capped at the
     * maximum.
     */
    public void setVoiceViewLength(Context context, ConversationMessage message, View voiceContent) {
        Resources resources = context.getResources();
        int minWidthDimen = resources
                .getDimensionPixelSize(R.dimen.mx_conversation_voice_content_min_width);
        int maxWidthDimen = resources
                .getDimensionPixelSize(R.dimen.mx_conversation_voice_content_max_width);

        // Example: min 100 and max 320 give a rate of 4, so a duration of 30 gives (30 - 5) * 4 +
        // 100 = 200, 60 gives exactly 320, and 70 would give 360 and is capped to 320.
        float rateLength = (maxWidthDimen - minWidthDimen) / (55f);

        ViewGroup.LayoutParams params = voiceContent.getLayoutParams();
        if (message.getDuration() < 5) {
            params.width = minWidthDimen;
        } else {
            params.width = (int) (((message.getDuration() - 5) * rateLength) + minWidthDimen);
        }
        if (params.width > maxWidthDimen) {
            params.width = maxWidthDimen;
        }
        voiceContent.setLayoutParams(params);
    }

    /**
     * Does nothing while the chat manager says secret messages are not deleted locally; otherwise
     * shows the label, registers it for countdown updates and starts the message's timer in
     * SecretChatTimerQueue.
     */
    protected void secretChatTimeStart(Context context, ConversationMessage message, TextView secret_time) {
        if (MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
            return;
        }
        secret_time.setVisibility(View.VISIBLE);
        int message_id = message.getMessage_id();
        SecretChatTimerViewUpdate.getInstance().startUpdate(message_id, secret_time);
        long remainTime = SecretChatTimerQueue.getInstance().getMillisUntilFinishedByMsgId(message_id);
        // -1 means the queue holds no remaining time for this id, so the label keeps its text;
        // otherwise whole seconds are shown, for example 12,500 ms gives 12".
        if (remainTime != -1) {
            secret_time.setText(String.valueOf(remainTime / 1000) + "\"");
        }
        SecretChatTimerQueue.getInstance().start(context, message);
    }

    /**
     * Unregisters the label from countdown updates and hides it; it makes no call to
     * SecretChatTimerQueue.
     */
    protected void secretChatTimeStop(ConversationMessage message, TextView secret_time) {
        SecretChatTimerViewUpdate.getInstance().stopUpdate(message.getMessage_id(), secret_time);
        secret_time.setVisibility(View.GONE);
    }
}
