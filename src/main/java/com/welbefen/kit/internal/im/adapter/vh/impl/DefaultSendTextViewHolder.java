/*
 * Binds one outgoing text message into a chat list row. createCurrentView inflates the row layout
 * and caches its child views in fields, and init must run after it because it reads those fields.
 * init fills them from the message at the given position: the avatar or secret-chat badge with its
 * countdown, the body text chosen by send state, the resend, long-press, double-tap and
 * forward-selection handlers, and the read or unread marker. Forward selection is held in
 * isselected and reported through the listener given to setOnSelectedListener.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.im.adapter.OnDoubleClickListener;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerVO;
import com.welbefen.kit.internal.im.adapter.SecretChatTimerViewUpdate;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public final class DefaultSendTextViewHolder extends SendTextViewHolder {
    private View currentView = null;
    private LinearLayout mx_message_descript_header = null;
    private SpannableTextView richText = null;
    private ImageView user_avatar = null;
    private ImageView message_state = null;
    private ProgressBar uploading_pb = null;
    /**
     * Forward-selection flag for this row, seeded from message.isForward() in init and flipped by
     * each tap on forwardView.
     */
    private Boolean isselected = false;
    public ImageButton imgbtn_message_selected = null;
    /**
     * Receives every selection toggle; it stays null until setOnSelectedListener is called, and
     * the tap handler calls it without a check.
     */
    public BaseViewHolder.OnSelectedListener mOnselectedListener = null;
    private View forwardView = null;
    private LinearLayout message_text_container = null;
    private MXVariableTextView mx_message_read_marker = null;
    private MXVariableTextView mx_message_read_marker_count_down = null;

    private FrameLayout conversationAvatarSecret;
    private ImageView conversationAvatarSecretOrigin;

    @Override
    public View createCurrentView(Context con) {
        // With a null parent the inflater does not apply the root element's layout params from the
        // XML until the list attaches the view.
        currentView = LayoutInflater.from(con).inflate(R.layout.mx_conversation_message_item_to, null);
        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        richText = (SpannableTextView) currentView.findViewById(R.id.message_text);
        user_avatar = (ImageView) currentView.findViewById(R.id.user_avatar);
        message_state = (ImageView) currentView.findViewById(R.id.message_state);
        uploading_pb = (ProgressBar) currentView.findViewById(R.id.uploading_pb);
        imgbtn_message_selected = (ImageButton) currentView.findViewById(R.id.message_forward_selected);
        forwardView = currentView.findViewById(R.id.forward_click_view);
        message_text_container = (LinearLayout) currentView.findViewById(R.id.message_text_container);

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

        // A null or empty list returns before any view is touched, so the views keep whatever they
        // were last bound to; position itself is not range-checked, and get throws for an index
        // outside the list.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        ConversationMessage message = messages.get(position);

        // The default avatar is set first, so the view holds it unless later code in this method
        // loads another image; secret chats keep it but hide the view.
        user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);

        // Every bind registers the countdown view under this message id with a false flag, before
        // the branch below decides whether to start or stop the timer.
        SecretChatTimerViewUpdate.getInstance().initView(message.getMessage_id(), new SecretChatTimerVO(false, mx_message_read_marker_count_down));

        if (message.isSecretChat()) {
            user_avatar.setVisibility(View.GONE);
            conversationAvatarSecret.setVisibility(View.VISIBLE);
            conversationAvatarSecretOrigin.setBackgroundColor(con.getResources().getColor(R.color.mx_header_bg_color));

            // The timer starts only for a read message with a positive mark-read time; an unread
            // message, or a read one whose time is 0 or less, stops it.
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
            // The avatar URL comes from the current user's identity, not from the message.
            displayUserAvatar(user_avatar,
                    MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getAvatar_url(), position);
        }

        int state = message.getMessageSendState();
        // Any state other than normal, sending or failed changes neither the text nor the progress
        // bar and state icon.
        switch (state) {
            case ConversationMessage.MESSAGE_STATE_NORMAL:
                String body_text = message.getBody_text();
                // Notice messages get a prefix of "@", the target-all string and a space before
                // the converted body; for body "hi" the text is "@" + that string + " " +
                // textToHtml("hi").
                if ("notice_message".equals(message.getMessage_type())) {
                    richText.setText("@" + con.getResources().getString(R.string.mx_target_all) + " " + StringUtils.textToHtml(body_text));
                } else {
                    // A body that checkLink accepts is set unconverted; any other body goes
                    // through textToHtml.
                    if (StringUtils.checkLink(body_text)) {
                        richText.setText(body_text);
                    } else {
                        richText.setText(StringUtils.textToHtml(body_text));
                    }
                }
                uploading_pb.setVisibility(View.GONE);
                message_state.setVisibility(View.GONE);
                break;
            case ConversationMessage.MESSAGE_STATE_SENDING:
                // The sending and failed states show the body HTML-escaped, not converted.
                richText.setText(StringUtils.escapeHtml(message.getBody_text()));
                uploading_pb.setVisibility(View.VISIBLE);
                message_state.setVisibility(View.GONE);
                break;
            case ConversationMessage.MESSAGE_STATE_FAIL:
                richText.setText(StringUtils.escapeHtml(message.getBody_text()));
                uploading_pb.setVisibility(View.GONE);
                message_state.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind, so a tap resends the position captured
                // by the latest init.
                message_state.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleResendEvent(position);
                    }
                });
                break;
        }

        richText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The captured position and message are passed on; the view only supplies the
                // context.
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });
        displayMessageDescriptHeader(mx_message_descript_header, position, messages);

        // forward
        setSelectedView(imgbtn_message_selected, forwardView, isShowSelected);
        // Only the flag is seeded here; the button's own selected state is left to setSelectedView
        // or setImgbtnView.
        isselected = messages.get(position).isForward();

        forwardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is updated before the listener is told, the reverse of the order in
                // the video holder.
                isselected = !isselected;
                imgbtn_message_selected.setSelected(isselected);
                mOnselectedListener.onSelect(isselected);
            }
        });

        // The container and the text view each get their own OnDoubleClickListener instance for
        // the same message.
        message_text_container.setOnTouchListener(new OnDoubleClickListener(con, message));
        richText.setOnTouchListener(new OnDoubleClickListener(con, message));

        // Hidden first, so the marker stays hidden whenever needShowUnreadMarker returns false.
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

    public void setOnSelectedListener(BaseViewHolder.OnSelectedListener selected) {
        mOnselectedListener = selected;
    }

    /**
     * A false visibility leaves the button unchanged; the parameter shadows the field, so the
     * isselected field is never updated here.
     */
    public void setImgbtnView(Boolean visibility, Boolean isselected) {
        if (visibility) {
            imgbtn_message_selected.setSelected(isselected);
        }
    }
}
