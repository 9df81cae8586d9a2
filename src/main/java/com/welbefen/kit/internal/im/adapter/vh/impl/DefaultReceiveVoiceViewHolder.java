/*
 * Binds a received voice message to a chat row. createCurrentView inflates the row and caches
 * child views, and init fills them for one list position. It chooses between the secret-chat
 * avatar with countdown and the cached sender's avatar and name. It then sets the new-message
 * marker and the voice bubble, using the shared playVoiceEngine's playing id and state to decide
 * which icon to show. A tap on the bubble marks the message read and starts or stops playback
 * through that engine. init then caps the duration label, builds the header, and sets up the
 * forward toggle kept in isselected and reported to mOnselectedListener.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerVO;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerViewUpdate;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public final class DefaultReceiveVoiceViewHolder extends ReceiveVoiceViewHolder {

    private View currentView = null;

    private LinearLayout mx_message_descript_header = null;

    private ImageView user_avatar = null;

    private TextView sender_name = null;

    private TextView message_voice_play_anim_tv = null;

    private TextView message_voice_length = null;

    private ImageView message_state = null;

    /**
     * Forward-selection state. init seeds it from isForward(), and each tap on forwardView flips
     * it.
     */
    private Boolean isselected = false;

    // 消息是否需要转发
    private ImageButton imgbtn_message_selected = null;

    private View forwardView = null;

    /**
     * Must be set through setOnSelectedListener before the forward area is tapped, because
     * onSelect is called on it without a null check.
     */
    public BaseViewHolder.OnSelectedListener mOnselectedListener;

    private MXVariableTextView mx_message_read_marker_count_down;

    // 密信小秘书-头像
    private FrameLayout conversationAvatarSecret;

    private ImageView conversationAvatarSecretOrigin;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_voice_from, null);
        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        user_avatar = (ImageView) currentView.findViewById(R.id.user_avatar);
        sender_name = (TextView) currentView.findViewById(R.id.sender_name);
        message_voice_play_anim_tv = (TextView) currentView.findViewById(R.id.message_voice_play_anim_tv);
        message_voice_length = (TextView) currentView.findViewById(R.id.message_voice_length);
        message_state = (ImageView) currentView.findViewById(R.id.message_state);
        imgbtn_message_selected = (ImageButton) currentView.findViewById(R.id.message_forward_selected);
        forwardView = currentView.findViewById(R.id.forward_click_view);
        mx_message_read_marker_count_down = (MXVariableTextView) currentView.findViewById(R.id.mx_message_from_read_marker_count_down_time);

        // 密信小秘书
        conversationAvatarSecret = (FrameLayout) currentView.findViewById(R.id.fl_conversation_secret);
        conversationAvatarSecretOrigin = (ImageView) currentView.findViewById(R.id.conversation_avatar_origin);
        return currentView;
    }

    @Override
    public void init(Context context, final int position, List<ConversationMessage> conversationMessageList, Boolean isShowSelected) {
        final List<ConversationMessage> conversationMessages = conversationMessageList;
        final ConversationMessage message = conversationMessages.get(position);
        // The avatar, its long-click and the name are reset first, because only the non-secret
        // branch with a named, cached sender sets them again.
        user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        user_avatar.setOnLongClickListener(null);
        sender_name.setText("");

        // 快阅读
        SecretChatTimerViewUpdate.getInstance().initView(message.getMessage_id(), new SecretChatTimerVO(false, mx_message_read_marker_count_down));

        //是否是阅后即焚
        if (message.isSecretChat()) {
            // In secret chat the sender is not looked up at all, so no name is shown and no avatar
            // long-press is attached.
            user_avatar.setVisibility(View.GONE);
            conversationAvatarSecret.setVisibility(View.VISIBLE);
            conversationAvatarSecretOrigin.setBackgroundColor(context.getResources().getColor(R.color.mx_header_bg_color));
            //是否是未读消息
            if (!message.isUnread()) {
                // The countdown starts only for a read message whose markReadTime is above 0. An
                // unread message, or a read one with time 0, stops the timer.
                if (message.getMarkReadTime() > 0) {
                    secretChatTimeStart(context, message, mx_message_read_marker_count_down);
                } else {
                    secretChatTimeStop(message, mx_message_read_marker_count_down);
                }
            } else {
                secretChatTimeStop(message, mx_message_read_marker_count_down);
            }

        } else {
            user_avatar.setVisibility(View.VISIBLE);
            conversationAvatarSecret.setVisibility(View.GONE);

            // With a null person, the default avatar and empty name from the reset stay in place.
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());

            if (null != person) {
                displayUserAvatar(user_avatar, person.getAvatar_url(), position);

                final String senderName = person.getName();
                if (null != senderName && !"".equals(senderName)) {
                    user_avatar.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            return handleAtEvent(senderName);
                        }
                    });
                    displayUserName(sender_name, senderName);
                }
            }
        }

        // The state icon is shown exactly when isNewVoiceMessage() is true, and is hidden
        // otherwise.
        if (message.isNewVoiceMessage()) {
            message_state.setVisibility(View.VISIBLE);
        } else {
            message_state.setVisibility(View.GONE);
        }

        setVoiceViewLength(context, message, message_voice_play_anim_tv);

        // Only the row whose id matches the engine's current message while it is playing shows the
        // animated icon. All other rows get the static icon. Every row gets the play/stop click
        // handler.
        if (playVoiceEngine.getPlayingVoiceMessageId() == message.getMessage_id() && playVoiceEngine.isPlaying()) {
            // The drawable is cast to AnimationDrawable, so mx_voice_from_icon_anim must be an
            // animation-list drawable. start() is needed, or only its first frame would show.
            AnimationDrawable playVoiceAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.mx_voice_from_icon_anim);
            message_voice_play_anim_tv.setCompoundDrawablesWithIntrinsicBounds(playVoiceAnim, null, null, null);
            playVoiceAnim.start();
        } else {
            // Setting the static icon also replaces any animation left on this view from an
            // earlier bind.
            message_voice_play_anim_tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mx_icon_others_voice4, 0, 0, 0);
        }
        message_voice_play_anim_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //更新未读消息为已读消息
                markReadMessage(v.getContext(), message);
                // Looping is chosen from isNewVoiceMessage(), which is read after markReadMessage
                // has run for this tap.
                if (message.isNewVoiceMessage()) {
                    playVoiceEngine.setNeedLoop(true);
                } else {
                    playVoiceEngine.setNeedLoop(false);
                }
                // A tap on the row that is already playing stops it. Otherwise any other playback
                // is stopped first, then this position is played. Its id is recorded so the check
                // above animates this row on later binds.
                if (playVoiceEngine.getPlayingVoiceMessageId() == message.getMessage_id() && playVoiceEngine.isPlaying()) {
                    playVoiceEngine.stopPlayVoice();
                } else {
                    if (playVoiceEngine.isPlaying()) {
                        //停止前一条消息朗读
                        playVoiceEngine.stopPlayVoice();
                        playVoiceEngine.playVoice(position);
                        playVoiceEngine.setPlayingVoiceMessageId(message.getMessage_id());
                    } else {
                        playVoiceEngine.playVoice(position);
                        playVoiceEngine.setPlayingVoiceMessageId(message.getMessage_id());
                    }
                }
            }
        });

        message_voice_play_anim_tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });

        // The label is hidden first, so a zero or negative duration leaves it hidden.
        message_voice_length.setVisibility(View.GONE);
        if (message.getDuration() > 0) {
            // The label is capped at 59 seconds. For example, a duration of 75 shows 59", and 12
            // shows 12".
            message_voice_length.setText((message.getDuration() > 59 ? 59 : message.getDuration()) + "\"");
            message_voice_length.setVisibility(View.VISIBLE);
        }


        // The full list and position are passed so the header can reflect this message's place in
        // the list.
        displayMessageDescriptHeader(mx_message_descript_header, position, conversationMessages);
        setSelectedView(imgbtn_message_selected, forwardView, isShowSelected);

        // 是否需要转发标记
        isselected = conversationMessages.get(position).isForward();
        // Each tap flips isselected, mirrors it on the button and reports it to the listener. The
        // message's isForward value is not changed here.
        forwardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isselected = !isselected;
                imgbtn_message_selected.setSelected(isselected);
                mOnselectedListener.onSelect(isselected);
            }
        });
    }

    public void setOnSelectedListener(BaseViewHolder.OnSelectedListener onselectlistence) {
        mOnselectedListener = onselectlistence;
    }

    /**
     * Only the button's selected look changes, and only when isShow is true. isselected keeps its
     * value for the next tap.
     */
    public void setImgbtnView(Boolean isShow, Boolean isselect) {
        if (isShow) {
            imgbtn_message_selected.setSelected(isselect);
        }
    }
}
