/*
 * Renders the replies under a circle message as a vertical stack of inflated rows, one for each
 * non-null reply, and rebuilds the stack from scratch on each init call. Each row holds two
 * SpannableTextView copies of the same rich text, a full one and a short one, plus a link that
 * swaps between them when the plain body is long. Tapping a row's text either opens the current
 * user's profile or starts the reply screen aimed at that reply, and a long press builds a
 * copy/delete context menu. Removals, collapse scrolling and attachment actions go back through
 * the MessageChangeListener passed to init.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.circle.adapter.GridAdapter;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskItemPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.circle.CircleManager;

import java.util.ArrayList;
import java.util.List;

public class MessageReply extends LinearLayout {

    private GridAdapter attachmentAdapter = null;
    private List<MessagePO> replys;
    private Context mContext;
    /**
     * Id of the signed-in identity, read once in the constructor. Each reply's sender id is
     * compared with it to decide whether the delete item and the own-profile path apply.
     */
    private int currentUserID;
    /**
     * Bound to the context's main looper, so the visibility changes that init posts for the
     * expander run on the UI thread.
     */
    private Handler handler;

    public MessageReply(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        // Requires the cache manager to already hold a current user with an identity. The id is
        // not read again if the user changes later.
        currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        handler = new Handler(mContext.getMainLooper());
    }

    public void init(final MessagePO message, List<MessagePO> replys, final MessageChangeListener changeListener) {
        // A null or empty list hides the whole view and returns before removeAllViews, so rows
        // from an earlier call stay attached but hidden.
        if (replys == null || replys.size() == 0) {
            this.setVisibility(View.GONE);
            return;
        } else {
            this.setVisibility(View.VISIBLE);
        }
        // Clearing first stops repeated init calls on a reused view from stacking rows.
        this.removeAllViews();
        this.replys = replys;
        for (int i = 0; i < this.replys.size(); i++) {
            final MessagePO reply = this.replys.get(i);
            // Null entries are skipped, so the number of rows can be lower than replys.size().
            if (reply == null) {
                continue;
            }
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, reply.getMessageItemPO().getSender_id());
            // A sender missing from the cache gives an empty name, so the sender link below still
            // renders but shows no text.
            String strReplyName = person != null ? person.getName() : "";
            View replyItem = LayoutInflater.from(mContext).inflate(R.layout.mx_message_reply_item, null);
            final SpannableTextView name = (SpannableTextView) replyItem.findViewById(R.id.name);
            final SpannableTextView shortName = (SpannableTextView) replyItem.findViewById(R.id.short_name);
            // Both text views get the same menu: copy always at id 0, and delete at id 1 only for
            // the current user's own replies.
            name.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    menu.add(0, 0, 0, MessageReply.this.mContext.getResources().getString(R.string.mx_menu_copy));
                    if (reply.getMessageItemPO().getSender_id() == currentUserID) {
                        menu.add(0, 1, 1, MessageReply.this.mContext.getResources().getString(R.string.mx_menu_delete));
                    }
                    // Building the menu also registers a callback on the circle manager that
                    // reports this reply as removed. This registration happens again each time a
                    // menu is built.
                    deleteOwnerReply(message, reply, changeListener);
                }
            });
            shortName.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    menu.add(0, 0, 0, MessageReply.this.mContext.getResources().getString(R.string.mx_menu_copy));
                    if (reply.getMessageItemPO().getSender_id() == currentUserID) {
                        menu.add(0, 1, 1, MessageReply.this.mContext.getResources().getString(R.string.mx_menu_delete));
                    }
                    deleteOwnerReply(message, reply, changeListener);
                }
            });
            final TextView fulltextReply = (TextView) replyItem.findViewById(R.id.fulltext_reply);
            // The link starts with the expand label and hidden; the length check below decides
            // whether it is shown.
            fulltextReply.setText(mContext.getResources().getString(R.string.mx_text_content_expanding));
            fulltextReply.setVisibility(View.GONE);
            // The prefix is HTML-like markup: the sender name wrapped in a link whose href is
            // "#users/" plus the sender id, followed by text that depends on the reply type.
            StringBuilder builder = new StringBuilder();
            // With no replied-to objects only the sender link is written, with a full-width colon.
            // For example, sender 42 named Ann gives a link to #users/42 around "Ann： ".
            if (reply.getMessageItemPO().getReplied_to_objects() == null || reply.getMessageItemPO().getReplied_to_objects().isEmpty()) {
                builder.append("<a href=\"#users/");
                builder.append(reply.getMessageItemPO().getSender_id());
                builder.append("\">");
                builder.append(strReplyName);
                builder.append("： ");
                builder.append("</a>");
            } else {
                String type = reply.getMessageItemPO().getRepliedToType();
                // A check_item reply appends the reply label and the number of the parent task's
                // check item whose id matches. If none matches, only the sender link is added.
                // This branch needs the parent message to carry a task with check items.
                if (type != null && type.equals("check_item")) {
                    builder.append("<a href=\"#users/");
                    builder.append(reply.getMessageItemPO().getSender_id());
                    builder.append("\">");
                    builder.append(strReplyName);
                    builder.append("： ");
                    builder.append("</a>");
                    int replyCheckItemId = reply.getMessageItemPO().getRepliedToId();
                    for (WBTaskItemPO taskItem : message.getMessageItemPO().getTaskVO().getCheck_items()) {
                        if (taskItem.getId() == replyCheckItemId) {
                            builder.append(mContext.getString(R.string.mx_lable_circle_task_reply));
                            builder.append(taskItem.getNumber());
                            break;
                        }
                    }
                } else if (type != null && type.equals("user")) {
                    builder.append("<a href=\"#users/");
                    builder.append(reply.getMessageItemPO().getSender_id());
                    builder.append("\">");
                    builder.append(strReplyName);
                    builder.append("</a>");
                    int replyUserId = reply.getMessageItemPO().getRepliedToId();
                    CachePerson user = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, replyUserId);
                    if (user != null) {
                        builder.append(mContext.getString(R.string.mx_reply));
                        builder.append("<a href=\"#users/");
                        builder.append(replyUserId);
                        builder.append("\">");
                        builder.append(user.getName());
                        builder.append("： ");
                        builder.append("</a>");
                    }
                }
            }
            String userInfo = builder.toString();
            // Eight spaces are appended to the rich body before it is joined to the prefix. The
            // plain body is set separately on each view.
            String text = reply.getMessageItemPO().getBody().getRich() + "        ";
            name.setRichText(userInfo + text);
            name.setPlainText(reply.getMessageItemPO().getBody().getPlain());
            shortName.setRichText(userInfo + text);
            shortName.setPlainText(reply.getMessageItemPO().getBody().getPlain());
            // Length is measured on the trimmed plain body. At 151 characters or more the short
            // view and the expander are shown; at 150 or fewer only the full view is shown.
            if (reply.getMessageItemPO().getBody().getPlain().trim().length() > 150) {
                name.setVisibility(View.GONE);
                shortName.setVisibility(View.VISIBLE);
                // The expander's visibility is posted rather than set directly, so it is applied
                // on a later pass of the main thread after the row is built.
                handler.post(new Runnable() {

                    public void run() {
                        fulltextReply.setText(mContext.getResources().getString(R.string.mx_text_content_expanding));
                        fulltextReply.setVisibility(View.VISIBLE);
                    }
                });
                fulltextReply.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // The tag holds the state: 1 means expanded, and null or 0 means
                        // collapsed. Collapsing also asks the listener to scroll to the parent
                        // message.
                        if (fulltextReply.getTag() != null && ((Integer) fulltextReply.getTag()).intValue() == 1) {
                            name.setVisibility(View.GONE);
                            shortName.setVisibility(View.VISIBLE);
                            fulltextReply.setTag(Integer.valueOf(0));
                            fulltextReply.setText(mContext.getResources().getString(R.string.mx_text_content_expanding));
                            changeListener.onScrollTo(message);
                        } else {
                            name.setVisibility(View.VISIBLE);
                            shortName.setVisibility(View.GONE);
                            fulltextReply.setTag(Integer.valueOf(1));
                            fulltextReply.setText(mContext.getResources().getString(R.string.mx_text_content_collapsing));
                        }
                    }
                });
            } else {
                name.setVisibility(View.VISIBLE);
                shortName.setVisibility(View.GONE);
                handler.post(new Runnable() {

                    public void run() {
                        fulltextReply.setVisibility(View.GONE);
                    }
                });
            }
            // Each text view gets a listener carrying this reply's id, its sender id, the sender
            // name and the parent message's group.
            name.setOnClickListener(new NameOnClickListener(reply.getMessageItemPO().getId(), reply.getMessageItemPO().getSender_id(), strReplyName,
                    message.getGroupPO()));
            shortName.setOnClickListener(new NameOnClickListener(reply.getMessageItemPO().getId(), reply.getMessageItemPO().getSender_id(),
                    strReplyName, message.getGroupPO()));
            GridView gridView = (GridView) replyItem.findViewById(R.id.attachement_file);
            ArrayList<WBNormalMessageAttachmentPO> attachments = reply.getMessageItemPO().getAttachments();
            // Each reply with attachments gets its own GridAdapter, bound to the parent message,
            // the reply and the sender name. The field keeps only the last adapter created.
            if (attachments != null && !attachments.isEmpty()) {
                gridView.setVisibility(View.VISIBLE);
                attachmentAdapter = new GridAdapter(mContext);
                attachmentAdapter.setChangeListener(changeListener);
                attachmentAdapter.setMessage(message);
                attachmentAdapter.setReply(reply);
                attachmentAdapter.setmStrReplyName(strReplyName);
                attachmentAdapter.updateAttachments(attachments);
                gridView.setAdapter(attachmentAdapter);
            } else {
                gridView.setVisibility(View.GONE);
            }
            this.addView(replyItem);
        }
    }

    /**
     * Deletes nothing itself. It only sets the circle manager's reply-delete callback, which
     * forwards this reply and its parent to changeListener.messageReplyRemoved.
     */
    private void deleteOwnerReply(final MessagePO message, final MessagePO reply, final MessageChangeListener changeListener) {
        MXUIEngine.getInstance().getCircleManager().setReplyMessageDeleteListener(new CircleManager.ReplyMessageDeleteListener() {
            @Override
            public void onDelete() {
                changeListener.messageReplyRemoved(message, reply);
            }
        });
    }

    /**
     * Click handler for a reply's text. The current user's own replies open that user's profile;
     * other replies open MessageReplyActivity to answer that reply's sender.
     */
    class NameOnClickListener implements View.OnClickListener {

        private int mId;
        private int mSendId;
        private String mReplyToName;
        private GroupPO groupPO;

        public NameOnClickListener(int id, int sendId, String replyToName, GroupPO groupPO) {
            mId = id;
            mSendId = sendId;
            mReplyToName = replyToName;
            this.groupPO = groupPO;
        }

        @Override
        public void onClick(View v) {
            if (mSendId == currentUserID) {
                WBSysUtils.viewPersonInfo(mContext, currentUserID);
            } else {

                final Intent toMessageReply = new Intent(mContext, MessageReplyActivity.class);
                // The ids are sent as strings. The request code must match the result handling in
                // whichever activity starts the screen.
                toMessageReply.putExtra("replied_to_id", String.valueOf(mId));
                toMessageReply.putExtra("send_group_key", groupPO);
                toMessageReply.putExtra("reply_to_name", mReplyToName);
                toMessageReply.putExtra("reply_to_user", String.valueOf(mSendId));
                // A custom activity set on the circle manager starts the screen and gets the
                // result when present. Otherwise mContext must itself be an Activity for the cast
                // below.
                Activity customActivity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
                if (customActivity != null) {
                    customActivity.startActivityForResult(toMessageReply, Constant.MESSAGE_REPLY_UPDATE);
                } else {
                    ((Activity) mContext).startActivityForResult(toMessageReply, Constant.MESSAGE_REPLY_UPDATE);
                }
            }
        }
    }
}
