/*
 * Shows the current user's stored (favourite) messages in a ContactDetailFavMessageScreen placed
 * inside this activity's layout. onCreate resolves the current identity id, wires the title bar,
 * then builds the message flow with the loading and empty views and makes it the only child of the
 * content container. Results from screens opened out of the list go to WBSysUtils.messageChange
 * together with the flow's messages, adapter and group id.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;

public class WorkCircleMyFavActivity extends BaseActivity {
    private ContactDetailFavMessageScreen messageFlow = null;

    private LinearLayout root = null;

    private ImageButton titleLeftButton = null;

    private TextView titleName = null;

    private LinearLayout nodata;

    private ProgressBar firstloading;

    /**
     * Stays -999 when there is no current user or identity, and is passed to the message flow
     * unchanged.
     */
    private int currentUserID = -999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which look up views in this layout.
        setContentView(R.layout.mx_contact_noswitch_detail);
        root = (LinearLayout) findViewById(R.id.contact_detail_content);
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            currentUserID = currentUser.getCurrentIdentity().getId();
        }
        initView();
        initScreen();
    }

    private void initView() {
        titleName = (TextView) findViewById(R.id.title_name);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nodata = (LinearLayout) findViewById(R.id.nodata);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
    }

    private void initScreen() {
        titleName.setText(R.string.mx_work_circle_pop_my_favmessage);
        // An existing flow is reused, but init still runs every time this method is called.
        if (messageFlow == null) {
            messageFlow = new ContactDetailFavMessageScreen(this, firstloading, nodata);
        }
        messageFlow.init(currentUserID, MessageQueryType.MESSAGE_QUERY_TYPE_MY_STORE);

        // Clears the container first, so the flow is its only child.
        root.removeAllViews();
        root.addView(messageFlow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the screen directly, the same as the title bar button.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only once the flow exists; every request code and result code is passed
        // through, and messageChange decides what to do with them.
        if (messageFlow != null) {
            WBSysUtils.messageChange(this, messageFlow.getMessages(), messageFlow.getAdapter(), requestCode, resultCode, data,
                    messageFlow.getGroupID());
        }
    }
}
