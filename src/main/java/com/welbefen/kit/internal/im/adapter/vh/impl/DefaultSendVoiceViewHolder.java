/*
 * Builds and binds the chat row for a voice message the local user sent. createCurrentView
 * inflates the layout and caches its child views in fields, and init, which must run after it,
 * fills those views for one message: the avatar or secret-chat countdown, the send state with
 * upload progress or a retry icon, playback through the shared playVoiceEngine, the duration, the
 * header, the forward selection and the read marker. Every bind creates new listeners, and each
 * one captures the message and position of that bind. The selection flag lives in a field shared
 * by init, the forward tap handler and setImgbtnView.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerVO;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerViewUpdate;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public final class DefaultSendVoiceViewHolder extends SendVoiceViewHolder {

    private View                        currentView                       = null;

    private LinearLayout                mx_message_descript_header        = null;

    private ImageView                   user_avatar                       = null;

    private TextView                    message_voice_sending_bg          = null;

    private ProgressBar                 uploading_pb                      = null;

    private LinearLayout                message_voice_play_content        = null;

    private TextView                    message_voice_play_anim_tv        = null;

    private TextView                    message_voice_length              = null;

    private ImageView                   message_state                     = null;

    private ImageButton                 imgbtn_message_selected           = null;

    private MXVariableTextView          mx_message_read_marker;

    /**
     * Forward-selection state of this row. Each bind seeds it from message.isForward(), and taps
     * on forwardView flip it.
     */
    private Boolean                     isselected                        = false;

    private View                        forwardView                       = null;

    /**
     * Countdown text for secret chats; init registers it with the shared timer updater under the
     * message id.
     */
    private MXVariableTextView          mx_message_read_marker_count_down;

    /**
     * Container shown in place of user_avatar when the message belongs to a secret chat.
     */
    private FrameLayout                 conversationAvatarSecret;
    private ImageView                   conversationAvatarSecretOrigin;

    /**
     * Inflates with no parent and keeps every child view in a field, so init can rebind them
     * without further lookups.
     */
    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_voice_to, null);
        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        user_avatar = (ImageView) currentView.findViewById(R.id.user_avatar);
        message_voice_sending_bg = (TextView) currentView.findViewById(R.id.message_voice_sending_bg);
        uploading_pb = (ProgressBar) currentView.findViewById(R.id.uploading_pb);
        message_voice_play_content = (LinearLayout) currentView.findViewById(R.id.message_voice_play_content);
        message_voice_play_anim_tv = (TextView) currentView.findViewById(R.id.message_voice_play_anim_tv);
        message_voice_length = (TextView) currentView.findViewById(R.id.message_voice_length);
        message_state = (ImageView) currentView.findViewById(R.id.message_state);
        imgbtn_message_selected = (ImageButton) currentView.findViewById(R.id.message_forward_selected);
        forwardView = currentView.findViewById(R.id.forward_click_view);
        mx_message_read_marker = (MXVariableTextView) currentView.findViewById(R.id.mx_message_read_marker);
        mx_message_read_marker_count_down = (MXVariableTextView) currentView.findViewById(R.id.mx_message_to_read_marker_count_down_time);
        conversationAvatarSecret = (FrameLayout) currentView.findViewById(R.id.fl_conversation_secret);
        conversationAvatarSecretOrigin = (ImageView) currentView.findViewById(R.id.conversation_avatar_origin);
        return currentView;
    }

    /**
     * position must be a valid index into messagesList, because the message is read from it
     * directly and again for the forward flag.
     */
    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messagesList, Boolean isShowSelected) {
        final ConversationMessage message = messagesList.get(position);

        user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        // Each bind registers this row's countdown view for the message id before the branch below
        // starts or stops the timer for it.
        SecretChatTimerViewUpdate.getInstance().initView(message.getMessage_id(), new SecretChatTimerVO(false, mx_message_read_marker_count_down));
        if (message.isSecretChat()) {
            user_avatar.setVisibility(View.GONE);
            conversationAvatarSecret.setVisibility(View.VISIBLE);
            conversationAvatarSecretOrigin.setBackgroundColor(context.getResources().getColor(R.color.mx_header_bg_color));
            // The countdown runs only for a read message whose markReadTime is above zero; an
            // unread message, or a read one with a time of zero, stops it.
            if (!message.isUnread()) {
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
            // Sent rows always show the current user's avatar, taken from the cache manager's
            // current identity.
            displayUserAvatar(user_avatar, MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getAvatar_url(), position);
        }

        // The normal state shows the playable bubble, sending the upload progress and failed the
        // retry icon. Any other value leaves the views as the previous bind left them.
        switch (message.getMessageSendState()) {
            case ConversationMessage.MESSAGE_STATE_NORMAL:
                uploading_pb.setVisibility(View.GONE);
                message_voice_sending_bg.setVisibility(View.GONE);
                message_voice_play_content.setVisibility(View.VISIBLE);
                message_state.setVisibility(View.GONE);
                message_voice_length.setVisibility(View.VISIBLE);
                setVoiceViewLength(context, message, message_voice_play_anim_tv);
                break;
            case ConversationMessage.MESSAGE_STATE_SENDING:
                uploading_pb.setVisibility(View.VISIBLE);
                message_voice_sending_bg.setVisibility(View.VISIBLE);
                message_voice_play_content.setVisibility(View.GONE);
                // The uploader keeps in-progress uploads keyed by message id; no entry means
                // nothing is uploading for this message.
                UploadFileWrapper fileWrapper = ConversationMessageSender.getInstance().getUploadingFileMap().get(message.getMessage_id());
                if (fileWrapper != null) {
                    List<UploadFile> fileList = message.getUploadFiles();
                    if (fileList != null && !fileList.isEmpty()) {
                        UploadFile uploadFile = fileList.get(0);
                        // This is a reference comparison: the progress view stays only when the
                        // message's first upload file is the same object the uploader holds, and
                        // any other object switches the row to the retry icon.
                        if (uploadFile == fileWrapper.getUploadFile()) {
                            message_state.setVisibility(View.GONE);
                        } else {
                            uploading_pb.setVisibility(View.GONE);
                            message_voice_sending_bg.setVisibility(View.GONE);
                            message_voice_play_content.setVisibility(View.VISIBLE);
                            message_state.setVisibility(View.VISIBLE);
                            message_voice_length.setVisibility(View.GONE);
                            message_state.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Storing the sending state before resending means a later
                                    // bind of this message takes the sending branch and shows
                                    // progress.
                                    message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
                                    DBStoreHelper.getInstance(context).updateLocalMessage(message);
                                    handleResendEvent(position);
                                }
                            });
                        }
                    }
                    // This break ends the switch whenever an upload entry exists, even when
                    // fileList is null or empty, in which case the visibility set on entry to this
                    // case stays.
                    break;
                } else {
                    uploading_pb.setVisibility(View.GONE);
                    message_voice_sending_bg.setVisibility(View.GONE);
                    message_voice_play_content.setVisibility(View.VISIBLE);
                    message_state.setVisibility(View.VISIBLE);
                    message_voice_length.setVisibility(View.GONE);
                    message_state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
                            DBStoreHelper.getInstance(context).updateLocalMessage(message);
                            handleResendEvent(position);
                        }
                    });
                }
                // no upload in progress: falls through to the failed state
            case ConversationMessage.MESSAGE_STATE_FAIL:
                uploading_pb.setVisibility(View.GONE);
                message_voice_sending_bg.setVisibility(View.GONE);
                message_voice_play_content.setVisibility(View.VISIBLE);
                message_state.setVisibility(View.VISIBLE);
                message_voice_length.setVisibility(View.GONE);
                // When reached by fall-through from the sending state, this listener replaces the
                // one set there. The click then resends without storing the sending state.
                message_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleResendEvent(position);
                    }
                });
                break;
        }

        // The animated icon is shown only when the engine reports it is playing and the message id
        // it recorded matches this row's message.
        if (playVoiceEngine.getPlayingVoiceMessageId() == message.getMessage_id() && playVoiceEngine.isPlaying()) {
            AnimationDrawable voiceAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.mx_voice_to_icon_anim);
            message_voice_play_anim_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, voiceAnim, null);
            voiceAnim.start();
        } else {
            // When not playing, the row shows a static icon.
            message_voice_play_anim_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_icon_my_voice4, 0);
        }
        // Every row gets the handler, so a tap toggles playback for this row's message.
        message_voice_play_anim_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row whose message is playing stops it. A tap on another row while
                // something plays stops that voice and then plays this position. With nothing
                // playing it simply plays. The id is recorded after playVoice, so the check at the
                // next bind picks out this row.
                playVoiceEngine.setNeedLoop(false);
                if (playVoiceEngine.getPlayingVoiceMessageId() == message.getMessage_id() && playVoiceEngine.isPlaying()) {
                    playVoiceEngine.stopPlayVoice();
                } else {
                    if (playVoiceEngine.isPlaying()) {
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
                // The handler's return value tells Android whether the long press was consumed.
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });

        // This runs after the switch and overrides the length visibility set there. Example: a
        // duration of 75 shows 59", a duration of 12 shows 12", and a duration of 0 keeps the
        // label hidden.
        message_voice_length.setVisibility(View.GONE);
        if (message.getDuration() > 0) {
            message_voice_length.setText((message.getDuration() <= 59 ? message.getDuration() : 59) + "\"");
            message_voice_length.setVisibility(View.VISIBLE);
        }

        // The header is worked out from this position and its neighbours in messagesList.
        displayMessageDescriptHeader(mx_message_descript_header, position, messagesList);

        setSelectedView(imgbtn_message_selected, forwardView, isShowSelected);
        // Reseeding from the message clears any selection left in the field by the message this
        // view showed before.
        isselected = messagesList.get(position).isForward();
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isselected = !isselected;
                imgbtn_message_selected.setSelected(isselected);
                // setOnSelectedListener must be called before a tap reaches this handler, because
                // the listener is used without a check.
                mOnselectedListener.onSelect(isselected);
            }
        });
        // The marker is hidden first so that a reused view keeps no marker from its previous
        // message, then shown as read or unread only when needShowUnreadMarker allows it.
        mx_message_read_marker.setVisibility(View.GONE);
        if (needShowUnreadMarker(message)) {
            if (message.isUnread()) {
                mx_message_read_marker.setText(R.string.mx_message_unread);
                mx_message_read_marker.setTextColor(context.getResources().getColor(R.color.mx_message_marker_unread_text_color));
                mx_message_read_marker.setVisibility(View.VISIBLE);
            } else {
                mx_message_read_marker.setText(R.string.mx_message_read);
                mx_message_read_marker.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
                mx_message_read_marker.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Receives the new selection state each time forwardView is tapped.
     */
    public BaseViewHolder.OnSelectedListener mOnselectedListener;


    public void setOnSelectedListener(BaseViewHolder.OnSelectedListener onSelectedListener){
        this.mOnselectedListener = onSelectedListener;

    }

    /**
     * Applies the field isselected, as set by the last bind or tap, to the selection button, and
     * only while selection is shown.
     */
    public void setImgbtnView(Boolean isShowSeleted, Boolean isSelected){


        if(isShowSeleted){
            imgbtn_message_selected.setSelected(isselected);
        }

    }
}
