/*
 * Screen shown while the account is also signed in on a desktop or web client, reading that state
 * from the cached PCOnlineStatus of the current user. From it the screen builds its texts and mute
 * icon. It lets the user kick the other session off, toggle phone notifications during desktop
 * login, or open the file_helper app. Server changes go through ConversationService with
 * WBViewCallBack; on success the cache is updated and the chat manager's online-status listener is
 * told the new mute value.
 */
package com.welbefen.kit.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.List;

public class PCLoginStatusActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sends the kick-off and mute requests; it is created in onCreate, so it is set before any
     * click handler can run.
     */
    private ConversationService service;
    /**
     * Kept as fields because updateSoundMuteView changes the computer picture and the mute icon
     * after init.
     */
    private ImageView mIvComputer;
    private ImageView mIvSoundMuteIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_activity_pc_login_status);

        service = new ConversationService();

        init();
    }

    /**
     * Binds the views, routes all four clickable views to onClick and fills the texts from the
     * cached status; the other side's name may be null when no status is cached or neither flag is
     * online.
     */
    private void init() {
        TextView closeTextView = (TextView) findViewById(R.id.tv_mx_activity_pc_login_status_close);
        LinearLayout llSoundMute = (LinearLayout) findViewById(R.id.ll_mx_activity_pc_login_status_sound_mute);
        LinearLayout llFileTransfer = (LinearLayout) findViewById(R.id.ll_mx_activity_pc_login_status_file_transfer);
        TextView tvExit = (TextView) findViewById(R.id.tv_activity_pc_login_status_exit);
        mIvComputer = (ImageView) findViewById(R.id.iv_mx_activity_pc_login_computer);
        TextView tvContent = (TextView) findViewById(R.id.tv_mx_activity_pc_login_status_content);
        mIvSoundMuteIcon = (ImageView) findViewById(R.id.iv_mx_activity_pc_login_status_icon);

        closeTextView.setOnClickListener(this);
        llSoundMute.setOnClickListener(this);
        llFileTransfer.setOnClickListener(this);
        tvExit.setOnClickListener(this);

        tvContent.setText(String.format(getString(R.string.mx_pc_login_status_has_logged), getOtherLoginSideName(), ResourceUtil.getAppName(this)));
        tvExit.setText(String.format(getString(R.string.mx_pc_login_status_exit), getOtherLoginSideName(), ResourceUtil.getAppName(this)));
        // Draws the mute state from the cache, which also pushes the matching desktop login status
        // through MXAPI.
        updateSoundMuteView(isMuteIfDesktopLogin());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_mx_activity_pc_login_status_close) {
            finish();
        } else if (v.getId() == R.id.tv_activity_pc_login_status_exit) {
            exitPCLogin();
        } else if (v.getId() == R.id.ll_mx_activity_pc_login_status_sound_mute) {
            turnOffNewMessageNotificaiton();
        } else if (v.getId() == R.id.ll_mx_activity_pc_login_status_file_transfer) {
            // File transfer opens the app with id file_helper from the current identity's app list
            // and closes this screen. With no user, or a null or empty list, nothing happens; a
            // non-empty list without that app shows a not-installed toast.
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            if (currentUser == null) return;
            int identityId = currentUser.getCurrentIdentity().getId();

            List<AppInfo> appInfos = AppCenterController.getInstance().loadAppList(this, identityId);
            if (appInfos != null && appInfos.size() > 0) {
                boolean isExistApp = false;
                for (AppInfo appInfo : appInfos) {
                    if (appInfo.getApp_id().equals("file_helper")) {
                        AppCenterController.getInstance().launch(this, appInfo, null, null, null);
                        isExistApp = true;
                        break;
                    }
                }
                if (isExistApp) {
                    finish();
                    return;
                }

                WBSysUtils.toast(this, getString(R.string.mx_js_common_error_not_install), Toast.LENGTH_SHORT);
            }
        }
    }

    private void exitPCLogin() {
        // The network is checked first, so no confirmation dialog appears while offline.
        if (!WBSysUtils.isNetworkConnected(this)) {
            WBSysUtils.toast(this, getString(R.string.mx_toast_network_unavaliable_pls_try_later), Toast.LENGTH_SHORT);
            return;
        }
        final MXDialog.Builder builder = new MXDialog.Builder(this);

        builder.setMessage(String.format(getString(R.string.mx_pc_login_status_dialog_exit), getOtherLoginSideName(), ResourceUtil.getAppName(this)));
        builder.setPositiveButton(R.string.mx_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                service.kickOffDesktop(new WBViewCallBack(PCLoginStatusActivity.this) {
                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                        // On success the cache is overwritten with a fresh status in which pc and
                        // web are both offline, while the mute flag is kept, since it is read from
                        // the old status before the cache write below.
                        PCOnlineStatus status = new PCOnlineStatus();
                        status.setWeb_online(false);
                        status.setPc_online(false);
                        status.setMute_if_desktop_login(isMuteIfDesktopLogin());
                        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                        if (currentUser == null) {
                            return;
                        }
                        int accountId = currentUser.getAccount_id();
                        MXCacheManager.getInstance().setPCOnlineStatus(status, accountId);
                        // Passes true, the same value updateSoundMuteView passes when the phone is
                        // not muted.
                        MXAPI.getInstance(PCLoginStatusActivity.this).setDesktopLoginStatus(PCLoginStatusActivity.this, accountId, true);

                        ChatManager.OnlineStatusChangeListener onlineStatusChangeListener = MXUIEngine.getInstance().getChatManager().getOnlineStatusChangeListener();
                        if (onlineStatusChangeListener != null)
                            onlineStatusChangeListener.muteNewMessageNotification(status.isMute_if_desktop_login());
                        // The screen closes only after the cache and listener are updated; on
                        // failure only the base callback runs and the screen stays open.
                        PCLoginStatusActivity.this.finish();
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The confirmation text and button label follow the current cached mute flag, and confirming
     * sends the opposite flag to the server.
     */
    private void turnOffNewMessageNotificaiton() {
        final MXDialog.Builder builder = new MXDialog.Builder(this);
        String content;
        String btnText;
        if (isMuteIfDesktopLogin()) {
            btnText = getString(R.string.mx_pc_login_status_restore_phone_notification);
            content = getString(R.string.mx_pc_login_status_turn_off_phone_notification);
        } else {
            btnText = getString(R.string.mx_pc_login_status_stop_phone_notification);
            content = getString(R.string.mx_pc_login_status_open_phone_notification);
        }
        builder.setMessage(content);
        builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Requests the inverse of the cached flag, e.g. cached true sends false.
                service.muteIfDesktopLogin(!isMuteIfDesktopLogin(), new WBViewCallBack(PCLoginStatusActivity.this) {
                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                        // The cache still holds the old flag here, so negating it draws the new
                        // state. This must run before syncPhoneSoundStatus writes the flipped
                        // value, or the view would show the old state.
                        updateSoundMuteView(!isMuteIfDesktopLogin());
                        syncPhoneSoundStatus();
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Reads the cached flag for the current account, or for account id 0 when no user is cached; a
     * missing status counts as not muted.
     */
    private boolean isMuteIfDesktopLogin() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        int accountId = 0;
        if (currentUser != null) {
            accountId = currentUser.getAccount_id();
        }
        PCOnlineStatus pcOnlineStatus = MXCacheManager.getInstance().getPCOnlineStatus(accountId);
        if (pcOnlineStatus == null)
            return false;
        return pcOnlineStatus.isMute_if_desktop_login();
    }

    /**
     * Returns the pc label if pc_online, else the web label if web_online, else null, so pc wins
     * when both are set; it also returns null when no status is cached.
     */
    private String getOtherLoginSideName() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        int accountId = 0;
        if (currentUser != null) {
            accountId = currentUser.getAccount_id();
        }
        PCOnlineStatus pcOnlineStatus = MXCacheManager.getInstance().getPCOnlineStatus(accountId);
        if (pcOnlineStatus == null)
            return null;
        String otherLoginSideName = null;
        if (pcOnlineStatus.isPc_online())
            otherLoginSideName = getString(R.string.mx_pc_login_status_other_login_side_pc);
        else if (pcOnlineStatus.isWeb_online())
            otherLoginSideName = getString(R.string.mx_pc_login_status_other_login_side_web);
        return otherLoginSideName;
    }

    /**
     * Shows the muted or normal computer picture, selects or clears the icon, and reports the
     * inverse of the flag to setDesktopLoginStatus: muted passes false, unmuted passes true. Does
     * nothing without a current user.
     */
    private void updateSoundMuteView(boolean isSoundMute) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null) return;
        int account_id = currentUser.getAccount_id();
        if (isSoundMute) {
            mIvComputer.setImageResource(R.drawable.mx_bg_activity_pc_login_status_computer_sound_mute);
            mIvSoundMuteIcon.setSelected(true);
            MXAPI.getInstance(this).setDesktopLoginStatus(this, account_id, false);
        } else {
            mIvComputer.setImageResource(R.drawable.mx_bg_activity_pc_login_status_computer);
            mIvSoundMuteIcon.setSelected(false);
            MXAPI.getInstance(this).setDesktopLoginStatus(this, account_id, true);
        }
    }

    /**
     * Flips the cached mute flag in place, writes the status back and then tells the online-status
     * listener the new value; with no user or no cached status it returns without changing
     * anything.
     */
    private void syncPhoneSoundStatus() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null) return;
        int account_id = currentUser.getAccount_id();
        PCOnlineStatus pcOnlineStatus = MXCacheManager.getInstance().getPCOnlineStatus(account_id);
        if (pcOnlineStatus == null) return;
        // The argument is read from the cache before the setter runs, so the stored flag becomes
        // its opposite, e.g. true becomes false.
        pcOnlineStatus.setMute_if_desktop_login(!isMuteIfDesktopLogin());
        MXCacheManager.getInstance().setPCOnlineStatus(pcOnlineStatus, account_id);
        ChatManager.OnlineStatusChangeListener onlineStatusChangeListener = MXUIEngine.getInstance().getChatManager().getOnlineStatusChangeListener();
        if (onlineStatusChangeListener != null)
            onlineStatusChangeListener.muteNewMessageNotification(pcOnlineStatus.isMute_if_desktop_login());
    }

}
