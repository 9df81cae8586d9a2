/*
 * Shows a message's attachments as grid cells and routes taps on them. getView binds each cell
 * from the attachments list, loading its thumbnail through Universal Image Loader with the options
 * built in the constructor. A tap does one of several things, chosen from the attachment's OWA
 * URL, its file type and the download and cloud-disk settings: it hands the attachment to the
 * MessageChangeListener, opens a web view, the image viewer or the video preview, downloads it, or
 * shows a toast. A long press acts on the reply set through setReply, using message and
 * mStrReplyName. Those setters and setChangeListener should therefore be called before cells are
 * tapped.
 */
package com.welbefen.kit.internal.circle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

    /**
     * Single-slot option list for the long-press dialog. Its one entry holds no text until a long
     * press fills it with the localized delete label, and each long press fills it again.
     */
    final CharSequence[] arrayOption = { "" };

    /**
     * Backing list for the grid. The constructor creates it empty and updateAttachments refills it
     * in place, so getAttachments returns the same live list the grid draws from.
     */
    private List<WBNormalMessageAttachmentPO> attachments;
    private Context context;

    /**
     * Cached child views of one inflated cell, kept in the cell's tag so a recycled cell skips
     * findViewById.
     */
    class ViewHolder {

        ImageView attach_icon;
        ImageView play_icon;
        TextView mx_attach_file_name;
    }

    /**
     * Receives attachment taps and reply removals; the click handlers call it without a null
     * check.
     */
    private MessageChangeListener changeListener;
    private MessagePO message;
    /**
     * Reply this grid belongs to, if any; while it is null a long press does nothing and returns
     * false.
     */
    private MessagePO reply;
    private String mStrReplyName;

    public GridAdapter(Context context) {
        this.context = context;
        attachments = new ArrayList<WBNormalMessageAttachmentPO>();
        // Images are always cached in memory, and on disk unless the config flag is false (its
        // default is true). RGB_565 uses two bytes per pixel instead of four. An empty or failing
        // thumbnail URL shows the placeholder drawable.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(
                        ResourceUtil.getConfBoolean(context,
                                "mx_circle_image_cache_memory", true))
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.mx_image_placeholder)
                .showImageOnFail(R.drawable.mx_image_placeholder)
                .build();
    }

    public MessagePO getMessage() {
        return message;
    }

    public void setMessage(MessagePO message) {
        this.message = message;
    }

    public MessagePO getReply() {
        return reply;
    }

    public void setReply(MessagePO reply) {
        this.reply = reply;
    }

    public String getmStrReplyName() {
        return mStrReplyName;
    }

    public void setmStrReplyName(String mStrReplyName) {
        this.mStrReplyName = mStrReplyName;
    }

    public MessageChangeListener getChangeListener() {
        return changeListener;
    }

    public void setChangeListener(MessageChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public List<WBNormalMessageAttachmentPO> getAttachments() {
        return attachments;
    }

    /**
     * Copies the given items into the adapter's own list rather than keeping the caller's list, so
     * later changes to the caller's list don't reach the grid. A null argument throws from addAll.
     * notifyDataSetChanged is not called here, so the caller must call it to redraw.
     */
    public void updateAttachments(List<WBNormalMessageAttachmentPO> attachments) {
        if (this.attachments == null) {
            this.attachments = attachments;
        } else {
            this.attachments.clear();
            this.attachments.addAll(attachments);
        }
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int item) {
        return attachments.get(item);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the id, so ids are not stable across updates.
        return id;
    }

    private DisplayImageOptions options;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new cell is inflated and its holder kept in the tag; a recycled cell reuses that
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.mx_grid_attach_icon, null);
            holder.attach_icon = (ImageView) convertView.findViewById(R.id.attach_icon);
            holder.play_icon = (ImageView) convertView.findViewById(R.id.play_icon);
            holder.mx_attach_file_name =
                    (TextView) convertView.findViewById(R.id.mx_attach_file_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WBNormalMessageAttachmentPO attachement = attachments.get(position);
        FileType fileType = attachement.getFileType();
        // Video and audio show the play overlay, images show only the thumbnail, and any other
        // type shows its file name. Each branch sets both views because a recycled cell keeps the
        // previous cell's visibility.
        switch (fileType) {
            case VIDEO:
            case AUDIO:
                holder.play_icon.setVisibility(View.VISIBLE);
                holder.mx_attach_file_name.setVisibility(View.GONE);
                break;
            case IMAGE:
                holder.play_icon.setVisibility(View.GONE);
                holder.mx_attach_file_name.setVisibility(View.GONE);
                break;
            default:
                holder.play_icon.setVisibility(View.GONE);
                holder.mx_attach_file_name.setVisibility(View.VISIBLE);
                holder.mx_attach_file_name.setText(attachement.getName());
                break;
        }
        // Resetting to the default icon first stops a recycled cell from showing the previous
        // attachment while the thumbnail loads. The wrapper built with false does not use the
        // view's measured size when decoding.
        holder.attach_icon.setImageResource(R.drawable.mx_default_icon_attach);
        ImageViewAware imageAware = new ImageViewAware(holder.attach_icon, false);
        ImageLoader.getInstance().displayImage(attachement.getThumbnail_url(), imageAware,
                options, Constant.animateFirstListener);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Branches are tried in order: an OWA URL wins over file type, then images, then
                // videos, then everything else. Whenever the cloud-disk option is shown, the
                // listener's first code is 5; the second code marks the branch (1, 2, 3 or 7).
                // Code 6 is used when downloads are on, an OWA URL exists and the cloud-disk
                // option is hidden.
                boolean fileDownloadEnabled =
                        MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                if (fileDownloadEnabled && !TextUtils.isEmpty(attachement.getOwa_url())) {
                    if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)) {
                        changeListener.onMessageAttachClick(attachement, 5, 1);
                    } else {
                        changeListener.onMessageAttachClick(attachement, 6, 1);
                    }
                } else if (!TextUtils.isEmpty(attachement.getOwa_url())) {
                    if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)) {

                        changeListener.onMessageAttachClick(attachement, 5, 2);

                    } else {
                        // A URL not starting with "http" (which also covers https) is treated as a
                        // path on the kit's server, and the configured host is prepended. For
                        // example, "/owa/7" becomes the server host followed by "/owa/7".
                        String strOwaUrl = attachement.getOwa_url();
                        if (!TextUtils.isEmpty(strOwaUrl)
                                && !strOwaUrl.startsWith("http")) {
                            strOwaUrl =
                                    MXKit.getInstance().getKitConfiguration()
                                            .getServerHost()
                                            + strOwaUrl;
                        }
                        MXWebActivity.loadUrl(context, strOwaUrl);
                    }
                } else if (attachement.getFileType() == FileType.IMAGE) {
                    // The viewer gets only the image attachments, in grid order, with imageUrls
                    // and imageAttachement filled in parallel. imagePos is this image's index
                    // among them, found by matching its preview URL.
                    ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
                    ArrayList<WBNormalMessageAttachmentPO> imageAttachement = new ArrayList<WBNormalMessageAttachmentPO>();

                    int imagePos = generateImageUrlsForWorkMessage(getImageAttachments(attachments), attachement.getOpen_preview_url(), imageUrls, imageAttachement);
                    Intent intent =
                            new Intent(context, ImageDetailsActivity.class);
                    intent.putExtra(
                            "image_position",
                            imagePos);
                    intent.putExtra("image_urls",
                            imageUrls);
                    intent.putExtra(
                            "image_file_id",
                            attachement.getId());
                    intent.putExtra(
                            "image_file_attachement",
                            imageAttachement);

                    intent.putExtra(
                            "intent_key_to_image_details",
                            true);
                    context.startActivity(intent);
                } else if (attachement.getFileType() == FileType.VIDEO) {
                    Intent intent = new Intent(context, ConversationMessageRecordPreviewActivity.class);
                    String fileName = attachement.getName();
                    // A name without a dot gets no extension; otherwise the extension keeps the
                    // dot. For example, "clip.mp4" with id 42 is passed as "42.mp4".
                    String extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(
                            fileName.lastIndexOf("."), fileName.length());
                    // The preview receives the attachment id, the id-based file name, the download
                    // URL and the attachment size as a double, with both flags set to false.
                    intent.putExtra("fileId", attachement.getId());
                    intent.putExtra("fileName", attachement.getId() + extension);
                    intent.putExtra("is_preview", false);
                    intent.putExtra("is_need_update", false);
                    intent.putExtra("video_donwload_url", attachement.getDownload_url());
                    intent.putExtra("video_length", (double) attachement.getSize());
                    context.startActivity(intent);
                } else {
                    // Neither an OWA URL nor an image or video. With downloads on, the file is
                    // downloaded directly unless the cloud-disk option is shown. With downloads
                    // off, only the cloud-disk route remains; without it, a toast says downloading
                    // is forbidden.
                    if (fileDownloadEnabled) {

                        if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)) {

                            changeListener.onMessageAttachClick(attachement, 5, 3);

                        } else {
                            WBSysUtils.downloadAttachment(context, attachement, true);
                        }
                    } else {

                        if (WBSysUtils.isDisplaySaveToCloudDiskOption(context)) {

                            changeListener.onMessageAttachClick(attachement, 5, 7);
                        } else {
                            WBSysUtils.toast(context, R.string.mx_error_file_download_forbidden,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only the current user's own reply can be deleted. For it, a one-item dialog
                // offers removal, and choosing item 0 passes the parent message and the reply to
                // the listener. The user id is read from the cache manager, so a current user with
                // an identity is required.
                int loginUserId =
                        MXCacheManager.getInstance().getCurrentUser()
                                .getCurrentIdentity().getId();
                if (reply != null && reply.getMessageItemPO().getSender_id() == loginUserId) {
                    arrayOption[0] =
                            context.getResources().getString(
                                    R.string.mx_work_circle_delete_message_reply);
                    new MXDialog.Builder(context).setItems(arrayOption,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        changeListener.messageReplyRemoved(message, reply);
                                    }
                                }
                            }).setCancelable(true).show();
                    return true;
                } else if (reply == null) {
                    // Without a reply the long press is not consumed, so default long-press
                    // handling can still run.
                    return false;
                }
                // A reply by someone else opens the reply screen addressed to its sender. It
                // carries the reply id, the parent message's group and mStrReplyName.
                Intent intent = new Intent(context, MessageReplyActivity.class);
                intent.putExtra("replied_to_id",
                        String.valueOf(reply.getMessageItemPO().getId()));
                intent.putExtra("send_group_key",
                        message.getGroupPO());
                intent.putExtra("reply_to_name",
                        mStrReplyName);
                intent.putExtra("reply_to_user",
                        String.valueOf(reply.getMessageItemPO().getSender_id()));
                Activity customActivity = MXUIEngine.getInstance().getCircleManager().getCustomActivity();
                if (customActivity != null) {
                    // The reply request code identifies this reply screen in onActivityResult.
                    // Without a custom activity, context must be an Activity or the cast throws.
                    customActivity.startActivityForResult(intent, Constant.MESSAGE_REPLY_UPDATE);
                } else {
                    ((Activity) context).startActivityForResult(intent, Constant.MESSAGE_REPLY_UPDATE);
                }
                return true;
            }
        });
        return convertView;
    }

    /**
     * Returns a new list holding just the image attachments in their original order; the input
     * list is left unchanged.
     */
    private List<WBNormalMessageAttachmentPO> getImageAttachments(List<WBNormalMessageAttachmentPO> attachments) {
        List<WBNormalMessageAttachmentPO> imageAttachments = new ArrayList<>();
        for (WBNormalMessageAttachmentPO attachment : attachments) {
            if (attachment.getFileType() == FileType.IMAGE) {
                imageAttachments.add(attachment);
            }
        }
        return imageAttachments;
    }

    /**
     * Fills imageUrls and imageAttachement with one entry per image, in the same order. It returns
     * the index of the image whose preview URL equals currentImagePath, or 0 if none matches or
     * the list is null or empty. The index is counted over the whole input list, so it matches the
     * output lists only when the input holds images alone, as getImageAttachments provides.
     */
    private int generateImageUrlsForWorkMessage(List<WBNormalMessageAttachmentPO> attachments, String currentImagePath, ArrayList<ImageUrl> imageUrls, ArrayList<WBNormalMessageAttachmentPO> imageAttachement) {
        int imagePosition = 0;
        if (attachments == null || attachments.isEmpty()) {
            return imagePosition;
        }
        for (int i = 0; i < attachments.size(); i++) {
            WBNormalMessageAttachmentPO attachment = attachments.get(i);
            if (attachment.getFileType() == FileType.IMAGE) {
                ImageUrl imageUrl = new ImageUrl();
                String previewUrl = attachment.getOpen_preview_url();
                String thumbnail_url = attachment.getThumbnail_url();
                String downloadUrl = attachment.getDownload_url();
                imageUrl.setThumbnailUrl(thumbnail_url);
                imageUrl.setOriginal_image(attachment.isOriginal_image());
                // URL fallback: with a preview URL, normal uses it and original uses the download
                // URL, or the preview if there is no download URL. Without a preview URL, both use
                // the thumbnail. For example, preview P with no download URL gives normal P and
                // original P; no preview with thumbnail T gives T for both.
                if (previewUrl != null && !"".equals(previewUrl)) {
                    imageUrl.setNormalUrl(previewUrl);
                    // If several images share this preview URL, the last one wins.
                    if (previewUrl.equals(currentImagePath)) {
                        imagePosition = i;
                    }
                    if (downloadUrl != null && !"".equals(downloadUrl)) {
                        imageUrl.setOrignalUrl(downloadUrl);
                    } else {
                        imageUrl.setOrignalUrl(previewUrl);
                    }
                } else {
                    imageUrl.setNormalUrl(thumbnail_url);
                    imageUrl.setOrignalUrl(thumbnail_url);
                }
                imageUrls.add(imageUrl);
                imageAttachement.add(attachment);
            }
        }
        return imagePosition;
    }
}
