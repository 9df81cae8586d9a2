/*
 * Shows the long-press action popup for a chat message, with delete, copy, forward, collect and
 * revoke. The constructor shows or hides each button based on the message type, the sender and the
 * send state, then wires the handlers. Delete changes the local database and caches at once, while
 * collect and revoke call a service and act in its callback. After a delete or a successful
 * revoke, the optional DataChangedListener is notified so the caller can refresh its list. Every
 * button closes the popup when tapped, as do a tap on the background and the menu key.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.im.util.ConversationMessageHistoryUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationPopMenu extends PopupWindow {
    private Context mContext;
    private View contentView = null;

    /**
     * Optional; when it is null, delete and revoke still change the database but no refresh is
     * signalled.
     */
    private DataChangedListener listener = null;

    private TextView delete_btn = null;
    private TextView copy_btn = null;
    private TextView forward_btn = null;
    private TextView collection_btn = null;
    private TextView revoke_btn;

    public ConversationPopMenu(Context context,
                               final ConversationMessage cm, final int currentUserID) {
        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(
                R.layout.mx_conversation_message_menu_layout, null);
        delete_btn = contentView.findViewById(R.id.delete_btn);
        copy_btn = contentView.findViewById(R.id.copy_btn);
        forward_btn = contentView.findViewById(R.id.forward_btn);
        collection_btn = contentView.findViewById(R.id.collection_btn);
        revoke_btn = contentView.findViewById(R.id.revoke_btn);
        // A message with no type keeps only delete and revoke, and the sender and state checks
        // below may still hide revoke.
        if (TextUtils.isEmpty(cm.getMessage_type())) {
            copy_btn.setVisibility(View.GONE);
            forward_btn.setVisibility(View.GONE);
            collection_btn.setVisibility(View.GONE);
            collection_btn.setVisibility(View.GONE);
        } else {
            // Only plain text can be copied; rich content and notifications cannot be forwarded or
            // collected, and plugin messages cannot be collected.
            if (!cm.getMessage_type().equals("text_message")) {
                copy_btn.setVisibility(View.GONE);
            }
            if (cm.getMessage_type().equals("rich_content_message")
                    || cm.getMessage_type().equals("notification")) {
                forward_btn.setVisibility(View.GONE);
                collection_btn.setVisibility(View.GONE);
            }
            if (cm.getMessage_type().equals("plugin_message")) {
                collection_btn.setVisibility(View.GONE);
            }
        }

        // Revoke is offered only for messages the current user sent.
        if (cm.getSender_id() != cm.getCurrent_user_id()) {
            revoke_btn.setVisibility(View.GONE);
        }

        // Any send state other than normal hides collection. A failed send also hides revoke.
        if (cm.getMessageSendState() != ConversationMessage.MESSAGE_STATE_NORMAL) {
            collection_btn.setVisibility(View.GONE);
        }

        if (cm.getMessageSendState() == ConversationMessage.MESSAGE_STATE_FAIL) {
            revoke_btn.setVisibility(View.GONE);
        }
        // This rule comes last so it overrides the earlier ones. A notice message always shows
        // copy, delete, forward and collect, even when it failed to send, while revoke keeps
        // whatever the earlier checks decided.
        if ("notice_message".equals(cm.getMessage_type())) {
            copy_btn.setVisibility(View.VISIBLE);
            delete_btn.setVisibility(View.VISIBLE);
            forward_btn.setVisibility(View.VISIBLE);
            collection_btn.setVisibility(View.VISIBLE);
        }

        // Window setup comes after all visibility changes so the popup is measured with the final
        // set of buttons.
        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);

        this.setAnimationStyle(R.style.mx_popup_animation);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        contentView.setClickable(true);
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        delete_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes locally before closing; deleteMessage makes no network call.
                deleteMessage(cm, currentUserID);
                dismiss();
            }

        });

        copy_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // Uses the android.text ClipboardManager, which takes the text directly through
                // setText.
                cmb.setText(StringUtils.getLinkPlainText(cm.getBody_text()));
                dismiss();
                WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_have_copy_to_clipboard),
                        Toast.LENGTH_SHORT);
            }

        });

        forward_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ConversationSelecterActivity.class);
                intent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_MESSAGE_FORWARD);
                // The forward flag is set on the same message object this menu was given, before
                // it goes into the intent.
                cm.setForward(true);
                intent.putExtra("forward_message", cm);
                mContext.startActivity(intent);
                dismiss();
            }

        });

        collection_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only success shows a toast here, and the popup closes right away without waiting
                // for the server.
                new CollectionService().addCollectionForConversation(cm
                        .getMessage_id(), new WBViewCallBack(mContext, true, mContext.getResources()
                        .getString(R.string.mx_warning_dialog_title),
                        mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                    @Override
                    public void success(Object obj) {
                        WBSysUtils.toast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
                    }
                });
                dismiss();
            }
        });

        revoke_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes at once; all local changes happen in success, after the server
                // accepts the revoke.
                new ConversationService().revokeConversationMessage(cm.getConversation_id(), cm.getMessage_id(),
                        new WBViewCallBack(mContext, true, mContext.getResources()
                                .getString(R.string.mx_warning_dialog_title),
                                mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                            @Override
                            public void success(Object result) {
                                // The message row is rewritten as revoked before the latest
                                // message is queried again, so that query reads the revoked row
                                // when this message is the newest one.
                                DBStoreHelper db = DBStoreHelper.getInstance(mContext);
                                cm.setMessage_type("revoked_message");
                                // The displayed body is the two revoke labels joined together,
                                // read from the callback's own context.
                                cm.setBody_text(this.context.getString(R.string.mx_conversation_message_revoke_label_by_me)
                                        + this.context.getString(R.string.mx_conversation_message_revoke_label));
                                db.updateMessageToRevoke(cm);
                                // The same object is passed as both the old and the new message,
                                // because its fields were just changed in place.
                                ConversationMessageCache.getInstance().replaceConversationMessage(cm, cm);
                                ConversationMessage lastMessage = db.queryLastMessageByConversation(
                                        cm.getConversation_id(), currentUserID);
                                // If the query finds no message, the conversation's stored last
                                // message is left as it was.
                                if (lastMessage != null) {
                                    db.updateConversationLastMessage(lastMessage, cm.getConversation_id(), currentUserID);
                                }
                                // Records the revoke under the message id and the message's own
                                // current user id.
                                ConversationMessageHistoryUtil.getInstace().addRevokedSignalHistory(cm.getMessage_id(), cm.getCurrent_user_id());
                                if (ConversationPopMenu.this.listener != null) {
                                    ConversationPopMenu.this.listener.updateDataAfterChange();
                                }
                            }
                        });
                dismiss();
            }
        });
    }

    /**
     * Removes one message from the database, refreshes the conversation's last message, drops the
     * message from the cache and from ConversationMessageSender's upload files, then notifies the
     * listener.
     */
    private void deleteMessage(ConversationMessage cm, int currentUserID) {
        DBStoreHelper db = DBStoreHelper.getInstance(mContext);
        List<ConversationMessage> deleteMessages = new ArrayList<>();
        deleteMessages.add(cm);
        db.deleteMessages(deleteMessages, currentUserID);
        ConversationMessage lastMessage = db.queryLastMessageByConversation(
                cm.getConversation_id(), currentUserID);
        // When the deleted message was the only one, no last message is found and the conversation
        // keeps its old summary.
        if (lastMessage != null) {
            db.updateConversationLastMessage(lastMessage, cm.getConversation_id(), currentUserID);
        }
        ConversationMessageCache.getInstance().removeConversationMessage(cm);

        ConversationMessageSender.getInstance().removeUploadFile(cm);

        if (listener != null) {
            listener.updateDataAfterChange();
        }
    }

    /**
     * Call before the user taps delete or revoke; a later call replaces the earlier listener.
     */
    public void setDataChangedListener(DataChangedListener listener) {
        this.listener = listener;
    }

    public interface DataChangedListener {
        public void updateDataAfterChange();
    }

}
