/*
 * Renders an incoming shared-link message as a card showing the sender's avatar and name, a title,
 * an optional thumbnail and a description line. createCurrentView inflates the row and caches its
 * child views, and init rebinds them for each message. Because rows are reused, init resets the
 * avatar, its long press and the name before binding. A tap on the card marks the message read and
 * passes the row position to handleShareLinkEvent, and a long press opens the message menu. The
 * forward-selection toggle keeps its state in isselected and reports each change through
 * mOnselectedListener.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveShareLinkViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class DefaultReceiveShareLinkViewHolder extends ReceiveShareLinkViewHolder {

    private View currentView = null;
    private LinearLayout mx_message_descript_header = null;
    private ImageView user_avatar = null;
    private TextView sender_name = null;
    private LinearLayout graph_click_area = null;
    private TextView graph_top_title = null;
    private ImageView graph_thumb = null;
    private TextView graph_desc = null;
    private ImageButton imgbtn_message_selected = null;
    private Boolean isselected = false;
    private View forwardView = null;
    public BaseViewHolder.OnSelectedListener mOnselectedListener;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(
                R.layout.mx_conversation_message_appmsg_from, null);
        mx_message_descript_header = currentView
                .findViewById(R.id.mx_message_descript_header);
        user_avatar = currentView.findViewById(R.id.user_avatar);
        sender_name = currentView.findViewById(R.id.sender_name);
        graph_click_area = currentView.findViewById(R.id.graph_click_area);
        graph_top_title = currentView.findViewById(R.id.graph_top_title);
        graph_thumb = currentView.findViewById(R.id.graph_thumb);
        graph_desc = currentView.findViewById(R.id.graph_desc);
        imgbtn_message_selected = currentView.findViewById(R.id.message_forward_selected);
        forwardView = currentView.findViewById(R.id.forward_click_view);
        return currentView;
    }

    @Override
    public void init(Context context, final int position,
                     List<ConversationMessage> messages, Boolean isShowSelected) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        final ConversationMessage message = messages.get(position);
        // Reset before binding, so a sender missing from the cache leaves the default avatar and
        // an empty name instead of the previous row's values.
        user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        user_avatar.setOnLongClickListener(null);
        sender_name.setText("");
        CachePerson cachePerson = MXPersonCacheHolder.getInstance()
                .getCachePersonByID(context, message.getSender_id());
        if (cachePerson != null) {
            displayUserAvatar(user_avatar, cachePerson.getAvatar_url(), position);
            final String senderName = cachePerson.getName();
            // A non-empty name enables both the name label and the avatar long press, which passes
            // that name to handleAtEvent.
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

        // init expects every message routed to this holder to carry a ShareLink.
        ShareLink shareLink = message.getShareLink();
        String thumb = shareLink.getThumbnail();
        if (thumb != null && !"".equals(thumb)) {
            // A thumbnail starting with "http", which includes https, loads as given. Any other
            // value is appended to the configured server host, so "/thumb/a.png" becomes host +
            // "/thumb/a.png". A null or empty thumbnail hides the image view.
            if (thumb.startsWith("http")) {
                imageLoader.displayImage(thumb, graph_thumb,
                        Constant.ARTICLE_SMALL_OPTIONS, Constant.animateFirstListener);
            } else {
                imageLoader.displayImage(
                        MXKit.getInstance().getKitConfiguration().getServerHost() + thumb,
                        graph_thumb, Constant.ARTICLE_SMALL_OPTIONS, Constant.animateFirstListener);
            }
            graph_thumb.setVisibility(View.VISIBLE);
        } else {
            graph_thumb.setVisibility(View.GONE);
        }

        graph_top_title.setText(shareLink.getTitle());
        final String urlStr = shareLink.getUrl();
        String appUrl = shareLink.getAppUrl();

        // The description line falls back in order: the link's own description, then an empty line
        // when an app URL exists, then the plain URL.
        if (shareLink.getDesc() != null && !"".equals(shareLink.getDesc())) {
            graph_desc.setText(shareLink.getDesc());
        } else if (appUrl != null && !"".equals(appUrl)) {
            graph_desc.setText("");
        } else {
            graph_desc.setText(urlStr);
        }

        // A tap marks the message read before passing the row position to handleShareLinkEvent.
        graph_click_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markReadMessage(v.getContext(), message);
                handleShareLinkEvent(position);
            }
        });
        graph_click_area.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });

        displayMessageDescriptHeader(mx_message_descript_header, position, messages);
        setSelectedView(imgbtn_message_selected, forwardView, isShowSelected);
        // Seeded from the message's forward flag. Each tap on forwardView flips it, updates the
        // button and notifies the listener, which must already be set through
        // setOnSelectedListener.
        isselected = messages.get(position).isForward();
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isselected = !isselected;
                imgbtn_message_selected.setSelected(isselected);
                mOnselectedListener.onSelect(isselected);
            }
        });
    }

    public void setOnSelectedListener(BaseViewHolder.OnSelectedListener selectedListener) {
        mOnselectedListener = selectedListener;

    }

    /**
     * Changes the button only when forwardAnotherVisible is true. With false, the button keeps its
     * current selected state.
     */
    public void setImgbtnView(Boolean forwardAnotherVisible, Boolean isSelected) {
        if (forwardAnotherVisible) {
            imgbtn_message_selected.setSelected(isSelected);
        }
    }
}
