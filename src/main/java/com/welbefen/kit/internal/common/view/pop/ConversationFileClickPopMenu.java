/*
 * Shows the action popup for a file message in a conversation, with remote view, download or open,
 * and save to cloud storage. The constructor uses the message and two int codes to decide which
 * buttons are visible and whether the download button reads as "look", then wires each button.
 * Remote view and download first request a runtime permission through the shared PermissionRequest
 * and do their work only in onGranted. The popup closes right after the request is issued, without
 * waiting for the result. The read flags set through setMultiUser and setOCUConversation are read
 * when a callback runs, so they must be set before the user taps.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.FileDownloadHelper;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import java.io.File;
import java.util.List;

public class ConversationFileClickPopMenu extends PopupWindow {

    private Context mContext;
    private View contentView = null;
    private TextView remote_view_btn = null;
    private TextView download_btn = null;
    private TextView mTvStorageSave = null;
    /**
     * Passed to markRead when a file is viewed, opened or downloaded; false until setMultiUser is
     * called.
     */
    private boolean isMultiUser = false;
    private boolean isOCUConversation = false;

    /**
     * Built from the constructor's context, which must be an Activity; any other Context fails the
     * cast with a ClassCastException.
     */
    PermissionRequest permissionRequest;


    public ConversationFileClickPopMenu(final Context context, final ConversationMessage cm, final int currentUserID, int isShowSaveToCloud, int tag) {

        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.mx_file_click_pop_menu_layout, null);
        remote_view_btn = contentView.findViewById(R.id.remote_view_btn);
        download_btn = contentView.findViewById(R.id.download_btn);
        mTvStorageSave = contentView.findViewById(R.id.btn_storage_save);

        permissionRequest = new PermissionRequest((Activity) context);

        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);

        this.setAnimationStyle(R.style.mx_popup_animation);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());

        boolean existFile;
        if ((!FileDBService.getInstance(mContext).isExistTheFile(cm.getDownload_url()) || !isExistLocalFile(cm.getName()))
                && !cm.getDownload_url().startsWith("file://")) {
            existFile = false;
        } else {
            existFile = true;
        }

        // When no local copy is found, the label from the layout is kept.
        if (existFile) {
            download_btn.setText(R.string.mx_chat_file_look);
        }


        contentView.setClickable(true);
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // Only the values 5 and 6 change the save button; any other value leaves the visibility
        // set in the layout.
        if (isShowSaveToCloud == 5) {
            mTvStorageSave.setVisibility(View.VISIBLE);
        } else if (isShowSaveToCloud == 6) {
            mTvStorageSave.setVisibility(View.GONE);
        }

        // Tag 1 shows both buttons, 2 shows only remote view, 3 and 4 show only download (4 also
        // relabels it), and 7 hides both. Any other value keeps the layout's defaults. This runs
        // after the existFile relabel, so tag 4 relabels even when no local copy exists.
        if(tag == 1){
            remote_view_btn.setVisibility(View.VISIBLE);
            download_btn.setVisibility(View.VISIBLE);
        }else if(tag == 2){
            remote_view_btn.setVisibility(View.VISIBLE);
            download_btn.setVisibility(View.GONE);
        }else if(tag == 3){
            remote_view_btn.setVisibility(View.GONE);
            download_btn.setVisibility(View.VISIBLE);
        }else if(tag == 4){
            remote_view_btn.setVisibility(View.GONE);
            download_btn.setVisibility(View.VISIBLE);
            download_btn.setText(R.string.mx_chat_file_look);
        }else if(tag == 7){
            remote_view_btn.setVisibility(View.GONE);
            download_btn.setVisibility(View.GONE);
        }
        remote_view_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // READ_PHONE_STATE must be granted before the web view opens; on denial nothing
                // happens, and when a rationale is due a dialog lists the denied permission.
                permissionRequest.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        new PermissionListener() {
                            @Override
                            public void onGranted() {
                                String url = cm.getOwa_url();
                                // Relative OWA paths get the server host prepended; for example,
                                // "/owa/view?id=1" becomes host + "/owa/view?id=1". A value that
                                // starts with "http", which includes "https", or an empty value is
                                // passed unchanged.
                                if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                                    url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
                                }
                                MXWebActivity.loadUrl(mContext,
                                        url);
                                // The message is marked read only after the view is opened, using
                                // the flag values current at that moment.
                                MessageReadMarker.getInstance().markRead(v.getContext(), cm, isMultiUser, cm.isSecretChat(), isOCUConversation);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {

                            }

                            @Override
                            public void onShouldShowRationale(List<String> deniedPermission) {
                                PermissionRequest.showDialog(mContext, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                            }
                        });
                // Runs right after the permission request is issued, before its result arrives.
                dismiss();
            }

        });


        mTvStorageSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the cloud drive app with the message's file id; no permission is requested
                // for this.
                UrlAppLaunchHelper.getInstance().launchCloudDriveApp(context, cm.getFile_id());
                dismiss();
            }

        });

        download_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // WRITE_EXTERNAL_STORAGE is requested before the file is either opened or
                // downloaded.
                permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionListener() {
                            @Override
                            public void onGranted() {
                                FileViewTool tool = new FileViewTool(mContext);
                                if (cm.getDownload_url().startsWith("file://")) {
                                    tool.show(cm.getDownload_url().replaceFirst("file://", ""), cm, mContext);
                                    MessageReadMarker.getInstance().markRead(v.getContext(), cm, isMultiUser, cm.isSecretChat(), isOCUConversation);
                                    dismiss();
                                    return;
                                }
                                // The message is marked read only in onComplete; onDuplicate does
                                // nothing here.
                                WBSysUtils.downloadConversationFile(mContext, cm, true, new FileDownloadHelper.FileDownloadListener() {
                                    @Override
                                    public void onComplete(File file) {
                                        MessageReadMarker.getInstance().markRead(mContext, cm, isMultiUser, cm.isSecretChat(), isOCUConversation);
                                    }

                                    @Override
                                    public void onDuplicate(FilePO filePO, File file) {

                                    }
                                });
                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {

                            }

                            @Override
                            public void onShouldShowRationale(List<String> deniedPermission) {
                                PermissionRequest.showDialog(mContext, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                            }
                        });
                dismiss();
            }
        });
    }

    /**
     * The path is built by appending the name directly to the configured download root string, so
     * the root must end with a separator; for example, "/d/" + "a.pdf" gives "/d/a.pdf".
     */
    private boolean isExistLocalFile(String fileName) {
        File existFile = new File(
                MXKit.getInstance().getKitConfiguration()
                        .getDownloadFileRoot() + fileName);
        return existFile.exists();
    }

    /**
     * Read by the markRead calls at click time, so call it before the popup is shown.
     */
    public void setMultiUser(boolean b) {
        this.isMultiUser = b;
    }

    /**
     * Like setMultiUser, this must be called before a button is tapped to affect read marking.
     */
    public void setOCUConversation(boolean b) {
        this.isOCUConversation = b;
    }
}
