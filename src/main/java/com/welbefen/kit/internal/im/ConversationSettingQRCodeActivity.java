/*
 * Shows a QR code for one conversation. It reads the conversation's id, name, avatar URL and
 * object from the launching intent, and closes at once if no id was passed. The QR image is
 * fetched from the configured server host with ImageLoader, with no memory or disk caching. When
 * the image has loaded, the conversation's invite flag decides whether the mask and its label stay
 * over the code or are hidden.
 */
package com.welbefen.kit.internal.im;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ConversationSettingQRCodeActivity extends BaseActivity {
    private ImageView conversation_avatar = null;
    private TextView conversation_name = null;
    private ImageView conversation_qr_image = null;
    private ImageButton leftbutton = null;
    private TextView system_titleName = null;
    /**
     * Appended to the server host and followed by the numeric conversation id to form the QR image
     * URL.
     */
    private static final String QR_CODE_BASE_URL = "/qr_conversation/get_qrcode?conversation_id=";
    /**
     * Overlay drawn over the QR image; it stays visible only for conversations whose isInvite() is
     * true.
     */
    private ImageView conversation_qr_mask;
    private TextView conversation_qr_mask_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.mx_conversation_message_setting_qr);
        system_titleName = (TextView) findViewById(R.id.title_name);
        system_titleName.setText(R.string.mx_message_setting_qrcode_title);
        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        conversation_name = (TextView) findViewById(R.id.conversation_name);
        String conversation_name_string = getIntent().getStringExtra("Conversation_name");
        // A null or empty name leaves whatever text the layout already gives the name view.
        if (conversation_name_string != null && !"".equals(conversation_name_string)) {
            conversation_name.setText(conversation_name_string);
        }

        // -999 is the sentinel for a missing "Conversation_id" extra; without a real id no QR URL
        // can be built, so the screen finishes.
        int conversation_id = getIntent().getIntExtra("Conversation_id", -999);

        if (conversation_id == -999) {
            finish();
            return;
        }
        // 获取当前账号
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // Falls back to identity id 0 when no user is cached; the value is only passed on to the
        // avatar loader.
        int identityID = currentUser != null ? currentUser.getCurrentIdentity().getId() : 0;

        String conversation_avatar_url = getIntent().getStringExtra("Conversation_avatar");
        conversation_avatar = (ImageView) findViewById(R.id.conversation_avatar);
        if (conversation_avatar_url != null && !"".equals(conversation_avatar_url)) {
            ImageUtil.showAvatarWithUids(conversation_avatar, conversation_avatar_url,identityID);
        } else {
            conversation_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        }

        conversation_qr_image = (ImageView) findViewById(R.id.conversation_qr_image);
        // ImageLoader is set up here, before displayImage is called on it below.
        WBSysUtils.setHeader2ImageLoader(this);
        WBSysUtils.initImageEngine(this);
        conversation_qr_mask = (ImageView) findViewById(R.id.conversation_qr_image_mask);
        conversation_qr_mask_text = (TextView) findViewById(R.id.conversation_qr_mask_text);
        final Conversation conversation = (Conversation) getIntent().getSerializableExtra("conversation");
        // For example, a conversation id of 42 gives the configured host followed by
        // "/qr_conversation/get_qrcode?conversation_id=42".
        String conversationQRURL = MXKit.getInstance().getKitConfiguration().getServerHost()
                + QR_CODE_BASE_URL
                + conversation_id;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // With both caches off, every visit downloads the QR code again rather than showing an
        // earlier image.
        builder.cacheInMemory(false);
        builder.cacheOnDisk(false);
        DisplayImageOptions options = builder.build();
        ImageLoader.getInstance().displayImage(conversationQRURL, conversation_qr_image, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Invite conversations keep the mask and set its label text; all others hide both
                // the mask image and its label so the plain code shows.
                if(conversation.isInvite()){
                    conversation_qr_image.setImageBitmap(bitmap);
                    conversation_qr_mask_text.setText(R.string.mx_label_group_qr_mask);
                } else {
                    conversation_qr_mask.setVisibility(View.GONE);
                    conversation_qr_mask_text.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the screen and consumes the key; every other key goes to the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


}
