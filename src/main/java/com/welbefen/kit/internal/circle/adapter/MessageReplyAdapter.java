/*
 * Shows each reply to a message as a list row: the sender's cached name in colour, an optional
 * check-item label, the reply's rich body, and a strip of attachment icons. getView reuses rows
 * through ViewHolder but rebuilds the attachment strip on every bind. Each icon's click opens a
 * web preview, an image gallery, a download, or a toast, chosen by the download setting and
 * whether the attachment has a preview URL. The gallery path first filters images with
 * getImageAttachments, then builds the URL list and start index with
 * generateImageUrlsForWorkMessage. The parent message supplies the task check items used to label
 * replies aimed at one of them.
 */
package com.welbefen.kit.internal.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskItemPO;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageReplyAdapter extends BaseAdapter {

    Context mContext;

    /**
     * Backing list read directly by getCount, getItem and getView, so it must be non-null.
     */
    ArrayList<MessagePO> replys;

    /**
     * Parent message whose task check items are searched when a reply targets a check item.
     */
    MessagePO message;

    public MessageReplyAdapter(Context mContext, MessagePO message, ArrayList<MessagePO> replys) {
        this.mContext = mContext;
        this.message = message;
        this.replys = replys;
    }

    @Override
    public int getCount() {
        return this.replys.size();
    }

    @Override
    public Object getItem(int position) {
        return this.replys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds the row text as one HTML string (coloured name, optional check-item label, body)
        // and then rebuilds the attachment icons.
        final MessagePO po = this.replys.get(position);
        ViewHolder holder;
        View view = null;

        if (convertView == null) {
            holder = new ViewHolder();

            // Only the name and attachment container are bound here, so the later task_item
            // visibility calls run only when that field is non-null.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_message_reply_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.attachement_file = (LinearLayout) convertView.findViewById(R.id.attachement_file);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        view = convertView;

        // A sender missing from the cache gives an empty name, leaving just the coloured ":". A
        // sender named A gives "<font color='#576b95'>A:</font>".
        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, po.getMessageItemPO().getSender_id());
        String replyPerson = "<font color='#576b95'>";
        replyPerson += (person != null ? person.getName() : "");
        replyPerson += ":</font>";

        // show check item name
        if (po.getMessageItemPO().getReplied_to_objects() != null) {
            // Only "check_item" replies get a label. The first check item whose id matches adds
            // the localized reply label and that item's number, e.g. number 3 adds label + "3". If
            // no id matches, nothing is added.
            String type = po.getMessageItemPO().getRepliedToType();
            if (type != null && type.equals("check_item")) {
                int id = po.getMessageItemPO().getRepliedToId();
                WBTaskItemPO taskItem = null;
                for (WBTaskItemPO it : this.message.getMessageItemPO().getTaskVO().getCheck_items()) {
                    if (it.getId() == id) {
                        taskItem = it;
                        if (holder.task_item != null) holder.task_item.setVisibility(View.VISIBLE);
                        replyPerson += mContext.getString(R.string.mx_lable_circle_task_reply) + taskItem.getNumber();
                        break;
                    }
                }
            }
        } else {
            if (holder.task_item != null) holder.task_item.setVisibility(View.GONE);
        }

        // The body is appended after the prefix, and Html.fromHtml parses the whole string, so
        // markup inside the body is rendered too.
        replyPerson += po.getMessageItemPO().getBody().getRich();
        holder.name.setText(Html.fromHtml(replyPerson));

        final ArrayList<WBNormalMessageAttachmentPO> attachements = po.getMessageItemPO().getAttachments();
        // Clearing first stops a recycled row from keeping the previous reply's icons.
        holder.attachement_file.removeAllViews();
        if (attachements != null && attachements.size() > 0) {
            holder.attachement_file.setVisibility(View.VISIBLE);

            for (final WBNormalMessageAttachmentPO attach : attachements) {

                FileType type = attach.getFileType();
                View attachView = LayoutInflater.from(mContext).inflate(R.layout.mx_comm_attach_icon, null);
                ImageView ivIcon = (ImageView) attachView.findViewById(R.id.attach_icon);
                ImageView play_icon = (ImageView) attachView.findViewById(R.id.play_icon);

                // Audio and video attachments get a play overlay; every other type hides it.
                switch (type) {
                    case AUDIO:
                    case VIDEO:
                        play_icon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        play_icon.setVisibility(View.GONE);
                        break;
                }

                // The default icon is set before the asynchronous load, so a recycled view never
                // briefly shows an old thumbnail.
                ivIcon.setImageResource(R.drawable.mx_default_icon_attach);
                ImageLoader.getInstance().displayImage(attach.getThumbnail_url(), ivIcon, null, Constant.animateFirstListener);

                // select listener
                attachView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Outcomes: with downloads off or no preview URL, a preview URL opens the
                        // web page, and an image opens the gallery. Any other case downloads if
                        // enabled and otherwise shows the forbidden toast. With downloads on and a
                        // preview URL present, the file is downloaded.
                        boolean download_enabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                        // open in web page when downloading is off or there is no web preview
                        if (!download_enabled || TextUtils.isEmpty(attach.getOwa_url())) {
                            if (!TextUtils.isEmpty(attach.getOwa_url())) {
                                String url = attach.getOwa_url();
                                // A relative preview path such as "/view/1" is prefixed with the
                                // configured server host. The "http" check also matches https
                                // URLs.
                                if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                                    url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
                                }
                                MXWebActivity.loadUrl(mContext, url);
                                return;
                            } else if (attach.getFileType() == FileType.IMAGE) {
                                ArrayList<ImageUrl> urls = new ArrayList<ImageUrl>();
                                // The gallery list holds only image attachments, and the start
                                // position is the index whose preview URL equals the clicked one.
                                int position = generateImageUrlsForWorkMessage(getImageAttachments(attachements), attach.getOpen_preview_url(),
                                        urls);
                                Intent intent = new Intent(mContext, ImageDetailsActivity.class);
                                intent.putExtra("image_position", position);
                                intent.putExtra("image_urls", urls);
                                intent.putExtra("intent_key_to_image_details", true);
                                mContext.startActivity(intent);
                                return;
                            }
                        }
                        if (download_enabled) {
                            WBSysUtils.downloadAttachment(mContext, attach, true);
                        } else {
                            WBSysUtils.toast(mContext, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                        }
                    }
                });

                // Each icon keeps its own size inside the container.
                holder.attachement_file.addView(attachView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            holder.attachement_file.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Returns a new list of the image attachments, keeping their order.
     */
    private List<WBNormalMessageAttachmentPO> getImageAttachments(List<WBNormalMessageAttachmentPO> messageAttachments) {
        List<WBNormalMessageAttachmentPO> imageAttachments = new ArrayList<WBNormalMessageAttachmentPO>();
        for (WBNormalMessageAttachmentPO attachment : messageAttachments) {
            if (attachment.getFileType() == FileType.IMAGE) {
                imageAttachments.add(attachment);
            }
        }
        return imageAttachments;
    }

    /**
     * @return selected index of media attachment
     */
    private int generateImageUrlsForWorkMessage(List<WBNormalMessageAttachmentPO> messageAttachments, String curImageUrl,
            ArrayList<ImageUrl> list) {
        // Stays 0 when the list is empty or no preview URL matches, so the gallery then opens at
        // its first image.
        int selectIndex = 0;
        if (messageAttachments != null && !messageAttachments.isEmpty()) {
            int i = 0;
            // i counts every entry, so selectIndex matches the position in list only because the
            // caller passes an already filtered image list.
            for (i = 0; i < messageAttachments.size(); i++) {
                WBNormalMessageAttachmentPO mediaAttachmentPO = messageAttachments.get(i);
                if (mediaAttachmentPO.getFileType() == FileType.IMAGE) {
                    ImageUrl imageUrl = new ImageUrl();
                    String normalUrl = mediaAttachmentPO.getOpen_preview_url();
                    String thumbUrl = mediaAttachmentPO.getThumbnail_url();
                    String orignalUrl = mediaAttachmentPO.getDownload_url();

                    imageUrl.setThumbnailUrl(thumbUrl);
                    // URL fallbacks: with no preview URL, the thumbnail is used for both normal
                    // and original. With a preview URL but no download URL, the preview doubles as
                    // original.
                    if (normalUrl != null && !"".equals(normalUrl)) {
                        imageUrl.setNormalUrl(normalUrl);
                        if (normalUrl.equals(curImageUrl)) {
                            selectIndex = i;
                        }
                        if (orignalUrl != null && !"".equals(orignalUrl)) {
                            imageUrl.setOrignalUrl(orignalUrl);
                        } else {
                            imageUrl.setOrignalUrl(normalUrl);
                        }
                    } else {
                        imageUrl.setNormalUrl(thumbUrl);
                        imageUrl.setOrignalUrl(thumbUrl);
                    }
                    list.add(imageUrl);
                }
            }
        }
        return selectIndex;
    }

    /**
     * Cached views of one row, stored in the row's tag.
     */
    class ViewHolder {
        TextView name;
        SpannableTextView reply_content;
        LinearLayout attachement_file;
        TextView task_item;
    }
}
