/*
 * Binds a received video message to a chat row. createCurrentView inflates the row and caches
 * child views, and init fills them for one list position. Secret-chat messages get the secret
 * avatar and a countdown decided by read state and mark-read time. Other messages get the cached
 * sender's avatar and name. init then shows the thumbnail with its mask when a URL exists, and
 * wires tap-to-play and long-press on the video area. It also builds the header from the list and
 * sets up the forward toggle, kept in isselected and reported to mOnselectedListener.
 * getImageSizeByDefault computes a bitmap size whose longer side matches a given length.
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
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVideoViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public final class DefaultReceiveVideoViewHolder extends ReceiveVideoViewHolder {
    private View currentView = null;

    private LinearLayout mx_message_descript_header = null;

    private ImageView user_avatar = null;

    private TextView sender_name = null;

    private FrameLayout video_click_area = null;

    private ImageView video_cover = null;

    private ImageView video_mask = null;

    private ImageButton imgbtn_message_selected = null;

    /**
     * Forward-selection state. It is seeded from the message's isForward() in init and flipped on
     * each tap of forwardView.
     */
    private Boolean isselected = false;

    private View forwardView = null;

    /**
     * Must be assigned before the forward area is tapped, since the click handler calls onSelect
     * on it directly.
     */
    public BaseViewHolder.OnSelectedListener mOnselectedListener;

    private MXVariableTextView mx_message_read_marker_count_down;

    // 密信小秘书-头像
    private FrameLayout conversationAvatarSecret;

    private ImageView conversationAvatarSecretOrigin;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_video_from, null);
        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        user_avatar = (ImageView) currentView.findViewById(R.id.user_avatar);
        sender_name = (TextView) currentView.findViewById(R.id.sender_name);
        this.video_click_area = (FrameLayout) currentView.findViewById(R.id.video_click_area);
        this.video_cover = (ImageView) currentView.findViewById(R.id.video_cover);
        this.video_mask = (ImageView) currentView.findViewById(R.id.video_mask);
        this.imgbtn_message_selected = (ImageButton) currentView.findViewById(R.id.message_forward_selected);

        this.forwardView = currentView.findViewById(R.id.forward_click_view);
        mx_message_read_marker_count_down = (MXVariableTextView) currentView.findViewById(R.id.mx_message_from_read_marker_count_down_time);

        // 密信小秘书
        conversationAvatarSecret = (FrameLayout) currentView.findViewById(R.id.fl_conversation_secret);
        conversationAvatarSecretOrigin = (ImageView) currentView.findViewById(R.id.conversation_avatar_origin);
        return currentView;
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> conversationMessageList, Boolean isShowSelected) {
        final List<ConversationMessage> conversationMessages = conversationMessageList;
        ImageLoader.getInstance();

        final ConversationMessage message = conversationMessages.get(position);

        // The avatar, its long-click and the name are reset because only the non-secret branch
        // with a named, cached sender sets them again. Otherwise a reused row would keep the
        // previous sender's values.
        user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        user_avatar.setOnLongClickListener(null);
        sender_name.setText("");

        // 快阅读
        SecretChatTimerViewUpdate.getInstance().initView(message.getMessage_id(), new SecretChatTimerVO(false, mx_message_read_marker_count_down));

        //是否是阅后即焚
        if (message.isSecretChat()) {
            // Unlike the text holder, this secret branch does not depend on the sender being
            // cached. No name or avatar long-press is set in it.
            user_avatar.setVisibility(View.GONE);
            conversationAvatarSecret.setVisibility(View.VISIBLE);
            conversationAvatarSecretOrigin.setBackgroundColor(context.getResources().getColor(R.color.mx_header_bg_color));
            //是否是未读消息
            if (!message.isUnread()) {
                // The countdown starts only when the message is read and has markReadTime above 0.
                // An unread message, or a read one with time 0, stops the timer instead.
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

            // The cache lookup runs only for non-secret messages. With a null person, the default
            // avatar and empty name from the reset remain.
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

        // The mask is hidden first, so a row without a thumbnail ends with both cover and mask
        // hidden. A non-null, non-empty thumbnail URL shows both.
        this.video_mask.setVisibility(View.GONE);
        if (null != message.getThumbnail_url() && !"".equals(message.getThumbnail_url())) {
            video_cover.setVisibility(View.VISIBLE);
            video_mask.setVisibility(View.VISIBLE);
            // onLoadingComplete fires only when the image loads successfully, so
            // handleThumbnailLoadedEvent is not called for a failed thumbnail.
            ConversationCacheUtil.showImageMessageView(context, message, video_cover, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    handleThumbnailLoadedEvent();
                }
            });
        } else {
            video_cover.setVisibility(View.GONE);
        }

        this.video_click_area.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception from starting playback is caught and printed, so it does not
                // propagate out of the click handler.
                try {
                    handleVideoStartEvent(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.video_click_area.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });

        // The full list and position are passed so the header can depend on this message's place
        // in the list.
        displayMessageDescriptHeader(mx_message_descript_header, position, conversationMessages);
        setSelectedView(imgbtn_message_selected, forwardView, isShowSelected);

        // 是否需要转发标记
        isselected = conversationMessages.get(position).isForward();
        // Each tap flips isselected, mirrors it on the button and reports it. The message's
        // isForward value is not written here.
        forwardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isselected = !isselected;
                imgbtn_message_selected.setSelected(isselected);
                mOnselectedListener.onSelect(isselected);
            }
        });

    }

    /**
     * Scales the bitmap's size so its longer side equals defaultWidthOrHeight, keeping the aspect
     * ratio; a square uses the width branch. For example, 400x200 with 200 gives scale 0.5 and
     * {200, 100}, and 300x600 with 150 gives scale 0.25 and {75, 150}. The int casts truncate
     * fractional results, and bm must be non-null.
     */
    private int[] getImageSizeByDefault(Bitmap bm, int defaultWidthOrHeight) {
        int[] result = new int[2];
        int normalSize = defaultWidthOrHeight;
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scale = 1;
        if (width >= height) {
            float scaleWidth = ((float) normalSize) / width;
            scale = scaleWidth;
        } else {
            float scaleHeight = ((float) normalSize) / height;
            scale = scaleHeight;
        }
        width = (int) (scale * width);
        height = (int) (scale * height);

        // The result is returned as {width, height}, in that index order.
        result[0] = width;
        result[1] = height;
        return result;

    }

    public void setOnSelectedListener(BaseViewHolder.OnSelectedListener onselectlistence) {
        mOnselectedListener = onselectlistence;
    }

    /**
     * Only the button's selected look changes, and only when isShow is true. isselected is
     * untouched, so the next tap toggles from the field's value.
     */
    public void setImgbtnView(Boolean isShow, Boolean isselect) {
        if (isShow) {
            imgbtn_message_selected.setSelected(isselect);
        }
    }

}
