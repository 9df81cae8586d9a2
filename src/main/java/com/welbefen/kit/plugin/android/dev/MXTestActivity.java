/*
 * Manual test screen. One button force-removes every local conversation and then refreshes the
 * chat list. The other controls call device-management operations on the manager from the kit's
 * operation manager factory: a camera-disable switch, lock now, maximum lock time and ring. A
 * further button sends a broadcast. Those device-management controls get listeners only when the
 * factory exists; otherwise they do nothing when tapped.
 */
package com.welbefen.kit.plugin.android.dev;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXMDMAPI;
import com.welbefen.kit.api.MXOperationManagerFactory;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.exception.MXException;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXButton;

import java.util.List;

public class MXTestActivity extends RootActivity {

    /**
     * Assigned only when a factory exists. Every listener that uses it is attached inside that
     * same branch, so none can see it null.
     */
    MXMDMAPI operationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_test);

        MXButton mxButton = (MXButton) findViewById(R.id.clear_chat_list);
        Switch disableCamera = (Switch) findViewById(R.id.disable_camera);

        MXButton lockNow = (MXButton) findViewById(R.id.mx_admin_lock_screen);
        MXButton maxTime = (MXButton) findViewById(R.id.mx_admin_lock_screen_max_time);
        MXButton ring = (MXButton) findViewById(R.id.mx_mdm_ring);
        MXButton pwdPolicy = (MXButton) findViewById(R.id.mx_mdm_pwd_policy);

        mxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queries the full conversation list first, then hands all of it to
                // ConversationService for forced local removal. The callback is given a dialog
                // title and a please-wait message.
                List<Conversation> conversationList = MXUIEngine.getInstance().getChatManager().queryConversationList(MXTestActivity.this);
                ConversationService service = new ConversationService();
                service.forceRemoveLocalConversations(MXTestActivity.this, conversationList, new WBViewCallBack(MXTestActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title), getString(R.string.mx_dialog_delete_inprogress_please_wait)) {
                    public void success(Object result) {
                        // The refresh mark is saved before the list is refreshed, so the reload
                        // sees the removal.
                        MXContext.getInstance().saveConversationRefreshMark();
                        ChatController.getInstance().refreshChatList(context);
                        WBSysUtils.toast(mContext, R.string.mx_tip_handle_success, Toast.LENGTH_SHORT);
                    }

                    public void failure(MXError error) {
                        WBSysUtils.toast(mContext, R.string.mx_tip_fail, Toast.LENGTH_SHORT);
                    }

                });
            }
        });

        MXOperationManagerFactory factory = MXKit.getInstance().getOperationManagerFactory();
        // Without a factory, operationManager is never assigned and the device-management views
        // keep no listeners.
        if (factory != null && !factory.equals("")) {
            operationManager = factory.getOperationManager();
            // The switch is set to the current camera state before its listener is attached, so
            // this sync does not call setCameraDisabled.
            disableCamera.setChecked(operationManager.getCameraDisabled(this));
            disableCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        operationManager.setCameraDisabled(MXTestActivity.this, isChecked);
                    } catch (MXException e) {
                        // A failure is only printed to the stack trace; the switch is not reverted
                        // and keeps the new position.
                        e.printStackTrace();
                    }
                }
            });

            lockNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        operationManager.lockNow(MXTestActivity.this, "");
                    } catch (MXException e) {
                        e.printStackTrace();
                    }
                }
            });

            maxTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operationManager.setMaximumTimeToLock(MXTestActivity.this, 10000);
                }
            });


            ring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operationManager.ringDevice(MXTestActivity.this);
                }
            });

            pwdPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends a broadcast with the GPS_ENABLED_CHANGE action and enabled set to
                    // false; this button makes no password policy call.
                    Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
                    intent.putExtra("enabled", false);
                    sendBroadcast(intent);
                }
            });
        }
    }

}
