/*
 * Shares an existing circle message, with an optional comment, to a circle. It inflates a preview
 * layout into the plugin area of the inherited text composer and shows the original sender, circle
 * name and rich body. On send, it posts a text message that references the original message id.
 * The comment is kept as a per-user draft in preferences: initView restores it, onPause saves it
 * while isNeedStoreDraft is set, and a successful share clears it. initSession needs both subView
 * and the "message" extra, so it runs last in onCreate.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBTextBodyPO;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;

import java.util.ArrayList;

public class NewMessageShareActivity extends NewMessageTextActivity {
    /**
     * The message being shared, read from the "message" extra. It supplies the preview, the
     * reference id sent to the service and the thread id in the result.
     */
    private MessagePO message = null;
    private View      subView = null;

    @Override
    protected void initView() {
        RelativeLayout baseView = (RelativeLayout) this.baseView.findViewById(R.id.plugin);
        subView = LayoutInflater.from(NewMessageShareActivity.this).inflate(R.layout.mx_new_message_sub_share, null);
        baseView.addView(subView);
        // Points the inherited textContent field at this layout's editor, so the send and draft
        // code below read the comment typed here.
        textContent = (ConversationEditText) subView.findViewById(R.id.text);
        titeName.setText(R.string.mx_share_message);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mx_share);
        // Drafts are keyed by user id. A value of -1 means no known user, so no draft is loaded.
        if (currentUserID != -1) {
            MXPreferenceEngine pref = MXPreferenceEngine.getInstance(NewMessageShareActivity.this);
            String v = pref.getCircleShareDraft(currentUserID);
            if (v != null && !"".equals(v)) {
                Editable editable = textContent.getEditableText();
                // The stored draft is plain text. It goes through the smiley converter so emoticon
                // codes show as images again, and is appended to whatever the field already holds.
                editable.append(ConversationSmileyConversionUtil.getInstace(NewMessageShareActivity.this).getExpressionStringByBuilder(NewMessageShareActivity.this, new SpannableStringBuilder(v)));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = (MessagePO) getIntent().getSerializableExtra("message");
        initSession();
    }

    private void initSession() {
        ImageView avatar = (ImageView) subView.findViewById(R.id.avatar);
        TextView name = (TextView) subView.findViewById(R.id.name);
        TextView group_name = (TextView) subView.findViewById(R.id.group_name);
        TextView content = (TextView) subView.findViewById(R.id.content);
        // Looks up the sender in the person cache. When the sender is not found, the name and
        // avatar keep their layout defaults.
        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(this, message.getMessageItemPO().getSender_id());
        if (person != null) {
            name.setText(person.getName());
            WBSysUtils.initHead(person.getAvatar_url(), avatar);
        }
        group_name.setText(message.getGroupPO().getName());
        WBTextBodyPO textBody = message.getMessageItemPO().getBody();
        // Starts empty so a missing body shows nothing. getRich() can still yield null, which the
        // check below covers before Html.fromHtml.
        String html = "";
        if (textBody != null) {
            html = textBody.getRich();
        }
        if (html != null) {
            content.setText(Html.fromHtml(html));
        }
    }

    @Override
    protected void sendNewMessage(ArrayList<String> attachIDs) {
        String text = textContent.getText().toString().trim();
        // The target circle is defaultGroupID unless the screen lets the user pick a circle and
        // one has been picked. A result of -1 means no circle, so the send stops with a toast.
        int circleID = defaultGroupID;
        if ((isNeedGroupSelected == true) && (selectedGroup != null)) {
            circleID = selectedGroup.getId();
        }

        if (circleID == -1) {
            WBSysUtils.toast(NewMessageShareActivity.this, getResources().getString(R.string.mx_toast_receiver_select), Toast.LENGTH_SHORT);
            return;
        }

        // Passes the original message id as a string and no link. The link-share screen does the
        // reverse.
        service.createTextMessage(circleID, String.valueOf(message.getMessageItemPO().getId()), null, text, attachIDs, selectedTopics, new WBViewCallBack(NewMessageShareActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object resultObj) {
                // A null result still finishes the screen, but sets no result and leaves both the
                // draft flag and the stored draft untouched.
                if (resultObj != null) {
                    WBSysUtils.toast(NewMessageShareActivity.this, getResources().getString(R.string.mx_toast_share_share_success), Toast.LENGTH_SHORT);
                    storeSelectedGroup();
                    Intent intent = new Intent();
                    // The result carries the created messages under "share" and the original
                    // thread id, as a string, under "messageID".
                    intent.putExtra("share", (ArrayList<MessagePO>) resultObj);
                    intent.putExtra("messageID", String.valueOf(message.getThreadVO().getId()));
                    setResult(RESULT_OK, intent);
                    // Cleared so the onPause that follows finish() does not save the text just
                    // sent back as a draft.
                    isNeedStoreDraft = false;
                    if (currentUserID != -1) {
                        MXPreferenceEngine pref = MXPreferenceEngine.getInstance(mContext);
                        pref.clearCircleShareDraft(currentUserID);
                    }
                }

                NewMessageShareActivity.this.finish();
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
        // Trimmed, so a comment of only spaces is stored as an empty draft, which initView then
        // skips.
        String text = textContent.getText().toString().trim();

        // Saves only while the flag is set, then clears it, so later pauses save nothing unless
        // other code sets the flag again.
        if ((currentUserID != -1) && (isNeedStoreDraft == true)) {
            MXPreferenceEngine pref = MXPreferenceEngine.getInstance(NewMessageShareActivity.this);
            pref.saveCircleShareDraft(text, currentUserID);
            isNeedStoreDraft = false;
        }

        super.onPause();
    }
}
