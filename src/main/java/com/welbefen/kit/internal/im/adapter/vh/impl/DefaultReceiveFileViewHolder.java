/*
 * Binds a received file message into a row: sender avatar and name from the person cache, a
 * thumbnail, the file name and size, and a forward-selection box. createCurrentView must run
 * before init, which fills the cached child views. init first resets the avatar, name and click
 * handlers so a rebound row keeps nothing of its earlier message. A tap on the file area picks
 * between online preview, download, cloud-disk handling and local viewing. The choice depends on
 * the chat manager's download switch, the message's OWA URL and whether the save-to-cloud option
 * is shown. Selection state lives in isselected and is reported to the listener set through
 * setOnSelectedListener.
 */
package com.welbefen.kit.internal.im.adapter.vh.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.assist.FileDownloadHelper;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.adapter.vh.BaseViewHolder;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public final class DefaultReceiveFileViewHolder extends ReceiveFileViewHolder {

    private View currentView = null;

    private LinearLayout mx_message_descript_header = null;

    private ImageView user_avatar = null;

    private TextView sender_name = null;

    private LinearLayout file_click_area = null;

    private TextView file_name = null;

    private ImageView file_thumb = null;

    private TextView file_size = null;
    /**
     * Must be set before the forward area is tapped, since the tap handler calls it without a null
     * check.
     */
    public BaseViewHolder.OnSelectedListener mOnselectedListener;
    private ImageButton imgbtn_message_selected = null;
    /**
     * Reloaded from message.isForward() on every init and flipped on each forward tap.
     */
    private Boolean isselected = false;
    private View forwardView = null;

    @Override
    public View createCurrentView(Context context) {
        currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_file_from, null);
        mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
        user_avatar = (ImageView) currentView.findViewById(R.id.user_avatar);
        sender_name = (TextView) currentView.findViewById(R.id.sender_name);
        file_click_area = (LinearLayout) currentView.findViewById(R.id.file_click_area);
        file_thumb = (ImageView) currentView.findViewById(R.id.file_thumb);
        file_name = (TextView) currentView.findViewById(R.id.file_name);
        file_size = (TextView) currentView.findViewById(R.id.file_size);
        imgbtn_message_selected = (ImageButton) currentView.findViewById(R.id.message_forward_selected);
        forwardView = currentView.findViewById(R.id.forward_click_view);
        return currentView;
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages, Boolean isShowSelected) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        final ConversationMessage message = messages.get(position);
        user_avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        user_avatar.setOnLongClickListener(null);
        sender_name.setText("");
        // When the cache has no person for the sender id, the default avatar and empty name set
        // above remain.
        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
        if (person != null) {
            displayUserAvatar(user_avatar, person.getAvatar_url(), position);
            final String senderName = person.getName();
            // The long-press mention handler and the name are set only for a non-empty sender
            // name.
            if (senderName != null && !"".equals(senderName)) {
                user_avatar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return handleAtEvent(senderName);
                    }
                });
                displayUserName(sender_name, senderName);
            }
        }

        if (message.getThumbnail_url() != null && !"".equals(message.getThumbnail_url())) {
            String url = message.getThumbnail_url();
            // A relative thumbnail path gets the server host in front, for example "/t/1.png"
            // becomes host + "/t/1.png". Absolute http or https URLs are used unchanged.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getThumbnail_url();
            }
            imageLoader.displayImage(url, file_thumb, Constant.ARTICLE_BIG_OPTIONS, Constant.animateFirstListener);
        }

        file_name.setText(message.getName());
        file_size.setText(WBSysUtils.getFileSize(message.getSize()));

        // Cleared first so a row rebound to a message without a download URL does not keep the old
        // tap handler.
        file_click_area.setOnClickListener(null);
        if (message.getDownload_url() != null && !"".equals(message.getDownload_url())) {

            file_click_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The download switch is read at tap time, not when the row is bound.
                    boolean isFileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                    // With downloads allowed and an OWA URL present, the second argument is 5 when
                    // the cloud option is shown and 6 when it is not, and the third argument is 1.
                    if (isFileDownloadEnabled && !TextUtils.isEmpty(message.getOwa_url())) {
                        if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)) {
                            handleFileClickEvent(position, 5, 1);
                        } else {
                            handleFileClickEvent(position, 6, 1);
                        }
                    } else if (!TextUtils.isEmpty(message.getOwa_url())) {
                        if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)) {
                            handleFileClickEvent(position, 5, 2);
                        } else {
                            String owa_url = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url();
                            MXWebActivity.loadUrl(context, owa_url);
                            markReadMessage(context, message);
                            return;
                        }
                    } else {
                        if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)) {
                            if (isFileDownloadEnabled) {
                                handleFileClickEvent(position, 5, 3);
                            } else {
                                handleFileClickEvent(position, 5, 7);
                            }
                        } else {
                            if (isFileDownloadEnabled) {
                                FileViewTool fileTool = new FileViewTool(context);
                                if (message.getDownload_url().startsWith("file://")) {
                                    fileTool.show(message.getDownload_url().replaceFirst("file://", ""), message.getContent_type(), context);
                                    markReadMessage(v.getContext(), message);
                                    return;
                                } else {
                                    // The message is marked read only once the download completes.
                                    // The duplicate callback does nothing, so the message is not
                                    // marked read on that path.
                                    WBSysUtils.downloadConversationFile(context, message, true, new FileDownloadHelper.FileDownloadListener() {
                                        @Override
                                        public void onComplete(File result) {
                                            markReadMessage(context, message);
                                        }

                                        @Override
                                        public void onDuplicate(FilePO file, File fileImage) {

                                        }
                                    });
                                }
                            } else {
                                // With downloads off, no OWA URL and no cloud option, the tap only
                                // shows the forbidden toast.
                                WBSysUtils.toast(context, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                    }
                }
            });
        }

        file_click_area.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });

        // The header above the bubble is computed from the position and the whole message list.
        displayMessageDescriptHeader(mx_message_descript_header, position, messages);
        setSelectedView(imgbtn_message_selected, forwardView, isShowSelected);
        isselected = messages.get(position).isForward();
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isselected = !isselected;
                imgbtn_message_selected.setSelected(isselected);
                mOnselectedListener.onSelect(isselected);
            }
        });
    }

    public void setOnSelectedListener(BaseViewHolder.OnSelectedListener onSelectedListener) {
        mOnselectedListener = onSelectedListener;
    }

    /**
     * Applies the selection only when the box is shown; otherwise its state is left as is.
     */
    public void setImgbtnView(Boolean isShow,Boolean isSelect){
        if (isShow){
            imgbtn_message_selected.setSelected(isSelect);
        }
    }
}
