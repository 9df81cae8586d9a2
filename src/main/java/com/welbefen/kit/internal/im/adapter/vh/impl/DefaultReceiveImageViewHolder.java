/*
 * Binds a received image message into a row. In secret chats, the sender avatar is swapped for a
 * secret-chat frame and a countdown is started or stopped. In other chats, the sender avatar and
 * name come from the person cache. init marks the message read as soon as it is bound, registers
 * the row's countdown view under the message id, loads the thumbnail through
 * ConversationCacheUtil, and wires the preview, long-press and forward-selection taps.
 * createCurrentView must run first, because init uses the child views it caches. isselected is
 * reloaded from the message on each bind and reported to the listener on each toggle.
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
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerVO;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerViewUpdate;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveImageViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public final class DefaultReceiveImageViewHolder extends ReceiveImageViewHolder {

    private View currentView = null;

    private LinearLayout mx_message_descript_header = null;

    private ImageView user_avatar = null;

    private TextView sender_name = null;

    private FrameLayout image_click_area = null;

    private ImageView image_content = null;

    /**
     * Must be set before the forward area is tapped, since the tap handler calls it without a null
     * check.
     */
    public BaseViewHolder.OnSelectedListener mOnselectedListener;
    private ImageButton imgbtn_message_selected = null;
    private Boolean isselected = false;
    private View forwardView = null;
    /**
     * Countdown text registered with SecretChatTimerViewUpdate under the message id and driven by
     * the start and stop calls.
     */
    private MXVariableTextView mx_message_read_marker_count_down;
    private FrameLayout conversationAvatarSecret;
    private ImageView conversationAvatarSecretOrigin;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_picture_from, null);
        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        user_avatar = (ImageView) currentView.findViewById(R.id.user_avatar);
        sender_name = (TextView) currentView.findViewById(R.id.sender_name);
        image_click_area = (FrameLayout) currentView.findViewById(R.id.image_click_area);
        image_content = (ImageView) currentView.findViewById(R.id.image_content);
        imgbtn_message_selected = (ImageButton) currentView.findViewById(R.id.message_forward_selected);
        forwardView = currentView.findViewById(R.id.forward_click_view);

        mx_message_read_marker_count_down = (MXVariableTextView) currentView.findViewById(R.id.mx_message_from_read_marker_count_down_time);
        conversationAvatarSecret = (FrameLayout) currentView.findViewById(R.id.fl_conversation_secret);
        conversationAvatarSecretOrigin = (ImageView) currentView.findViewById(R.id.conversation_avatar_origin);

        return currentView;
    }

    @SuppressWarnings("unused")
    private int[] getImageSizeByDefault(Bitmap bitmap, int defualtWidth) {
        int scaledWidth = 0;
        int scaledHeight = 0;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaled = 0.0f;
        if (width >= height) {
            scaled = defualtWidth / (float) width;
        } else {
            scaled = defualtWidth / (float) height;
        }

        scaledWidth = (int) (width * scaled);
        scaledHeight = (int) (height * scaled);

        return new int[]{scaledWidth, scaledHeight};
    }

    @Override
    public void init(Context context, final int position, List<ConversationMessage> messages, final Boolean isShowSelected) {
        // Kept hidden until the thumbnail check below sets it to VISIBLE or GONE.
        image_content.setVisibility(View.INVISIBLE);
        ImageLoader.getInstance();
        final ConversationMessage message = messages.get(position);
        // Marking read runs on every bind, before the secret-chat branch.
        markReadMessage(context, message);
        user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        user_avatar.setOnLongClickListener(null);
        sender_name.setText("");

        // The view is registered for every message, secret or not, each time the row is bound.
        SecretChatTimerViewUpdate.getInstance().initView(message.getMessage_id(), new SecretChatTimerVO(false, mx_message_read_marker_count_down));
        // The secret frame replaces the avatar, and the person cache is not consulted on this
        // path.
        if (message.isSecretChat()) {
            user_avatar.setVisibility(View.GONE);
            conversationAvatarSecret.setVisibility(View.VISIBLE);
            conversationAvatarSecretOrigin.setBackgroundColor(context.getResources().getColor(R.color.mx_header_bg_color));

            // The countdown starts only for a message that is already read and has a positive read
            // time; every other case stops it.
            if (!message.isUnread()) { // 已读
                if (message.getMarkReadTime() > 0) { // 阅后即焚时间必须大于0
                    secretChatTimeStart(context, message, mx_message_read_marker_count_down);
                } else {
                    secretChatTimeStop(message, mx_message_read_marker_count_down);
                }
            } else {
                secretChatTimeStop(message, mx_message_read_marker_count_down);
            }
        } else {
            // Restores the avatar and hides the secret frame, so a row previously bound to a
            // secret message shows normally.
            user_avatar.setVisibility(View.VISIBLE);
            conversationAvatarSecret.setVisibility(View.GONE);
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
            if (person != null) {
                displayUserAvatar(user_avatar, person.getAvatar_url(), position);
                final String senderName = person.getName();
                if (senderName != null && !"".equals(senderName)) {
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

        if (message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url())) {
            image_content.setVisibility(View.VISIBLE);
            // Loading is delegated to ConversationCacheUtil. handleImageLoadedEvent runs only on
            // successful completion, because the other SimpleImageLoadingListener callbacks are
            // empty.
            ConversationCacheUtil.showImageMessageView(context, message, image_content, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    handleImageLoadedEvent();
                }
            });
        } else {
            image_content.setVisibility(View.GONE);
        }

        // A tap opens the image detail only when a preview URL exists; otherwise the old tap
        // handler is cleared.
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
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });

        displayMessageDescriptHeader(mx_message_descript_header, position, messages);
        setSelectedView(imgbtn_message_selected, forwardView, isShowSelected);
        // Starts from the message's stored forward flag, so the first tap after binding inverts
        // that value.
        isselected = messages.get(position).isForward();
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isselected = !isselected;
                imgbtn_message_selected.setSelected(isselected);

                mOnselectedListener.onSelect(isselected);
            }
        });
    }

    public void setOnSelectedListener(BaseViewHolder.OnSelectedListener onSelectedListener) {
        mOnselectedListener = onSelectedListener;
    }

    /**
     * Applies the selection only when the box is shown; otherwise its state is left as is.
     */
    public void setImgbtnView(Boolean isShow,Boolean isSelect){
        if (isShow){
            imgbtn_message_selected.setSelected(isSelect);
        }
    }
}
