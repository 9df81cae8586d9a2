/*
 * Binds a notification message into a list row, using the message's first article for the title,
 * description, picture and an optional approval action. createCurrentView must run before init,
 * because it inflates the layout and caches the child views that init fills. init formats the
 * text, picture and timestamp, and shows the new-message marker when the message id matches the
 * given marker id. It also wires the taps: the body opens the article detail unless the action is
 * already settled, and the action area sends an apply request through WBNotificationService. On
 * success that request stores "approved" in the local database and, if a view event handler is
 * present, sends it a message.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBNotificationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.ui.chat.vh.NotificationMessageViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.joda.time.DateTime;

public final class DefaultNotificationMessageViewHolder extends NotificationMessageViewHolder {

    /**
     * Root of the inflated row, kept so init can reset its background.
     */
    private View currentView = null;

    private RelativeLayout notification_content = null;

    private ImageView notification_avatar = null;

    private TextView notification_title = null;

    private TextView notification_message = null;

    private TextView notification_time = null;

    /**
     * Shown only on the row whose message id equals the marker id passed to init.
     */
    private LinearLayout notification_news_mark = null;

    /**
     * Container for the approve button and the settled-result text; its visibility follows the
     * article's action string.
     */
    private RelativeLayout notification_action_layout;
    private TextView notification_action_result;
    private TextView notification_action_btn;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_notification, null);
        notification_content = (RelativeLayout) currentView.findViewById(R.id.notification_content);
        notification_avatar = (ImageView) currentView.findViewById(R.id.notification_avatar);
        notification_title = (TextView) currentView.findViewById(R.id.notification_title);
        notification_message = (TextView) currentView.findViewById(R.id.notification_message);
        notification_time = (TextView) currentView.findViewById(R.id.notification_time);
        notification_news_mark = (LinearLayout) currentView.findViewById(R.id.notification_news_mark);
        notification_action_layout = (RelativeLayout) currentView.findViewById(R.id.notification_action_layout);
        notification_action_result = (TextView) currentView.findViewById(R.id.notification_action_result);
        notification_action_btn = (TextView) currentView.findViewById(R.id.notification_action_btn);
        return currentView;
    }

    @Override
    public void init(Context context, final int position, List<ConversationMessage> messages) {
        // Passes -1 as the marker id, so the new-message mark stays hidden unless a message id is
        // exactly -1.
        init(context, -1, position, messages);
    }

    @Override
    public void init(final Context context, int newMarkMessageID, final int position, List<ConversationMessage> messages) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        final ConversationMessage message = messages.get(position);
        // The article list must hold at least one element, otherwise get(0) throws.
        final ConversationMessageArticle notification = message.getArticleList().get(0);

        // With a non-empty description, the title gets a full-width colon and the description is
        // rendered as HTML after smiley codes are replaced. Otherwise the message text is set to
        // "" so a rebound row shows none of its previous text.
        if (notification.getDescription() != null && !"".equals(notification.getDescription())) {
            notification_title.setText(notification.getTitle() + "：");
            ConversationSmileyConversionUtil smileyTool = ConversationSmileyConversionUtil.getInstace(context);
            String description = smileyTool.replaceSmileyCodeWithText(notification.getDescription());
            notification_message.setText(Html.fromHtml(description));
        } else {
            notification_title.setText(notification.getTitle());
            notification_message.setText("");
        }

        // Only URLs starting with "http" (which covers https) or "/" are loaded; anything else
        // hides the avatar.
        if (notification.getPic_url() != null && !"".equals(notification.getPic_url())
                && (notification.getPic_url().startsWith("http") || notification.getPic_url().startsWith("/"))) {
            notification_avatar.setVisibility(View.VISIBLE);
            // A server-relative path is prefixed with the configured host, for example
            // "/pic/a.png" becomes host + "/pic/a.png".
            if (notification.getPic_url().startsWith("/")) {
                imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + notification.getPic_url(), notification_avatar, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
            } else {
                imageLoader.displayImage(notification.getPic_url(), notification_avatar, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
            }
        } else {
            notification_avatar.setVisibility(View.GONE);
        }

        // created_at must hold a decimal number, or parseLong throws NumberFormatException. Joda's
        // DateTime reads that number as milliseconds since the epoch and formats it with the
        // localized month-day-hour-minute pattern.
        long time = Long.parseLong(message.getCreated_at());
        notification_time.setText(new DateTime(time).toString(context.getString(R.string.mx_date_format_m_d_h_m)));
        currentView.setBackgroundDrawable(null);

        notification_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once the action is "approved" or "rejected", body taps do nothing.
                if (TextUtils.equals(notification.getAction(), "approved") || TextUtils.equals(notification.getAction(), "rejected")) {
                    return;
                }
                // The extended URL is written back onto the article object before
                // handleDetailEvent receives it.
                String url = notification.getApp_url() + "&notification=true";
                notification.setApp_url(url);
                handleDetailEvent(notification);
            }
        });

        notification_content.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });

        if (message.getMessage_id() == newMarkMessageID) {
            notification_news_mark.setVisibility(View.VISIBLE);
        } else {
            notification_news_mark.setVisibility(View.GONE);
        }
        // "init" shows the button, while "approved" and "rejected" show the matching result text.
        // Any other non-empty action shows the layout but leaves the button and result visibility
        // as they were.
        if (!TextUtils.isEmpty(notification.getAction())) {
            notification_action_layout.setVisibility(View.VISIBLE);
            if (TextUtils.equals("init", notification.getAction())) {
                notification_action_btn.setVisibility(View.VISIBLE);
                notification_action_result.setVisibility(View.GONE);
            } else if (TextUtils.equals("approved", notification.getAction())) {
                notification_action_btn.setVisibility(View.GONE);
                notification_action_result.setVisibility(View.VISIBLE);
                notification_action_result.setText(R.string.mx_conversation_notification_has_agree);
            } else if (TextUtils.equals("rejected", notification.getAction())) {
                notification_action_btn.setVisibility(View.GONE);
                notification_action_result.setVisibility(View.VISIBLE);
                notification_action_result.setText(R.string.mx_conversation_notification_has_cancel);
            }
        } else {
            notification_action_layout.setVisibility(View.GONE);
        }
        notification_action_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.equals(notification.getAction(), "approved") || TextUtils.equals(notification.getAction(), "rejected")) {
                    return;
                }
                // The app URL is parsed by NativeOperation. The first element of its parameter
                // array must be a numeric string, because it is parsed as the group id and a
                // non-numeric value throws NumberFormatException.
                String url = notification.getApp_url();
                NativeOperation nativeOperation = new NativeOperation();
                nativeOperation.construct(url);
                JSONArray data = nativeOperation.getParam();
                WBNotificationService wbNotificationService = new WBNotificationService();
                int groupId = Integer.parseInt(data.getString(0));
                int messageId = message.getMessage_id();
                String title = context.getResources().getString(R.string.mx_warning_dialog_title);
                String content = context.getResources().getString(R.string.mx_warning_dialog_in_progress);
                // The callback receives the context, the flag true, and the localized warning
                // title and in-progress text.
                wbNotificationService.applyRequest(groupId, messageId,
                        new WBViewCallBack(context, true, title, content) {
                            @Override
                            public void success(Object data) {
                                WBSysUtils.toast(this.mContext, this.mContext.getString(R.string.mx_toast_already_accept), Toast.LENGTH_SHORT);
                                // The current user and identity come from the cache and must be
                                // non-null here.
                                int identity_id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                                // Persists "approved" for this message under the current identity.
                                // The article object held by this row keeps its old action, so
                                // until it is rebound with fresh data, the checks above still
                                // treat the row as unsettled.
                                DBStoreHelper.getInstance(this.mContext).updateConversationMessageAction(identity_id, message.getMessage_id(), "approved");
                                if (viewEventHandler != null) {
                                    viewEventHandler.sendEmptyMessage(101);
                                }
                            }

                            @Override
                            public void failure(MXError error) {
                                // Errors are left to WBViewCallBack's own failure handling.
                                super.failure(error);
                            }
                        }
                );
            }
        });
    }
}
