/*
 * Shows the cached current user's avatar and name, and links to the user's detail page,
 * favourites, circle messages and two file lists. The user is read from MXCacheManager in onCreate
 * and read again in onResume, so the header updates after returning from a screen opened here.
 * With no cached user, the header stays as laid out and the detail row does nothing when tapped.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.WorkCircleMyFavActivity;
import com.welbefen.kit.internal.contact.WorkCircleMyMessageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SystemMeActivity extends BaseActivity {

    private LinearLayout my_detail_layout = null;

    private LinearLayout my_fav = null;

    private LinearLayout my_circle_message = null;

    private LinearLayout my_circle_file = null;
    private LinearLayout dowlonaded_file = null;

    private ImageView my_avatar = null;

    private TextView my_name = null;

    private ImageButton backButton = null;

    /**
     * Cached current user, or null. It is replaced on each onResume, and the detail row's click
     * uses whatever value it holds at that moment.
     */
    private UserAccount currentUserInfo = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. The method returns false for every key, back included, and
        // other keys are not passed on to super.onKeyDown.
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_me);
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        TextView tittle = (TextView) findViewById(R.id.title_name);
        tittle.setText(R.string.mx_more);
        backButton = (ImageButton) findViewById(R.id.title_left_button);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        my_avatar = (ImageView) findViewById(R.id.my_avatar);
        my_name = (TextView) findViewById(R.id.my_name);
        my_detail_layout = (LinearLayout) findViewById(R.id.my_detail_layout);
        my_detail_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no cached user there is no identity id to open, so the tap is ignored.
                if (currentUserInfo == null)
                    return;
                // Opens the detail view for the current identity's id.
                WBSysUtils.viewCurrentDetail(
                        SystemMeActivity.this,
                        currentUserInfo.getCurrentIdentity().getId());
            }

        });

        my_fav = (LinearLayout) findViewById(R.id.my_fav);
        my_fav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the user's favourites list.
                Intent intent = new Intent(SystemMeActivity.this, WorkCircleMyFavActivity.class);
                startActivity(intent);
            }
        });
        my_circle_message = (LinearLayout) findViewById(R.id.my_circle_message);
        my_circle_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the user's work-circle messages.
                Intent intent = new Intent(
                        SystemMeActivity.this,
                        WorkCircleMyMessageActivity.class);
                startActivity(intent);
            }
        });

        my_circle_file = (LinearLayout) findViewById(R.id.my_circle_file);
        dowlonaded_file = (LinearLayout) findViewById(R.id.dowlonaded_file);
        my_circle_file.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both file rows open DownloadedFileActivity. This one asks for the uploaded files;
                // the downloaded-file row sends no extra.
                Intent intent = new Intent(SystemMeActivity.this, DownloadedFileActivity.class);
                intent.putExtra("request_type", DownloadedFileActivity.REQUEST_TYPE_UPLOADED);
                startActivity(intent);
            }
        });
        dowlonaded_file.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SystemMeActivity.this, DownloadedFileActivity.class);
                startActivity(intent);
            }
        });

        // The header is filled here and filled again in onResume, which also runs after onCreate
        // and after each return to this screen. Changes to the cached user therefore show up
        // without recreating the activity.
        if (currentUserInfo != null) {
            ImageLoader.getInstance()
                    .displayImage(
                            currentUserInfo.getCurrentIdentity()
                                    .getAvatar_url(),
                            my_avatar,
                            MXKit.getInstance().getAvatarDisplayImageOptions(),
                            Constant.animateFirstListener);
            my_name.setText(currentUserInfo.getCurrentIdentity().getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is re-read rather than the field reused, so a user changed while another screen
        // was on top is shown. If the cache now returns null, the old avatar and name stay on
        // screen.
        currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
        if (currentUserInfo != null) {
            ImageLoader.getInstance()
                    .displayImage(
                            currentUserInfo.getCurrentIdentity().getAvatar_url(),
                            my_avatar,
                            MXKit.getInstance().getAvatarDisplayImageOptions(),
                            Constant.animateFirstListener);
            my_name.setText(currentUserInfo.getCurrentIdentity().getName());
        }
    }

}
