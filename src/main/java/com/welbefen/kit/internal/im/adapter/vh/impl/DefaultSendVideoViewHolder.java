/*
 * Binds one outgoing video message into a chat row in two steps: createCurrentView inflates the
 * layout and caches child views, then init fills them from the message at the given position. init
 * shows the cover when a thumbnail URL exists, wires the play, long-press and forward-selection
 * taps, and sets the spinner, progress text, mask and state-icon visibility from the send state,
 * reading live progress from ConversationMessageSender's uploading-file map. Both retry paths mark
 * the message as sending, write it to the local database through DBStoreHelper, then call
 * handleResendEvent. Secret-chat handling, the forward toggle and the read marker follow the same
 * steps as the text holder.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerVO;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerViewUpdate;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public final class DefaultSendVideoViewHolder extends SendVideoViewHolder {

    private View currentView = null;
    private LinearLayout mx_message_descript_header = null;
    private ImageView user_avatar = null;
    private FrameLayout video_click_area = null;
    private ImageView video_cover = null;
    private ProgressBar uploading_pb = null;
    private ImageView video_mask = null;
    private ImageView message_state = null;
    private TextView uploading_progress = null;
    private ImageButton imgbtn_message_selected = null;
    public BaseViewHolder.OnSelectedListener mOnselectedListener = null;
    /**
     * Forward-selection flag, seeded from message.isForward() in init and flipped by each tap on
     * forwardView.
     */
    private Boolean isselected = false;
    private View forwardView = null;

    private MXVariableTextView mx_message_read_marker = null;
    private MXVariableTextView mx_message_read_marker_count_down = null;
    private FrameLayout conversationAvatarSecret;
    private ImageView conversationAvatarSecretOrigin;

    @Override
    public View createCurrentView(Context con) {
        // A null parent means the root element's layout params from the XML are not applied until
        // the list attaches the view.
        currentView = LayoutInflater.from(con).inflate(R.layout.mx_conversation_message_video_to, null);
        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        user_avatar = (ImageView) currentView.findViewById(R.id.user_avatar);
        video_click_area = (FrameLayout) currentView.findViewById(R.id.video_click_area);
        video_cover = (ImageView) currentView.findViewById(R.id.video_cover);
        uploading_pb = (ProgressBar) currentView.findViewById(R.id.uploading_pb);
        video_mask = (ImageView) currentView.findViewById(R.id.video_mask);
        message_state = (ImageView) currentView.findViewById(R.id.message_state);
        uploading_progress = (TextView) currentView.findViewById(R.id.upload_progress);
        imgbtn_message_selected = (ImageButton) currentView.findViewById(R.id.message_forward_selected);
        forwardView = currentView.findViewById(R.id.forward_click_view);
        mx_message_read_marker = (MXVariableTextView) currentView
                .findViewById(R.id.mx_message_read_marker);
        mx_message_read_marker_count_down = (MXVariableTextView) currentView
                .findViewById(R.id.mx_message_to_read_marker_count_down_time);

        conversationAvatarSecret = (FrameLayout) currentView.findViewById(R.id.fl_conversation_secret);
        conversationAvatarSecretOrigin = (ImageView) currentView.findViewById(R.id.conversation_avatar_origin);
        return currentView;
    }

    @Override
    public void init(final Context con, final int position, List<ConversationMessage> messages, Boolean isShowSelected) {
        // messages must be non-null and contain position, since get throws otherwise and nothing
        // checks first.
        final ConversationMessage message = messages.get(position);
        user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);

        // Registers the countdown view under this message id with a false flag on every bind,
        // before the timer is started or stopped below.
        SecretChatTimerViewUpdate.getInstance().initView(message.getMessage_id(), new SecretChatTimerVO(false, mx_message_read_marker_count_down));

        if (message.isSecretChat()) {
            user_avatar.setVisibility(View.GONE);
            conversationAvatarSecret.setVisibility(View.VISIBLE);
            conversationAvatarSecretOrigin.setBackgroundColor(con.getResources().getColor(R.color.mx_header_bg_color));

            // Start the timer only when the message is read and its mark-read time is positive; an
            // unread message, or a time of 0 or less, stops it.
            if (!message.isUnread()) {
                if (message.getMarkReadTime() > 0) {
                    secretChatTimeStart(con, message, mx_message_read_marker_count_down);
                } else {
                    secretChatTimeStop(message, mx_message_read_marker_count_down);
                }
            } else {
                secretChatTimeStop(message, mx_message_read_marker_count_down);
            }
        } else {
            user_avatar.setVisibility(View.VISIBLE);
            conversationAvatarSecret.setVisibility(View.GONE);
            displayUserAvatar(user_avatar,
                    MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getAvatar_url(), position);
        }
        // A null URL and an empty URL both hide the cover, so no load is started for either.
        if (message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url())) {
            video_cover.setVisibility(View.VISIBLE);
            // Only the completion callback is overridden, so a failed or cancelled load never
            // calls handleThumbnailLoadedEvent.
            ConversationCacheUtil.showImageMessageView(con, message, video_cover, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    handleThumbnailLoadedEvent();
                }
            });
        } else {
            video_cover.setVisibility(View.GONE);
        }
        video_click_area.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception from starting playback is printed and swallowed, so the click
                // handler itself does not throw.
                try {
                    handleVideoStartEvent(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // A state other than normal, sending or failed leaves the spinner, mask, state icon and
        // progress text as they were.
        int state = message.getMessageSendState();
        switch (state) {
            case ConversationMessage.MESSAGE_STATE_NORMAL:
                uploading_pb.setVisibility(View.GONE);
                video_mask.setVisibility(View.VISIBLE);
                message_state.setVisibility(View.GONE);
                uploading_progress.setVisibility(View.GONE);
                break;
            case ConversationMessage.MESSAGE_STATE_SENDING:
                uploading_pb.setVisibility(View.VISIBLE);
                video_mask.setVisibility(View.GONE);
                message_state.setVisibility(View.GONE);
                // Progress text needs a live upload entry for this message id. Without one, the
                // row is drawn like the failed state, with the mask and a tappable state icon.
                UploadFileWrapper wrapper = ConversationMessageSender.getInstance().getUploadingFileMap().get(message.getMessage_id());
                if (wrapper != null) {
                    uploading_progress.setVisibility(View.VISIBLE);
                    // The progress value is shown with a percent sign, so 42 becomes "42%".
                    uploading_progress.setText(wrapper.getProgress() + "%");
                    message_state.setVisibility(View.GONE);
                } else {
                    // Overrides the spinner and mask set just above, so the row looks exactly like
                    // the failed case.
                    uploading_pb.setVisibility(View.GONE);
                    uploading_progress.setVisibility(View.GONE);
                    video_mask.setVisibility(View.VISIBLE);
                    message_state.setVisibility(View.VISIBLE);

                    message_state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The message is stored as sending before the resend is triggered, so
                            // the local database already holds the new state when
                            // handleResendEvent runs.
                            message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
                            DBStoreHelper.getInstance(con)
                                    .updateLocalMessage(message);
                            handleResendEvent(position);
                        }
                    });
                }
                break;
            case ConversationMessage.MESSAGE_STATE_FAIL:
                uploading_pb.setVisibility(View.GONE);
                uploading_progress.setVisibility(View.GONE);
                video_mask.setVisibility(View.VISIBLE);
                message_state.setVisibility(View.VISIBLE);

                message_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same order as the sending-state fallback: persist the sending state
                        // first, then resend.
                        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
                        DBStoreHelper.getInstance(con)
                                .updateLocalMessage(message);
                        handleResendEvent(position);
                    }
                });
                break;
        }

        video_click_area.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });
        // Called after all state views are set, with the full list, so the header can look at the
        // neighbouring messages.
        displayMessageDescriptHeader(mx_message_descript_header, position, messages);

        // forward
        setSelectedView(imgbtn_message_selected, forwardView, isShowSelected);
        // Only the flag is seeded here; the button's selected state comes from setSelectedView or
        // setImgbtnView.
        isselected = messages.get(position).isForward();

        forwardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isselected = !isselected;
                // The listener is told before the button is updated, and it must already be set,
                // because the call is not null-checked.
                mOnselectedListener.onSelect(isselected);
                imgbtn_message_selected.setSelected(isselected);
            }
        });

        // Hidden first, so it stays hidden whenever needShowUnreadMarker returns false.
        mx_message_read_marker.setVisibility(View.GONE);

        if (needShowUnreadMarker(message)) {
            if (message.isUnread()) {
                mx_message_read_marker.setText(R.string.mx_message_unread);
                mx_message_read_marker.setTextColor(con.getResources().getColor(R.color.mx_message_marker_unread_text_color));
                mx_message_read_marker
                        .setVisibility(View.VISIBLE);
            } else {
                mx_message_read_marker.setText(R.string.mx_message_read);
                mx_message_read_marker.setTextColor(con.getResources().getColor(R.color.mx_message_marker_read_text_color));
                mx_message_read_marker
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Scales the bitmap so its longer side equals size while keeping the aspect ratio, and the int
     * casts truncate; for 400x300 and size 200, scale is 0.5 and the result is {200, 150}, and a
     * square takes the width branch.
     */
    private int[] getImageSizeByDefault(Bitmap bitmap, int size) {
        int imgw = bitmap.getWidth();
        int imgh = bitmap.getHeight();
        float scale = 0f;
        if (imgw >= imgh) {
            scale = size / (float) imgw;
        } else {
            scale = size / (float) imgh;
        }
        imgw = (int) (imgw * scale);
        imgh = (int) (imgh * scale);
        return new int[]{imgw, imgh};
    }

    public void setOnSelectedListener(BaseViewHolder.OnSelectedListener selected) {
        mOnselectedListener = selected;
    }

    /**
     * A false visibility leaves the button untouched; the parameter shadows the field, so the
     * stored flag is not changed here.
     */
    public void setImgbtnView(Boolean visibility, Boolean isselected) {
        if (visibility) {
            imgbtn_message_selected.setSelected(isselected);
        }
    }

}
