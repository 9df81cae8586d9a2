/*
 * Renders an outgoing share-link message as a card with a title, an optional thumbnail and a
 * description. createCurrentView inflates the row and caches its child views, and init then fills
 * them from message.getShareLink(). init wires a tap on the card to handleShareLinkEvent and a
 * long-press to the message menu. It also sets the resend icon for failed sends, the
 * forward-selection toggle and the read/unread marker.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 默认分享链接
 */

public final class DefaultSendShareLinkViewHolder extends
        SendShareLinkViewHolder {

    private View currentView = null;

    private LinearLayout mx_message_descript_header = null;
    private ImageView user_avatar =null;
    private LinearLayout graph_click_area = null;

    private TextView graph_top_title = null;
    private ImageView graph_thumb = null;
    private TextView graph_desc = null;

    private ProgressBar uploading_pb = null;
    private ImageView message_state = null;

    private ImageButton imgbtn_message_selected =null;
    /**
     * Forward-selection flag. Each init resets it from message.isForward(), and each forwardView
     * click flips it.
     */
    private Boolean isselected = false;

    private MXVariableTextView mx_message_read_marker;

    /**
     * Invoked without a null check on each forward toggle, so it must be set before forwardView is
     * clicked.
     */
    public BaseViewHolder.OnSelectedListener mOnselectedListener;
    private View forwardView=null;
    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(
                R.layout.mx_conversation_message_appmsg_to, null);
        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        user_avatar = (ImageView) currentView.findViewById(R.id.user_avatar);
        graph_click_area = (LinearLayout) currentView.findViewById(R.id.graph_click_area);
        graph_top_title = (TextView) currentView
                .findViewById(R.id.graph_top_title);
        graph_thumb = (ImageView) currentView.findViewById(R.id.graph_thumb);
        graph_desc = (TextView) currentView.findViewById(R.id.graph_desc);
        uploading_pb = (ProgressBar) currentView
                .findViewById(R.id.uploading_pb);
        message_state = (ImageView) currentView
                .findViewById(R.id.message_state);
        imgbtn_message_selected = (ImageButton) currentView.findViewById(R.id.message_forward_selected);
        forwardView=currentView.findViewById(R.id.forward_click_view);

        mx_message_read_marker = (MXVariableTextView) currentView.findViewById(R.id.mx_message_read_marker);
        return currentView;
    }

    @Override
    public void init(Context context, final int position,List<ConversationMessage> list,Boolean isShowSelected) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        final ConversationMessage message = list.get(position);
        // 设置头像
        user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        // The default avatar is set first so a reused row never briefly shows the previous
        // message's image while the current user's avatar loads.
        displayUserAvatar(user_avatar, MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getAvatar_url(), position);

        ShareLink shareLink = message.getShareLink();

        // A thumbnail starting with "http" (which also covers https) is loaded as given. Any other
        // value is treated as a path on the configured server, so "/img/a.png" becomes server host
        // + "/img/a.png". A null or empty thumbnail hides the image.
        String thumbnail = shareLink.getThumbnail();
        if (thumbnail != null && !"".equals(thumbnail)) {
            if (thumbnail.startsWith("http")) {
                imageLoader.displayImage(thumbnail, graph_thumb,
                        Constant.ARTICLE_SMALL_OPTIONS,
                        Constant.animateFirstListener);
            } else {
                imageLoader.displayImage(MXKit.getInstance()
                        .getKitConfiguration().getServerHost()
                                + thumbnail, graph_thumb,
                        Constant.ARTICLE_SMALL_OPTIONS,
                        Constant.animateFirstListener);
            }
            graph_thumb.setVisibility(View.VISIBLE);
        } else {
            graph_thumb.setVisibility(View.GONE);
        }

        graph_top_title.setText(shareLink.getTitle());
        String url = shareLink.getUrl();
        String appUrl = shareLink.getAppUrl();

        // Description fallback: the link's own description if non-empty, otherwise empty text when
        // an app URL exists, otherwise the raw URL.
        if (shareLink.getDesc() != null && !"".equals(shareLink.getDesc())) {
            graph_desc.setText(shareLink.getDesc());
        } else if (appUrl != null && !"".equals(appUrl)) {
            graph_desc.setText("");
        } else {
            graph_desc.setText(url);
        }


        graph_click_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShareLinkEvent(position);
            }
        });

        // 消息发送状态：0 成功，1 正在发送，2 失败
        switch (message.getMessageSendState()) {
            // No default case here, so a state outside these three leaves the progress bar and
            // icon as the previous row set them.
            case ConversationMessage.MESSAGE_STATE_NORMAL:

                uploading_pb.setVisibility(View.GONE);
                message_state.setVisibility(View.GONE);

                break;
            case ConversationMessage.MESSAGE_STATE_SENDING:

                uploading_pb.setVisibility(View.VISIBLE);
                message_state.setVisibility(View.GONE);

                break;
            case ConversationMessage.MESSAGE_STATE_FAIL:

                uploading_pb.setVisibility(View.GONE);
                message_state.setVisibility(View.VISIBLE);
                // The resend click is attached only for failed sends, and the icon is hidden in
                // the other states.
                message_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleResendEvent(position);
                    }
                });
                break;
        }

        // Long-press on the card opens the message menu for this position.
        graph_click_area.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position,
                        message);
            }
        });
        displayMessageDescriptHeader(mx_message_descript_header, position, list);

        setSelectedView(imgbtn_message_selected, forwardView,isShowSelected);
        // Read after setSelectedView so the click toggle starts from the message's stored forward
        // state.
        isselected = list.get(position).isForward();
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isselected = !isselected;
                imgbtn_message_selected.setSelected(isselected);
                mOnselectedListener.onSelect(isselected);
            }
        });

        // Hidden first so a reused row does not keep the previous marker. Unlike the plugin
        // holder, only needShowUnreadMarker decides, with no secret-chat case.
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
     * Updates the check state only when shown. Null Boolean arguments throw on unboxing.
     */
    public void setImgbtnView(Boolean isShow, Boolean isSelect) {
        if(isShow)
            imgbtn_message_selected.setSelected(isSelect);
    }
}
