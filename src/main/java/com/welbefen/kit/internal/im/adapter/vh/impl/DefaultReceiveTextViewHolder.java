/*
 * Binds a received text message to a chat row. createCurrentView inflates the row and caches its
 * child views in fields, and init, which depends on those fields, fills them for one position of
 * the message list. init marks the message read, resets the avatar and name, and looks up the
 * sender in the person cache. It then shows either the secret-chat avatar with its countdown, or
 * the normal avatar and name. Next it sets the body text, the long-click and double-tap handlers,
 * and the header built from the list. Last comes the forward-selection toggle, whose state lives
 * in isselected and is reported through mOnselectedListener.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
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
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.im.adapter.OnDoubleClickListener;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerVO;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerViewUpdate;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public final class DefaultReceiveTextViewHolder extends ReceiveTextViewHolder {

    private View currentView = null;

    private SpannableTextView richText = null;

    private ImageView user_avatar = null;

    private TextView sender_name = null;

    /**
     * Forward-selection state for the bound message. init seeds it from isForward(), and each tap
     * on forwardView flips it.
     */
    private Boolean isselected = false;

    // 消息是否需要转发
    private ImageButton imgbtn_message_selected = null;

    private View forwardView = null;

    /**
     * Must be set through setOnSelectedListener before the forward area is tapped, because the tap
     * handler calls onSelect on it with no null check.
     */
    public BaseViewHolder.OnSelectedListener mOnselectedListener;

    private LinearLayout mx_message_descript_header = null;

    private LinearLayout message_text_container;

    private MXVariableTextView mx_message_read_marker_count_down;

    // 密信小秘书-头像
    private FrameLayout conversationAvatarSecret;

    private ImageView conversationAvatarSecretOrigin;

    private long[] mHits = new long[3];

    @Override
    public View createCurrentView(Context context) {
        // The row is inflated with a null parent, so the root's layout params from the XML are not
        // resolved against a container here.
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_from, null);
        richText = (SpannableTextView) currentView.findViewById(R.id.message_text);
        user_avatar = (ImageView) currentView.findViewById(R.id.user_avatar);
        sender_name = (TextView) currentView.findViewById(R.id.sender_name);
        imgbtn_message_selected = (ImageButton) currentView.findViewById(R.id.message_forward_selected);
        forwardView = currentView.findViewById(R.id.forward_click_view);
        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        message_text_container = (LinearLayout) currentView.findViewById(R.id.message_text_container);
        mx_message_read_marker_count_down = (MXVariableTextView) currentView.findViewById(R.id.mx_message_from_read_marker_count_down_time);

        // 密信小秘书
        conversationAvatarSecret = (FrameLayout) currentView.findViewById(R.id.fl_conversation_secret);
        conversationAvatarSecretOrigin = (ImageView) currentView.findViewById(R.id.conversation_avatar_origin);
        return currentView;
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> conversationMessageList, Boolean isShowSelected) {
        final List<ConversationMessage> conversationMessages = conversationMessageList;
        final ConversationMessage message = conversationMessages.get(position);
        // Unlike the video and voice holders, this holder marks the message read as soon as it is
        // bound, rather than on a tap.
        this.markReadMessage(context, message);
        // The avatar, its long-click and the name are reset first, because the branches below set
        // them only when the sender is found and has a name. Otherwise values from an earlier bind
        // of this view would remain.
        user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        user_avatar.setOnLongClickListener(null);
        sender_name.setText("");

        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());

        // 快阅读
        SecretChatTimerViewUpdate.getInstance().initView(message.getMessage_id(), new SecretChatTimerVO(false, mx_message_read_marker_count_down));

        // The secret-chat avatar and timer are handled only when the sender is in the cache. With
        // a null person, neither avatar view's visibility is changed here.
        if (null != person) {

            //是否是阅后即焚
            if (message.isSecretChat()) {
                user_avatar.setVisibility(View.GONE);
                conversationAvatarSecret.setVisibility(View.VISIBLE);
                conversationAvatarSecretOrigin.setBackgroundColor(context.getResources().getColor(R.color.mx_header_bg_color));

                //是否是未读消息
                if (!message.isUnread()) {
                    // The countdown starts only for a read message with a positive mark-read time.
                    // An unread message, or a read one with markReadTime 0, goes to the stop
                    // branch instead.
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
                displayUserAvatar(user_avatar, person.getAvatar_url(), position);
            }


            // Long-press on the avatar is enabled only for a non-empty name. In secret chat the
            // name is still used for that long-press but is not displayed.
            final String senderName = person.getName();
            if (null != senderName && !"".equals(senderName)) {
                user_avatar.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        return handleAtEvent(senderName);
                    }
                });
                if (!message.isSecretChat()) {
                    displayUserName(sender_name, senderName);
                }
            }
        }
        String message_text = message.getBody_text();

        // The body is set in one of three forms. A notice gets "@", the target-all string and a
        // space before the HTML-converted body. Text that passes checkLink is set unconverted, and
        // anything else is HTML-converted. For example, a notice body "hi" becomes "@" + label + "
        // " + textToHtml("hi").
        if ("notice_message".equals(message.getMessage_type())) {
            String group_notice_target_all = context.getResources().getString(R.string.mx_target_all);
            richText.setText("@" + group_notice_target_all + " " + StringUtils.textToHtml(message_text));
        } else if (StringUtils.checkLink(message_text)) {
            richText.setText(message_text);
        } else {
            richText.setText(StringUtils.textToHtml(message_text));
        }
        richText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });

        // The header takes the whole list and the position rather than only this message, so it
        // can be built from the message's place in the list.
        displayMessageDescriptHeader(mx_message_descript_header, position, conversationMessages);

        setSelectedView(imgbtn_message_selected, forwardView, isShowSelected);
        // This reads the same list item that message already holds.
        isselected = conversationMessages.get(position).isForward();
        forwardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap updates only this field, the button and the listener; the message's own
                // isForward value is not changed here.
                isselected = !isselected;
                imgbtn_message_selected.setSelected(isselected);
                mOnselectedListener.onSelect(isselected);
            }
        });

        // Two separate listener instances are used, so a double tap is detected both on the text
        // view and on its container.
        message_text_container.setOnTouchListener(new OnDoubleClickListener(context, message));
        richText.setOnTouchListener(new OnDoubleClickListener(context, message));
    }

    public void setOnSelectedListener(BaseViewHolder.OnSelectedListener onselectlistence) {
        mOnselectedListener = onselectlistence;
    }

    /**
     * Only the button's look changes, and only when isShow is true. isselected keeps its value, so
     * the next tap flips from that field, not from this button state.
     */
    public void setImgbtnView(Boolean isShow, Boolean isselect) {
        if (isShow) {
            imgbtn_message_selected.setSelected(isselect);
        }
    }


}
