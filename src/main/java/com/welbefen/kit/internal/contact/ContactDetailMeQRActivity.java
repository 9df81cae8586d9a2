/*
 * Shows a QR code screen for either the current user or app sharing, chosen by the QR_TYPE_KEY
 * extra. The type sets the title and the fallbacks for an empty name or avatar. Avatars given as a
 * path starting with "/" are prefixed with the configured server host. The QR image is fetched
 * from the server host plus a fixed path, with memory and disk caching turned off so it is
 * requested again on every visit.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ContactDetailMeQRActivity extends BaseActivity {

    public static final String USER_AVATAR_URL = "user_avatar";

    public static final String USER_NAME = "user_name";

    private ImageView user_avatar = null;

    private TextView user_name = null;

    /**
     * Appended to the server host from the kit configuration to build the QR image address.
     */
    private static final String QR_CODE_BASE_URL = "/qr_add_friend/get_qrcode";

    private ImageView user_qr_image = null;

    private ImageButton leftbutton = null;

    private TextView system_titleName = null;

    public static String QR_TYPE_KEY = "qr_type_key";

    public static String QR_TYPE_SHARE_APP = "qr_type_share_app";

    /**
     * Stays null when the intent has no QR_TYPE_KEY extra; TextUtils.equals treats that as the
     * user-QR case.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        this.setContentView(R.layout.mx_person_detail_me_qr);
        type = getIntent().getStringExtra(QR_TYPE_KEY);
        user_qr_image = (ImageView) findViewById(R.id.user_qr_image);
        system_titleName = (TextView) findViewById(R.id.title_name);
        if (TextUtils.equals(type, QR_TYPE_SHARE_APP)) {
            system_titleName.setText(R.string.mx_qr_share_app);
        } else {
            system_titleName.setText(R.string.mx_current_user_qrcode_title);
        }

        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        user_name = (TextView) findViewById(R.id.user_name);
        String name = getIntent().getStringExtra(USER_NAME);
        // A missing name in user mode leaves the name view with its layout text; only share-app
        // mode fills in the app name.
        if (name == null || "".equals(name)) {
            if (TextUtils.equals(type, QR_TYPE_SHARE_APP)) {
                user_name.setText(R.string.mx_app_name);
            }
        } else {
            user_name.setText(name);
        }

        String avatar_url = getIntent().getStringExtra(USER_AVATAR_URL);
        user_avatar = (ImageView) findViewById(R.id.user_avatar);

        if (avatar_url == null || "".equals(avatar_url)) {
            if (TextUtils.equals(type, QR_TYPE_SHARE_APP)) {
                user_avatar.setImageResource(R.drawable.mx_ic_launcher);
            } else {
                user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
            }

        } else {
            // A leading "/" marks a server-relative path; for example "/a/b.png" becomes the
            // server host followed by "/a/b.png".
            if (avatar_url.startsWith("/")) {
                ImageLoader.getInstance()
                        .displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url, user_avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                                Constant.animateFirstListener);
            } else {
                ImageLoader.getInstance().displayImage(avatar_url, user_avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                        Constant.animateFirstListener);
            }

        }
        // Both WBSysUtils calls run before the QR request below, so the image loader is set up
        // when that request starts.
        WBSysUtils.setHeader2ImageLoader(this);
        WBSysUtils.initImageEngine(this);
        String qrcode = MXKit.getInstance().getKitConfiguration().getServerHost() + QR_CODE_BASE_URL;
        // Turning off both caches means the QR image is always loaded from the server, never from
        // an earlier copy.
        DisplayImageOptions option = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
        ImageLoader.getInstance().displayImage(qrcode, user_qr_image, option, Constant.animateFirstListener);

    }

    @SuppressWarnings("deprecation")
    private void setUserQrImage(double weight) {
        Display display = getWindowManager().getDefaultDisplay();
        // The side is the screen width times weight, applied to both width and height; weight 0.6
        // on a 1080-pixel screen gives a 648-pixel square.
        int width = (int) (display.getWidth() * weight);
        ViewGroup.LayoutParams layoutParams = user_qr_image.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        user_qr_image.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the screen and returns true so the key is consumed.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
