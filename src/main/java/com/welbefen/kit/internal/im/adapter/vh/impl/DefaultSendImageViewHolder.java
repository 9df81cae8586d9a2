/*
 * Binds one outgoing image message to an inflated chat row: createCurrentView caches the child
 * views and init fills them for one list position. For secret chats init swaps the avatar for a
 * tinted placeholder and starts or stops a countdown through SecretChatTimerViewUpdate, keyed by
 * message id. Otherwise it shows the current user's avatar. The thumbnail is loaded through
 * ConversationCacheUtil and reported with handleImageLoadedEvent, and upload progress, retry,
 * preview click, long click, forward selection and the read marker are set from the message's
 * state. Two helpers work out image sizes: one scales a bitmap's longer side to a given size and
 * one returns the screen's pixel size.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public final class DefaultSendImageViewHolder extends SendImageViewHolder {
    private View currentView = null;
    private LinearLayout mx_message_descript_header = null;
    private ImageView user_avatar = null;
    private FrameLayout image_click_area = null;
    private ImageView image_content = null;
    private FrameLayout conversationAvatarSecret;
    private ImageView conversationAvatarSecretOrigin;
    private ProgressBar uploading_pb = null;
    private ImageView message_state = null;
    private TextView uploading_progress = null;
    private MXVariableTextView mx_message_read_marker;
    /**
     * Holds the secret-chat countdown text; it is registered with the timer updater under the
     * message id on every bind.
     */
    private MXVariableTextView mx_message_read_marker_count_down;
    private ImageButton imgbtn_message_selected = null;
    /**
     * Forward-selection flag, seeded from the message on each bind and flipped by taps on the
     * forward area.
     */
    private Boolean isselected = false;
    private View forwardView = null;
    /**
     * Must be set through setOnSelectedListener before the forward area is tapped, since the tap
     * handler calls it directly.
     */
    public BaseViewHolder.OnSelectedListener mOnselectedListener;


    @Override
    public View createCurrentView(Context context) {
        // Inflated with no parent; init reads every field assigned here, so this has to run before
        // init.
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_picture_to, null);
        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        user_avatar = (ImageView) currentView.findViewById(R.id.user_avatar);
        image_click_area = (FrameLayout) currentView.findViewById(R.id.image_click_area);
        image_content = (ImageView) currentView.findViewById(R.id.image_content);
        uploading_pb = (ProgressBar) currentView.findViewById(R.id.uploading_pb);
        message_state = (ImageView) currentView.findViewById(R.id.message_state);
        uploading_progress = (TextView) currentView.findViewById(R.id.upload_progress);
        imgbtn_message_selected = (ImageButton) currentView
                .findViewById(R.id.message_forward_selected);
        forwardView = currentView
                .findViewById(R.id.forward_click_view);
        mx_message_read_marker = (MXVariableTextView) currentView.findViewById(R.id.mx_message_read_marker);
        mx_message_read_marker_count_down = (MXVariableTextView) currentView.findViewById(R.id.mx_message_to_read_marker_count_down_time);
        conversationAvatarSecret = (FrameLayout) currentView.findViewById(R.id.fl_conversation_secret);
        conversationAvatarSecretOrigin = (ImageView) currentView.findViewById(R.id.conversation_avatar_origin);
        return currentView;
    }


    @Override
    public void init(final Context context, final int position, List<ConversationMessage> items, Boolean isShowSelected) {
        final ConversationMessage message = items.get(position);
        user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        // Registers the countdown view for this message id on every bind, so the timer updater
        // writes into the view now showing this message.
        SecretChatTimerViewUpdate.getInstance().initView(message.getMessage_id(),
                new SecretChatTimerVO(false, mx_message_read_marker_count_down));
        // In secret chats the avatar is hidden and a placeholder tinted with the header colour is
        // shown instead.
        if(message.isSecretChat()){

                user_avatar.setVisibility(View.GONE);
                conversationAvatarSecret.setVisibility(View.VISIBLE);
                conversationAvatarSecretOrigin.setBackgroundColor(context.getResources()
                        .getColor(R.color.mx_header_bg_color));


            // The countdown runs only for a message that is read and has a mark-read time above
            // zero; an unread message, or a read one with a time of zero or less, has it stopped.
            if(!message.isUnread()){
                if(message.getMarkReadTime()>0){
                    secretChatTimeStart(context, message,mx_message_read_marker_count_down);
                }else{
                    secretChatTimeStop(message,mx_message_read_marker_count_down);
                }
            }else{
                secretChatTimeStop(message,mx_message_read_marker_count_down);
            }
        }else{
            // Outside secret chats the placeholder is hidden again and the current user's avatar
            // is loaded, since this holder may have shown a secret message before.
            user_avatar.setVisibility(View.VISIBLE);
            conversationAvatarSecret.setVisibility(View.GONE);
            String avatar_url = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getAvatar_url();
            displayUserAvatar(user_avatar, avatar_url, position);
        }
        // With no thumbnail URL the image view is hidden; otherwise loading is delegated and
        // handleImageLoadedEvent fires once the bitmap arrives.
        if (message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url())) {
            image_content.setVisibility(View.VISIBLE);
            ConversationCacheUtil
                    .showImageMessageView(context, message, image_content,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {
                                    handleImageLoadedEvent();
                                }
                            });
        } else {
            image_content.setVisibility(View.GONE);
        }
        Log.i("upload-file", "message.getMessageSendState():" + message.getMessageSendState());
        switch (message.getMessageSendState()) {
            case ConversationMessage.MESSAGE_STATE_NORMAL:
                uploading_pb.setVisibility(View.GONE);
                image_click_area.setClickable(true);
                message_state.setVisibility(View.GONE);
                uploading_progress.setVisibility(View.GONE);
                // A message already in the normal state no longer needs its upload entry, so that
                // entry is dropped from the sender's map.
                ConversationMessageSender.getInstance().getUploadingFileMap().remove(Integer.valueOf(message.getMessage_id()));
                break;
            case ConversationMessage.MESSAGE_STATE_SENDING:
                uploading_pb.setVisibility(View.VISIBLE);
                // The image is not clickable while an upload is running.
                image_click_area.setClickable(false);
                message_state.setVisibility(View.GONE);
                UploadFileWrapper uploadFileWrapper = ConversationMessageSender
                        .getInstance().getUploadingFileMap()
                        .get(message.getMessage_id());
                Log.i("upload-file", "uploadFileWrapper:" + uploadFileWrapper);
                // Progress text is set only when an upload entry exists and the message still has
                // files to upload; with an entry but no files, the text's visibility is left
                // unchanged.
                if (uploadFileWrapper != null) {
                    List<?> uploadFiles = message.getUploadFiles();
                    Log.i("upload-file", "uploadFiles:" + uploadFiles);
                    if (uploadFiles != null && !uploadFiles.isEmpty()) {
                        uploading_progress.setVisibility(View.VISIBLE);
                        uploading_progress.setText(uploadFileWrapper.getProgress() + "%");
                        message_state.setVisibility(View.GONE);
                    }
                } else {
                    // Sending without an upload entry is treated as stalled: the spinner is
                    // hidden, the image becomes clickable again and the retry icon is shown.
                    uploading_progress.setVisibility(View.GONE);
                    message_state.setVisibility(View.VISIBLE);
                    uploading_pb.setVisibility(View.GONE);
                    image_click_area.setClickable(true);
                    message_state.setVisibility(View.VISIBLE);
                    message_state.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Saves the sending state before handleResendEvent runs, so the stored
                            // message matches the retry.
                            message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
                            DBStoreHelper.getInstance(context).updateLocalMessage(message);
                            handleResendEvent(position);
                        }
                    });
                }
                break;
            // A failed message stays clickable and offers the same retry action as a stalled
            // upload.
            case ConversationMessage.MESSAGE_STATE_FAIL:
                uploading_pb.setVisibility(View.GONE);
                image_click_area.setClickable(true);
                message_state.setVisibility(View.VISIBLE);
                message_state.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
                        DBStoreHelper.getInstance(context).updateLocalMessage(message);
                        handleResendEvent(position);
                    }
                });
                uploading_progress.setVisibility(View.GONE);
                break;
        }
        // Tapping opens the image detail only when the message has a preview URL; otherwise the
        // listener is cleared so an earlier message's handler does not remain.
        if (message.getOpen_preview_url() != null && !"".equals(message.getOpen_preview_url())) {
            image_click_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleImageDetailEvent(message);
                }
            });
        } else {
            image_click_area.setOnClickListener(null);
        }
        image_click_area.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position,
                        message);
            }
        });
        displayMessageDescriptHeader(mx_message_descript_header, position, items);

        setSelectedView(imgbtn_message_selected, forwardView, isShowSelected);
        // Taken after setSelectedView so the toggle starts from the message's stored forward flag.
        isselected = items.get(position).isForward();
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isselected = !isselected;
                imgbtn_message_selected.setSelected(isselected);
                mOnselectedListener.onSelect(isselected);
            }
        });
        // Reset before the check so a marker left from an earlier bind is not shown when
        // needShowUnreadMarker returns false.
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

    public void setOnSelectedListener(BaseViewHolder.OnSelectedListener listener) {
        mOnselectedListener = listener;
    }

    /**
     * Has an effect only while the selection image is shown.
     */
    public void setImgbtnView(Boolean showSelectedImag,Boolean isSelected) {
        if (showSelectedImag) {
            imgbtn_message_selected.setSelected(isSelected);
        }
    }

    /**
     * Scales the longer side of the bitmap to defaultSize and keeps the aspect ratio, truncating
     * to whole pixels; the result is {width, height}.
     */
    private int[] getImageSizeByDefault(Bitmap bitmap, int defaultSize) {
        int origin_width = bitmap.getWidth();
        int origin_height = bitmap.getHeight();
        int width;
        int height;
        float scaleSize;
        // The longer side sets the scale; for a square image the width is used, e.g. 300x300 with
        // defaultSize 150 gives 150x150.
        if (origin_width >= origin_height) {
            scaleSize = (float) defaultSize / origin_width;
        } else {
            scaleSize = (float) defaultSize / origin_height;
        }
        // Example: a 400x200 bitmap with defaultSize 200 gives a scale of 0.5, so 200x100; a
        // 100x50 bitmap gives a scale of 2, so smaller images are enlarged to 200x100.
        width = (int) (scaleSize * (float) origin_width);
        height = (int) (scaleSize * (float) origin_height);
        return new int[]{width, height};
    }
    /**
     * Returns the screen's full pixel width and height from the inflated view's context, so
     * createCurrentView must have run first.
     */
    ImageSize getMaxImageSize() {
        Context context = currentView.getContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        return new ImageSize(width, height);
    }
}
