/*
 * Backs the attachment grid of a compose screen with two row layouts: a thumbnail cell for
 * pictures and videos, and a file cell with icon, name and size. It keeps the caller's full
 * attachment list and a shown list in step. The shown list may end with a placeholder whose
 * loaderId is -1; tapping it asks MessageCompose for a new file, while tapping a real item opens
 * it through FileViewTool. Delete buttons remove the item from both lists, and when only the
 * placeholder is left the shown list is emptied. Video cells find a thumbnail through a chain of
 * fallbacks that ends in a default icon.
 */
package com.welbefen.kit.mail.k9.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.Preferences;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.misc.Attachment;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtility;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * The context must be a MessageCompose for placeholder taps to work, because
 * ShowPreviewClickListener casts it.
 */
public class UploadAttachmentAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Every attachment being composed, shared by reference with the caller; delete buttons remove
     * entries from it by object identity.
     */
    private List<Attachment> mAttachmentLists;
    /**
     * Drives getCount, getItem and every row, and may end with the loaderId -1 placeholder, so it
     * can be one entry longer than mAttachmentLists.
     */
    private List<Attachment> mShowAttachmentLists;
    /**
     * Source message whose saved attachment files getPreviewIcon reads; may be null, which turns
     * that fallback off.
     */
    private Message mSourceMessage;
    /**
     * Used in showMailAttachment to look up the Account whose stored attachments are previewed
     * through AttachmentProvider.
     */
    private String mAccountUuid;
    /**
     * Attachments carrying either request code are treated as videos whatever their content type,
     * both for thumbnails and for size text.
     */
    private final static int SELECT_VEDIO_FROM_CAMERA = 22;
    private final static int SELECT_VEDIO_FROM_ALBUM = 23;
    LayoutInflater layoutInflater;

    /**
     * Both lists are stored as given, so the caller and this adapter change the same lists; after
     * adding items the caller must call notifyDataSetChanged.
     */
    public UploadAttachmentAdapter(Context context, Message sourceMessage, String accountUuid, List<Attachment> attachmentLists,
            List<Attachment> showAttachmentLists) {
        this.mContext = context;
        this.mAttachmentLists = attachmentLists;
        this.mSourceMessage = sourceMessage;
        this.mAccountUuid = accountUuid;
        this.mShowAttachmentLists = showAttachmentLists;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mShowAttachmentLists.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so recycled views are only reused for
        // rows of the same layout.
        return 2;
    }

    /**
     * Type 0 is a picture or video thumbnail, type 1 is a generic file entry.
     */
    @Override
    public int getItemViewType(int position) {
        Attachment attachment = mShowAttachmentLists.get(position);
        // A second type is worked out from the file name, with application/octet-stream as the
        // declared type, so a row with a missing or generic declared type can still get a
        // thumbnail cell.
        String contentType = MimeUtility.getMimeTypeForViewing("application/octet-stream", attachment.name);
        boolean isPicture = FileUtils.isPicture(attachment.contentType) || FileUtils.isVideo(attachment.contentType)
                || FileUtils.isPicture(contentType) || FileUtils.isVideo(contentType);
        return isPicture ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return mShowAttachmentLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and shift after every deletion, so they are not stable across
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout is picked once, when the view is created; the view-type pools keep a
            // recycled view of one layout from being handed to a row of the other.
            switch (getItemViewType(position)) {
            case 0:
                convertView = layoutInflater.inflate(R.layout.mx_mail_message_compose_attachment, null);
                break;
            case 1:
                convertView = layoutInflater.inflate(R.layout.mx_mail_message_compose_file_attachment, null);
                break;
            default:
                break;
            }
            // The holder is empty here; its fields are filled by findViewById in the switch below
            // on every bind.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Attachment attachment = mShowAttachmentLists.get(position);

        switch (getItemViewType(position)) {
        case 0:

            viewHolder.attachment_thumbnail = (ImageView) convertView.findViewById(R.id.attachment_thumbnail);
            viewHolder.attachment_thumbnail_normal = (ImageView) convertView.findViewById(R.id.attachment_thumbnail_normal);
            viewHolder.mx_mail_camera = (ImageView) convertView.findViewById(R.id.mx_mail_camera);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.attachment_size);
            viewHolder.attachment_delete = (ImageButton) convertView.findViewById(R.id.attachment_delete);
            viewHolder.mRlAttachInfo = (RelativeLayout) convertView.findViewById(R.id.rl_mx_mail_message_compose_attach_info);
            View progressBar = convertView.findViewById(R.id.progressBar);
            // With a null declared type, contentType stays the empty string, and the video and
            // picture tests below are run on that empty string.
            String contentType = "";
            String attachmentName = MimeUtility.unfoldAndDecode(attachment.name);
            if (attachment.contentType != null)
                contentType = MimeUtility.getMimeTypeForViewing(attachment.contentType, attachmentName);
            // Built from the raw attachment fields, not from the derived contentType.
            String nameText = getAttachmentSizeText(attachment);
            // Request code takes priority, so a camera or album video gets the camera badge and
            // video thumbnail even before its type is known.
            if (attachment.requestCode == SELECT_VEDIO_FROM_CAMERA || attachment.requestCode == SELECT_VEDIO_FROM_ALBUM) {
                viewHolder.mx_mail_camera.setVisibility(View.VISIBLE);
                showVideoThumbnail(attachment, viewHolder.attachment_thumbnail);
            } else {
                if (FileUtils.isVideo(contentType)) {
                    viewHolder.mx_mail_camera.setVisibility(View.VISIBLE);
                    showVideoThumbnail(attachment, viewHolder.attachment_thumbnail);
                } else if (FileUtils.isPicture(contentType)) {
                    viewHolder.mx_mail_camera.setVisibility(View.GONE);
                    // The picture is loaded asynchronously from the uri string, so attachment.uri
                    // must be non-null for picture rows.
                    ImageLoader.getInstance().displayImage(attachment.uri.toString(), viewHolder.attachment_thumbnail, Constant.GRAPH_IMAGE_OPTION,
                            Constant.animateFirstListener);
                } else {
                    String name = MimeUtility.unfoldAndDecode(attachment.name);
                    int fileLogoId = FileUtils.getFileIconByContentType(contentType);
                    viewHolder.mx_mail_camera.setVisibility(View.GONE);
                    // Other files shown in a thumbnail cell hide the thumbnail and show a type
                    // icon in its place.
                    viewHolder.attachment_thumbnail.setVisibility(View.GONE);
                    viewHolder.attachment_thumbnail_normal.setVisibility(View.VISIBLE);
                    viewHolder.attachment_thumbnail_normal.setBackgroundResource(fileLogoId);
                }
            }

            // The view with id attachment_size receives the size text, not the file name.
            viewHolder.nameView.setText(nameText);

            viewHolder.attachment_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion keeps two lists in step: the full list is matched by the same
                    // Attachment object (picked files all have attachmentId -1), while the shown
                    // list is trimmed by the position captured when this row was bound. The rebind
                    // triggered by notifyDataSetChanged hands every row a fresh position.
                    for (int i = 0; i < mAttachmentLists.size(); i++) {
                        if (mAttachmentLists.get(i) == mShowAttachmentLists.get(position)) {
                            mAttachmentLists.remove(i);
                            break;
                        }
                    }
                    mShowAttachmentLists.remove(position);
                    // Example: shown list [A, add]; deleting A leaves [add], which is cleared, so
                    // getCount becomes 0 and the grid is empty.
                    if (mShowAttachmentLists.size() == 1 && mShowAttachmentLists.get(0).loaderId == -1) {
                        mShowAttachmentLists.clear();
                    }
                    notifyDataSetChanged();
                }
            });
            // The placeholder row hides the delete button, the thumbnail and the info strip, so no
            // delete or preview control is left visible on it.
            if (attachment.loaderId == -1) {
                viewHolder.attachment_thumbnail.setBackgroundResource(R.drawable.mx_mail_message_compose_add);
                viewHolder.attachment_delete.setVisibility(View.GONE);
                viewHolder.attachment_thumbnail.setVisibility(View.GONE);
                viewHolder.mRlAttachInfo.setVisibility(View.GONE);
            }
            // Position and loaderId are captured at bind time; they stay correct because every
            // deletion rebinds all rows.
            viewHolder.attachment_thumbnail.setOnClickListener(new ShowPreviewClickListener(position, attachment.loaderId));
            progressBar.setVisibility(View.GONE);
            break;
        case 1:
            viewHolder.mIvAttachmentSize = (TextView) convertView.findViewById(R.id.attachment_size);
            viewHolder.attachmentInfo = (TextView) convertView.findViewById(R.id.attachment_info);
            viewHolder.mIvAttachmentIcon = (ImageView) convertView.findViewById(R.id.attachment_icon);
            viewHolder.attachment_delete = (ImageButton) convertView.findViewById(R.id.attachment_delete);
            viewHolder.mRlFileBg = (RelativeLayout) convertView.findViewById(R.id.rl_mx_mail_compose_file_bg);
            viewHolder.mRlAttachInfo = (RelativeLayout) convertView.findViewById(R.id.rl_mx_mail_message_compose_file_attach_info);
            progressBar = convertView.findViewById(R.id.progressBar);
            // The derived type is written back into the Attachment itself, so later binds,
            // getItemViewType and showMailAttachment see it.
            if (attachment.contentType == null || attachment.contentType.equalsIgnoreCase("application/octet-stream")) {
                attachment.contentType = MimeUtility.getMimeTypeForViewing("application/octet-stream", attachment.name);
            }
            int fileLogoId = FileUtils.getFileIconByContentType(attachment.contentType);
            String name = MimeUtility.unfoldAndDecode(attachment.name);
            String size = getAttachmentSizeText(attachment);
            // Both branches set every visibility and the background, so a recycled placeholder
            // view does not leak its state into a real file row, or the other way round.
            if (attachment.loaderId == -1) {
                viewHolder.mRlFileBg.setBackgroundResource(R.drawable.mx_mail_message_compose_add);
                viewHolder.attachment_delete.setVisibility(View.GONE);
                viewHolder.mIvAttachmentIcon.setVisibility(View.GONE);
                viewHolder.mRlAttachInfo.setVisibility(View.GONE);
                viewHolder.attachmentInfo.setVisibility(View.GONE);
            } else {
                viewHolder.mRlFileBg.setBackground(null);
                viewHolder.mIvAttachmentIcon.setVisibility(View.VISIBLE);
                viewHolder.attachment_delete.setVisibility(View.VISIBLE);
                viewHolder.mRlAttachInfo.setVisibility(View.VISIBLE);
                viewHolder.attachmentInfo.setVisibility(View.VISIBLE);
                viewHolder.mIvAttachmentSize.setText(size);
                viewHolder.mIvAttachmentIcon.setImageResource(fileLogoId);
                viewHolder.attachmentInfo.setText(name);
            }
            // Same two-list removal as in picture rows: match by identity in the full list, remove
            // by position in the shown list, then clear if only the placeholder is left.
            viewHolder.attachment_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < mAttachmentLists.size(); i++) {
                        if (mAttachmentLists.get(i) == mShowAttachmentLists.get(position)) {
                            mAttachmentLists.remove(i);
                            break;
                        }
                    }
                    mShowAttachmentLists.remove(position);
                    if (mShowAttachmentLists.size() == 1 && mShowAttachmentLists.get(0).loaderId == -1) {
                        mShowAttachmentLists.clear();
                    }
                    notifyDataSetChanged();
                }
            });
            // The whole file cell background acts as the tap target, opening the picker for the
            // placeholder or a preview otherwise.
            viewHolder.mRlFileBg.setOnClickListener(new ShowPreviewClickListener(position, attachment.loaderId));
            progressBar.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        return convertView;
    }

    /**
     * Opens the file picker for the "add" placeholder item, otherwise previews the attachment.
     */
    class ShowPreviewClickListener implements View.OnClickListener {
        /**
         * Snapshot of the row taken when it was bound; a loaderId of -1 marks the placeholder.
         */
        private int mPosition = 0;
        private int mLoaderId = 0;

        public ShowPreviewClickListener(int position, int loaderId) {
            this.mPosition = position;
            this.mLoaderId = loaderId;
        }

        @Override
        public void onClick(View view) {
            if (mLoaderId == -1) {
                // Will throw ClassCastException if the adapter was built with any other context.
                MessageCompose mc = (MessageCompose) mContext;
                mc.addFileToSend();
            } else {
                showMailAttachment(mPosition);
            }
        }
    }

    /**
     * Looks up the shown item by the captured position and opens it; an item with a null uri does
     * nothing.
     */
    private void showMailAttachment(int position) {

        Account mAccount = Preferences.getPreferences(mContext).getAccount(mAccountUuid);
        Attachment attachment = mShowAttachmentLists.get(position);
        if (attachment.uri != null) {
            try {
                Uri uri;
                // An attachmentId of -1 marks a file picked on the device, whose own uri is
                // opened; other ids are stored attachments reached through AttachmentProvider for
                // the account.
                if (attachment.attachmentId == -1) {
                    uri = attachment.uri;
                } else {
                    uri = AttachmentProvider.getAttachmentUriForViewing(mAccount, attachment.attachmentId);
                }

                if (uri != null) {
                    FileViewTool fileViewTool = new FileViewTool(mContext);
                    fileViewTool.showMailAttachment(uri, attachment.contentType, mContext);
                }
            } catch (Exception e) {
                // Any failure is printed and swallowed, so a failed preview leaves the screen
                // unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * One holder class serves both layouts; only the fields of the row's own layout are filled,
     * and the others stay null.
     */
    class ViewHolder {
        public ImageView attachment_thumbnail;
        public ImageView attachment_thumbnail_normal;
        public ImageView mx_mail_camera;
        public TextView nameView;
        public TextView mIvAttachmentSize;
        public TextView attachmentInfo;
        public ImageButton attachment_delete;
        public ImageView mIvAttachmentIcon;
        public RelativeLayout mRlFileBg;
        public RelativeLayout mRlAttachInfo;
    }

    /**
     * Pictures and videos, including request-code videos, show a size only when it is above zero
     * and show an empty string otherwise. Any other file always gets formatted text, even for size
     * 0.
     */
    private String getAttachmentSizeText(Attachment attachment) {
        String size = "";
        if (attachment.requestCode == SELECT_VEDIO_FROM_CAMERA || attachment.requestCode == SELECT_VEDIO_FROM_ALBUM) {
            if (attachment.size > 0) {
                size = FileUtils.bytesToHuman(attachment.size);
            }
        } else {
            if (FileUtils.isVideo(attachment.contentType)) {
                if (attachment.size > 0) {
                    size = FileUtils.bytesToHuman(attachment.size);
                }
            } else if (FileUtils.isPicture(attachment.contentType)) {
                if (attachment.size > 0) {
                    size = FileUtils.bytesToHuman(attachment.size);
                }
            } else {
                size = FileUtils.bytesToHuman(attachment.size);
            }

        }
        return size;
    }

    /**
     * Resolves a local path for the video uri and shows its thumbnail, falling back to a
     * temporary copy, the stored message attachment and finally a default icon.
     */
    private void showVideoThumbnail(Attachment attachment, ImageView attachment_thumbnail) {
        String path = null;
        Uri uri = attachment.uri;
        // When the uri is null the image view is not touched at all.
        if (uri != null) {
            int sdkVersion = Build.VERSION.SDK_INT;

            // Document uris need the real path behind the provider, and it is resolved differently
            // for each authority.
            if (sdkVersion >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(mContext, uri)) {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    // Document ids have the form volume:relative path; for example
                    // "primary:DCIM/a.mp4" becomes the configured SD card folder plus
                    // "/DCIM/a.mp4". Volumes other than primary leave path null.
                    String[] split = docId.split(":");
                    String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        path = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    final String id = DocumentsContract.getDocumentId(uri);
                    // The download document id is parsed as a number and appended to the public
                    // downloads uri, whose _data column holds the path.
                    final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    path = getDataColumn(mContext, contentUri, null, null);
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    // Media documents are always looked up in the external video table, by the
                    // part after the colon; for example "video:42" queries _id=42.
                    Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[] { split[1] };
                    path = getDataColumn(mContext, contentUri, selection, selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                path = getDataColumn(mContext, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            }

            Bitmap videoBitmap = null;
            // A thumbnail is only tried when a non-empty path was found; otherwise the stream
            // fallback below runs.
            if (path != null && !"".equals(path)) {
                videoBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            }
            if (videoBitmap == null) {
                ContentResolver resolver = mContext.getContentResolver();
                // Fallback: the uri's bytes are copied into a temp file named with the current
                // milliseconds plus ".jpg" in the conversation picture temp folder, and the
                // thumbnail is made from that copy.
                try (InputStream input = resolver.openInputStream(attachment.uri)) {
                    String vedioName = ".jpg";
                    vedioName = System.currentTimeMillis() + vedioName;
                    File mediaImage = new File(ConversationCacheUtil.getConversationPictureTemp(), vedioName);
                    FileOutputStream fout = new FileOutputStream(mediaImage);
                    try {
                        IOUtils.copy(input, fout);
                        fout.flush();
                    } finally {
                        fout.close();
                    }
                    videoBitmap = ThumbnailUtils.createVideoThumbnail(mediaImage.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            // Only stored attachments try the copy saved with the source message; picked files
            // skip straight to the default icon.
            if (videoBitmap == null && attachment.attachmentId != -1) {
                videoBitmap = getPreviewIcon(attachment);
            }
            if (videoBitmap == null) {
                attachment_thumbnail.setImageResource(R.drawable.mx_file_attach_90x90);
            } else {
                attachment_thumbnail.setImageBitmap(videoBitmap);
            }
        }
    }

    /**
     * Reads the _data column of the first row the query returns, or null when the provider returns
     * no cursor or no rows.
     */
    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = { column };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndexOrThrow throws if the provider has no _data column, and that exception
            // goes to the caller.
            int column_index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(column_index);
        } finally {
            // Closing in finally releases the cursor on both the early null return and the normal
            // return.
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }
    }

    private Bitmap getPreviewIcon(Attachment attachment) {
        Bitmap preview = null;
        // Without a source message there is no saved attachment directory to look in.
        if (mSourceMessage == null) {
            return null;
        }

        try {
            // The attachment's own name is used as the file name inside the source message's
            // attachment directory.
            File file = new File(DownloadAttachmentAdapter.getAttachFilePath(mSourceMessage));
            File InlineFile = new File(file, attachment.name);
            String fileName = InlineFile.getAbsolutePath();
            preview = ThumbnailUtils.createVideoThumbnail(fileName, MediaStore.Video.Thumbnails.MINI_KIND);

        } catch (MessagingException e) {
            e.printStackTrace();
        }

        return preview;
    }
}
