/*
 * Shows one message's text full-screen on a watermark background and closes on any tap. The
 * message arrives as a serializable extra, which handleIntent reads before onCreate uses it.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;

public class ConversationChatDetailActivity extends BaseActivity {

    private ConversationMessage msg;
    private SpannableTextView richText;
    private LinearLayout parentLayout;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_chat_text_detail_layout);
        richText = (SpannableTextView) findViewById(R.id.message_text);
        parentLayout = (LinearLayout) findViewById(R.id.mx_conversation_chat_detail);
        handleIntent();
        WBSysUtils.showWatermarkBackground(parentLayout, WindowUtils.getDisplayMetrics(this).density);
        String str = msg.getBody_text();
        // Notice messages get "@" plus the everyone label before their HTML-converted text. Text
        // containing a link is shown as is, and any other text is converted with textToHtml.
        if ("notice_message".equals(msg.getMessage_type())) {
            richText.setText("@" + getResources().getString(R.string.mx_target_all) + " " + StringUtils.textToHtml(str));
        } else if (StringUtils.checkLink(str)) {
            richText.setText(str);
        } else {
            richText.setText(StringUtils.textToHtml(str));
        }
        // Tapping either the background or the text closes the screen.
        parentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        richText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }

    private void handleIntent() {

        Intent intent = getIntent();
        msg = (ConversationMessage) intent.getSerializableExtra("mx_conversation_show_detail_msg");
    }

}
