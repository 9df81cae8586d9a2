/*
 * Binds one outgoing file message to an inflated chat row: createCurrentView inflates the layout
 * and caches its child views in fields, and init must then run for a list position to fill them
 * from that message. init shows the current user's avatar, a server thumbnail or a generic file
 * icon, and the name and formatted size. It also wires a click handler that picks between opening
 * a local copy, a web preview, downloading or handing an option code to handleFileClickEvent. It
 * sets the upload, retry and read-marker indicators from the message state, and toggles forward
 * selection through the listener set by setOnSelectedListener.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.vh.send.SendFileViewHolder;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public final class DefaultSendFileViewHolder extends SendFileViewHolder {
    private View currentView = null;
    private LinearLayout mx_message_descript_header = null;
    private ImageView user_avatar = null;
    private LinearLayout file_click_area = null;
    private TextView file_name = null;
    private ImageView file_thumb = null;
    private TextView file_size = null;
    private ImageView message_state = null;
    private TextView uploading_progress = null;
    private ProgressBar uploading_pb = null;
    private MXVariableTextView mx_message_read_marker;
    private ImageButton imgbtn_message_selected = null;
    /**
     * Forward-selection flag for the bound message; init seeds it from the message's isForward
     * value and each tap on the forward area flips it.
     */
    private Boolean isselected = false;
    private View forwardView = null;
    /**
     * Receives each selection toggle; it has to be set before the forward area is tapped, because
     * the tap handler calls it directly.
     */
    public BaseViewHolder.OnSelectedListener mOnselectedListener;

    @Override
    public View createCurrentView(Context context) {
        // Inflated with no parent; every view field below is read by init, so this method has to
        // run first on each holder.
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_file_to, null);
        mx_message_descript_header = (LinearLayout) currentView
                .findViewById(R.id.mx_message_descript_header);
        user_avatar = (ImageView) currentView
                .findViewById(R.id.user_avatar);
        file_click_area = (LinearLayout) currentView
                .findViewById(R.id.file_click_area);
        file_thumb = (ImageView) currentView
                .findViewById(R.id.file_thumb);
        file_name = (TextView) currentView
                .findViewById(R.id.file_name);
        file_size = (TextView) currentView
                .findViewById(R.id.file_size);
        uploading_pb = (ProgressBar) currentView
                .findViewById(R.id.uploading_pb);
        message_state = (ImageView) currentView
                .findViewById(R.id.message_state);
        uploading_progress = (TextView) currentView
                .findViewById(R.id.upload_progress);
        imgbtn_message_selected = (ImageButton) currentView
                .findViewById(R.id.message_forward_selected);
        forwardView = currentView
                .findViewById(R.id.forward_click_view);

        mx_message_read_marker = (MXVariableTextView) currentView.findViewById(R.id.mx_message_read_marker);

        return currentView;
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> items, Boolean isShowSelected) {
        ImageLoader imageLoaderObject = ImageLoader.getInstance();
        final ConversationMessage message = items.get(position);
        // The default drawable is set before loading so the row has an avatar while the image
        // loads; the URL comes from the current user's identity, not from the message.
        user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        String avatar_url = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getAvatar_url();
        displayUserAvatar(user_avatar, avatar_url, position);
        // The thumbnail URL is relative, so it is prefixed with the configured server host; an
        // empty or null value falls back to the generic file icon.
        if (message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url())) {
            String bigUrl = MXKit.getInstance().getKitConfiguration().getServerHost()
                    + message.getThumbnail_url();
            imageLoaderObject.displayImage(bigUrl, file_thumb,
                    Constant.ARTICLE_BIG_OPTIONS,
                    Constant.animateFirstListener);
        } else {
            file_thumb.setImageResource(R.drawable.mx_ic_fp_file);
        }
        file_name.setText(message.getName());
        file_size.setText(WBSysUtils.getFileSize(message.getSize()));
        // The row is clickable only when the message has a download URL; otherwise the listener is
        // cleared below, so a handler bound for an earlier message does not stay on this view.
        if (message.getDownload_url() != null && !"".equals(message.getDownload_url())) {
            file_click_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileViewTool tool = new FileViewTool(context);
                    if (message.getDownload_url().startsWith("file://")) {
                        String file_url= message.getDownload_url().replaceFirst("file://","");
                        File file = new File(file_url);
                        if (file.exists()) {
                            // With a local file and a web preview URL, the option code passed on
                            // depends only on whether the save-to-cloud-disk option is shown; with
                            // no preview URL the file is opened directly unless that option is
                            // shown.
                            if (!TextUtils.isEmpty(message.getOwa_url())) {
                                if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)) {
                                    handleFileClickEvent(position,5,1);
                                }else {
                                    handleFileClickEvent(position,6,1);
                                }
                            } else {
                                if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)) {
                                    handleFileClickEvent(position,5,4);
                                }else {
                                    tool.show(file_url, message.getContent_type(),context);
                                }
                            }
                            // Ends here so that a local file never falls into the download or web
                            // preview branches below.
                            return;
                        }
                    }
                    boolean isFileDownloadEnable = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                    if(isFileDownloadEnable && !TextUtils.isEmpty(message.getOwa_url())){
                        if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)) {
                            handleFileClickEvent(position,5,1);
                        }else {
                            handleFileClickEvent(position,6,1);
                        }
                    }else {
                        // Downloads are disabled or there is no preview URL here; with a preview
                        // URL and no cloud option, the server host plus that relative URL is
                        // opened in the in-app web page.
                        if (!TextUtils.isEmpty(message.getOwa_url())) {
                           if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)) {
                               handleFileClickEvent(position,5,2);
                           }else {
                               String oaUrl = MXKit.getInstance().getKitConfiguration().getServerHost()
                                       + message.getOwa_url();
                               MXWebActivity.loadUrl(context, oaUrl);
                           }
                        }else {
                            // No preview URL: with the cloud option shown, the option code passed
                            // on still depends on whether downloads are enabled.
                            if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)) {
                                if (isFileDownloadEnable) {
                                    handleFileClickEvent(position,5,3);
                                }else {
                                    handleFileClickEvent(position,5,7);
                                }
                            }else {
                                if (isFileDownloadEnable) {
                                    // A missing local file can still reach this branch, in which
                                    // case the stripped path is handed to FileViewTool rather than
                                    // downloaded again.
                                    if (message.getDownload_url().startsWith("file://")) {
                                        tool.show(message.getDownload_url().replaceFirst("file://", ""), message.getContent_type(), context);
                                    }else {
                                        WBSysUtils.downloadConversationFile(context, message, true);
                                    }
                                } else {
                                    // Without the cloud option and with downloads disabled, the
                                    // user only gets a short toast.
                                    WBSysUtils.toast(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            file_click_area.setOnClickListener(null);
        }
        // Only these three states change the indicators; any other state leaves them as the
        // previous bind on this holder set them.
        switch (message.getMessageSendState()) {
            case ConversationMessage.MESSAGE_STATE_NORMAL:
                uploading_pb.setVisibility(View.GONE);
                message_state.setVisibility(View.GONE);
                uploading_progress.setVisibility(View.GONE);
                break;
            case ConversationMessage.MESSAGE_STATE_SENDING:
                uploading_pb.setVisibility(View.VISIBLE);
                message_state.setVisibility(View.GONE);
                // An entry in the sender's uploading map means the upload is still running, so its
                // percentage is shown, e.g. a progress of 42 is shown as "42%".
                UploadFileWrapper uploadFileWrapper = ConversationMessageSender
                        .getInstance().getUploadingFileMap().get(message.getMessage_id());
                if (uploadFileWrapper != null) {
                    uploading_progress.setVisibility(View.VISIBLE);
                    uploading_progress.setText(uploadFileWrapper.getProgress() + "%");
                    message_state.setVisibility(View.GONE);
                } else {
                    // A sending message with no upload entry is shown like a failed one, with the
                    // retry icon instead of the spinner.
                    uploading_pb.setVisibility(View.GONE);
                    uploading_progress.setVisibility(View.GONE);
                    message_state.setVisibility(View.VISIBLE);
                    message_state.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The state is set to sending and saved locally before
                            // handleResendEvent runs, so the stored copy already reflects the
                            // retry when sending starts again.
                            message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
                            DBStoreHelper.getInstance(context).updateLocalMessage(message);
                            handleResendEvent(position);
                        }
                    });
                }
                break;
            case ConversationMessage.MESSAGE_STATE_FAIL:
                uploading_pb.setVisibility(View.GONE);
                uploading_progress.setVisibility(View.GONE);
                message_state.setVisibility(View.VISIBLE);
                message_state.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
                        DBStoreHelper.getInstance(context).updateLocalMessage(message);
                        handleResendEvent(position);
                    }
                });
                break;
        }
        // The long click is attached in every state and passes both the position and the message
        // to handleLongClickEvent.
        file_click_area.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });
        displayMessageDescriptHeader(mx_message_descript_header, position, items);
        setSelectedView(imgbtn_message_selected, forwardView, isShowSelected);
        // Read after setSelectedView so the toggle starts from the message's stored forward flag
        // rather than from the previous bind.
        isselected = items.get(position).isForward();
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the local flag, updates the checkbox image, then reports the new value to
                // the listener.
                isselected = !isselected;
                imgbtn_message_selected.setSelected(isselected);
                mOnselectedListener.onSelect(isselected);
            }
        });
        // Hidden first so that, when init runs again on this holder, a marker from the earlier
        // message does not stay visible when needShowUnreadMarker returns false.
        mx_message_read_marker.setVisibility(View.GONE);
        if (needShowUnreadMarker(message)) {
            if (message.isUnread()) {
                mx_message_read_marker.setText(R.string.mx_message_unread);
                mx_message_read_marker.setTextColor(context.getResources().getColor(R.color.mx_message_marker_unread_text_color));
                mx_message_read_marker.setVisibility(View.VISIBLE);
            } else {
                mx_message_read_marker.setText(R.string.mx_message_read);
                mx_message_read_marker.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
                mx_message_read_marker.setVisibility(View.VISIBLE);
            }
        }
    }
    public void setOnSelectedListener(BaseViewHolder.OnSelectedListener listener) {
        mOnselectedListener = listener;
    }
    /**
     * Changes the selection image only when the selection UI is shown; otherwise the call has no
     * effect.
     */
    public void setImgbtnView(Boolean showSelectedImag,Boolean isSelected) {
        if (showSelectedImag) {
            imgbtn_message_selected.setSelected(isSelected);
        }
    }
}
