/*
 * Shares a web link, received as a ShareLink in the "MXKIT_WEB_SHARE_GRAPH" extra, to a circle
 * with an optional comment limited to totalCount characters. It adds a link preview (thumbnail and
 * title) to the inherited composer, restores the stored per-user share draft and deletes it from
 * preferences at once, and on send posts a text message carrying the link. After a successful post
 * it broadcasts "com.welbefen.refreshhome". It then either finishes, or, when
 * isNeedConfirmAftershare() is true, asks whether to return to the calling app or go to this app's
 * main screen. onPause saves the draft again while isNeedStoreDraft is set.
 */
package com.welbefen.kit.internal.circle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;

public class NewMessageShareGraphActivity extends NewMessageTextActivity {

    /**
     * Null when the extra is absent. initSession then leaves the preview at its layout defaults,
     * and sending passes null as the link.
     */
    private ShareLink link   = null;
    private View     subView = null;
    /**
     * Name of the app that started the share, taken from the APP_NAME extra and shown on the
     * return button. It may be null until the dialog replaces it with an empty string.
     */
    private String   appName;

    @Override
    protected void initView() {
        RelativeLayout baseView = (RelativeLayout) this.baseView.findViewById(R.id.plugin);
        subView = LayoutInflater.from(NewMessageShareGraphActivity.this).inflate(R.layout.mx_new_message_sub_share_graph, null);
        baseView.addView(subView);
        textContent = (ConversationEditText) subView.findViewById(R.id.text);
        textContent.setHint(R.string.mx_share_message_hint);
        titeName.setText(R.string.mx_share_message);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mx_share);

        // Points the inherited count_tips field at this layout's counter view, which the lines
        // below fill.
        count_tips = (TextView) subView.findViewById(R.id.count_tips);

        if (currentUserID != -1) {
            MXPreferenceEngine pref = MXPreferenceEngine.getInstance(NewMessageShareGraphActivity.this);
            String v = pref.getCircleShareDraft(currentUserID);
            if (v != null && !"".equals(v)) {
                Editable editable = textContent.getEditableText();
                // Clears the field first, so the draft replaces its content instead of being added
                // to it.
                editable.clear();
                editable.append(ConversationSmileyConversionUtil.getInstace(NewMessageShareGraphActivity.this).getExpressionStringByBuilder(NewMessageShareGraphActivity.this, new SpannableStringBuilder(v)));
                // The draft is removed from preferences as soon as it is loaded. It is written
                // again only by onPause.
                MXPreferenceEngine.getInstance(NewMessageShareGraphActivity.this).clearCircleShareDraft(currentUserID);
            }
        }
        // The counter shows current length over the limit. For example, a 12-character draft with
        // a totalCount of 140 reads "12/140", and an empty field reads "0/140".
        String text = String.valueOf(textContent.getText());
        if (text.length() == 0) {
            count_tips.setText("0/" + totalCount);
        } else {
            count_tips.setText(text.length() + "/" + totalCount);
        }
        // Set after the draft is appended. Android applies input filters only to later edits, so
        // restored text is left as is, and new typing stops at totalCount characters.
        textContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(totalCount) });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        link = (ShareLink) getIntent().getSerializableExtra("MXKIT_WEB_SHARE_GRAPH");
        appName = getIntent().getStringExtra("com.welbefen.intent.share.APP_NAME");
        initSession();
    }

    private void initSession() {
        if (link == null) {
            return;
        }
        ImageView avatar = (ImageView) subView.findViewById(R.id.avatar);
        TextView title = (TextView) subView.findViewById(R.id.title);
        // With no thumbnail, a built-in link background is shown. A value starting with "http"
        // (which also covers https) loads as given. Any other value is treated as a server path
        // and prefixed with the server host from the kit configuration.
        if (link.getThumbnail() == null || "".equals(link.getThumbnail())) {
            avatar.setBackgroundResource(R.drawable.mx_bg_link_avatar);
        } else {
            if (link.getThumbnail().startsWith("http")) {
                WBSysUtils.initHead(link.getThumbnail(), avatar);
            } else {
                WBSysUtils.initHead(MXKit.getInstance().getKitConfiguration().getServerHost() + link.getThumbnail(), avatar);
            }
        }
        // The title is treated as HTML, so tags are rendered and entities are decoded.
        title.setText(Html.fromHtml(link.getTitle()));
    }

    @Override
    protected void sendNewMessage(ArrayList<String> attachIDs) {
        String text = textContent.getText().toString().trim();
        int circleID = defaultGroupID;
        if ((isNeedGroupSelected == true) && (selectedGroup != null)) {
            circleID = selectedGroup.getId();
        }

        if (circleID == -1) {
            WBSysUtils.toast(NewMessageShareGraphActivity.this, getResources().getString(R.string.mx_toast_receiver_select), Toast.LENGTH_SHORT);
            return;
        }

        // Passes the link and no message id, the reverse of the message-share screen.
        service.createTextMessage(circleID, null, link, text, attachIDs, selectedTopics, new WBViewCallBack(NewMessageShareGraphActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object resultObj) {
                // With a null result, the toast, broadcast and draft clearing are skipped, but the
                // confirm-or-finish step below still runs.
                if (resultObj != null) {
                    WBSysUtils.toast(NewMessageShareGraphActivity.this, getResources().getString(R.string.mx_toast_share_share_success), Toast.LENGTH_SHORT);
                    storeSelectedGroup();
                    // Broadcast so that receivers registered for this action can reload the home
                    // feed with the new post.
                    Intent intent = new Intent("com.welbefen.refreshhome");
                    sendBroadcast(intent);
                    isNeedStoreDraft = false;
                    if (currentUserID != -1) {
                        MXPreferenceEngine pref = MXPreferenceEngine.getInstance(mContext);
                        pref.clearCircleShareDraft(currentUserID);
                    }
                }

                // When a confirmation is needed, the dialog's buttons finish the activity;
                // otherwise it finishes here.
                if (isNeedConfirmAftershare()) {
                    confirmSharedMessageDialog();
                } else {
                    NewMessageShareGraphActivity.this.finish();
                }
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });
    }

    /**
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        String text = textContent.getText().toString().trim();

        if ((currentUserID != -1) && (isNeedStoreDraft == true)) {
            MXPreferenceEngine pref = MXPreferenceEngine.getInstance(NewMessageShareGraphActivity.this);
            pref.saveCircleShareDraft(text, currentUserID);
            isNeedStoreDraft = false;
        }

        super.onPause();
    }

    /**
     * Builds a dialog with two exits, one that simply finishes back toward the caller and one that
     * opens the kit's main screen first. Both finish this activity.
     */
    private void confirmSharedMessageDialog() {
        MXDialog.Builder builder = new MXDialog.Builder(NewMessageShareGraphActivity.this);
        builder.setMessage(getString(R.string.mx_share_message_success));
        // appName is formatted into the button text. Replacing null with an empty string keeps the
        // text from reading "null".
        if (appName == null) {
            appName = "";
        }
        builder.setPositiveButton(getString(R.string.mx_share_message_success_app2app_return, appName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NewMessageShareGraphActivity.this.finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.mx_share_message_success_stay, getString(R.string.mx_app_name)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the kit main screen, asks the home feed to refresh, then closes this
                // screen.
                MXKit.getInstance().switchToMainScreen(NewMessageShareGraphActivity.this);
                Intent intent = new Intent("com.welbefen.refreshhome");
                sendBroadcast(intent);

                NewMessageShareGraphActivity.this.finish();
                dialog.dismiss();
            }
        });
        Dialog alertDialog = builder.create();
        // Not cancelable, so the back key and outside taps cannot dismiss it; the user has to pick
        // one of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
