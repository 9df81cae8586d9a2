/*
 * Binds DecorateFilePO records to rows with a thumbnail, name, size, creator, creation date, a
 * downloaded flag and a progress bar, and decides what a tap on a row does. A tap goes to a
 * FileClickListener, an in-app web page, an image viewer or downloadOrOpenFile. The choice depends
 * on whether file download is enabled, whether the record has an OWA URL, and whether its catalog
 * is "image". downloadOrOpenFile asks DownloaderManager for the status. It either opens the local
 * copy with FileViewTool or starts a download whose listener updates the record's status and calls
 * notifyDataSetChanged, so getView redraws the flag and progress bar. When deletion is enabled,
 * long clicks report the row position to a Handler.
 */
package com.welbefen.kit.internal.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.adapter.FileClickListener;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.downloader.DownloaderListener;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.WBFileService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileComplexAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Receives a message with what 0 and the row position as a String on long click; while null,
     * long clicks are consumed with no effect.
     */
    private Handler handler = null;
    private ArrayList<DecorateFilePO> files;
    /**
     * Read in getView, so a change applies to rows drawn after the next refresh.
     */
    private boolean isSupportDelete = false;
    /**
     * When set, it takes over taps on files that have an OWA URL while file download is enabled.
     */
    private FileClickListener onFileClickListener;

    public FileComplexAdapter(Context context, ArrayList<DecorateFilePO> files) {
        this.mContext = context;
        this.files = files;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSupportDelete(boolean isSupportDelete) {
        this.isSupportDelete = isSupportDelete;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    /**
     * isFollowed is the current state and the request asks for its opposite. Only after success
     * does the local record flip and the list redraw, so a failure leaves the row unchanged.
     */
    public void followOrUnfollow(final FilePO file, final boolean isFollowed) {
        new WBFileService().followFile(
                file.getId(),
                !isFollowed,
                new WBViewCallBack(mContext, true, mContext
                        .getString(R.string.mx_warning_dialog_title), mContext
                        .getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object result) {
                        WBSysUtils.toast(mContext,
                                isFollowed ? mContext.getResources().getString(
                                        R.string.mx_circle_unfollowed) : mContext
                                        .getResources().getString(
                                                R.string.mx_circle_followed),
                                Toast.LENGTH_SHORT);
                        file.setIs_followed_by(!isFollowed);
                        FileComplexAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                }

        );
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final DecorateFilePO file = files.get(position);

        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.mx_net_file_complex_item, null);
            holder = new ViewHolder();
            holder.file_thumbnail = (ImageView) convertView.findViewById(R.id.file_thumbnail);
            holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
            holder.file_size = (TextView) convertView.findViewById(R.id.file_size);
            holder.file_creator = (TextView) convertView.findViewById(R.id.file_creator);
            holder.file_create_date = (TextView) convertView.findViewById(R.id.file_create_date);
            holder.file_ischeck = (ImageView) convertView.findViewById(R.id.file_ischeck);
            holder.file_downloaded_flag = (ImageView) convertView.findViewById(R.id.file_downloaded_flag);
            holder.progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Here the thumbnail URL is always prefixed with the server host.
        ImageLoader.getInstance().displayImage(
                MXKit.getInstance().getKitConfiguration().getServerHost()
                        + file.getThumbnail_url(), holder.file_thumbnail,
                Constant.THUMBNAIL_FILE, Constant.animateFirstListener);
        holder.file_name.setText(file.getName());
        holder.file_size.setText(WBSysUtils.getFileSize(file.getSize()));
        holder.file_creator.setText(file.getFileCreator());
        // The ISO 8601 creation time is first parsed to a long and then formatted for display.
        String dateString = "";
        long time = SystemDateUtils.iso8601FormateTimeToLong(mContext,
                file.getCreated_at());
        dateString = SystemDateUtils.formateTime2(mContext, time);
        holder.file_create_date.setText(dateString);
        // The progress bar is visible only while DOWNLOADING and the flag only when DOWNLOADED;
        // both are set in every branch because rows are recycled.
        switch (file.getFileStatus()) {
            case UNDOWNLOAD:
                holder.file_downloaded_flag.setVisibility(View.GONE);
                holder.progress_bar.setVisibility(View.GONE);
                break;
            case DOWNLOADING:
                holder.file_downloaded_flag.setVisibility(View.GONE);
                holder.progress_bar.setVisibility(View.VISIBLE);
                break;
            case DOWNLOADED:
                holder.file_downloaded_flag.setVisibility(View.VISIBLE);
                holder.progress_bar.setVisibility(View.GONE);
                break;
            default:
                holder.file_downloaded_flag.setVisibility(View.GONE);
                holder.progress_bar.setVisibility(View.GONE);
                break;
        }

        // Effectively final copy, so the click listener can reach this row's progress bar.
        final ViewHolder viewHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of checks matters. A listener with an OWA URL wins. Then any OWA URL
                // opens in the web view. Then, with downloads disabled, only images can be viewed.
                // Otherwise images open in the viewer and other files go through download. E.g.
                // with downloads disabled, no OWA URL and a non-image catalog, only the forbidden
                // toast is shown.
                boolean isFileDownloadEnabled = MXUIEngine.getInstance()
                        .getChatManager().isFileDownloadEnabled();
                if (isFileDownloadEnabled && !TextUtils.isEmpty(file.getOwa_url())
                        && onFileClickListener != null) {
                    onFileClickListener.onFileOpenTypeChange(viewHolder.progress_bar, file);
                    return;
                }
                if (!TextUtils.isEmpty(file.getOwa_url())) {
                    // The OWA URL is relative and gets the server host prepended.
                    String url = MXKit.getInstance().getKitConfiguration()
                            .getServerHost() + file.getOwa_url();
                    MXWebActivity.loadUrl(mContext, url);
                    return;
                }
                if (!isFileDownloadEnabled) {
                    if (!TextUtils.equals(file.getCatalog(), "image")) {
                        WBSysUtils.toast(mContext,
                                R.string.mx_error_file_download_forbidden,
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    openImageDetail(file);
                    return;
                }
                if (TextUtils.equals(file.getCatalog(), "image")) {
                    openImageDetail(file);
                } else {
                    downloadOrOpenFile(viewHolder.progress_bar, file);
                }

            }

        });
        // The listener is cleared when deletion is off because a recycled row may still carry one.
        if (isSupportDelete) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    if (handler != null) {
                        // The position travels as a String in msg.obj.
                        Message msg = handler.obtainMessage(0,
                                String.valueOf(position));
                        handler.sendMessage(msg);
                    }

                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        } else {
            convertView.setOnLongClickListener(null);
        }
        return convertView;
    }

    public void openImageDetail(FilePO file) {
        List<ImageUrl> image_urls = new ArrayList<ImageUrl>();
        ImageUrl imageUrl = new ImageUrl();

        // The viewer gets a single entry whose thumbnail, original and normal URLs are all the
        // download URL.
        imageUrl.setThumbnailUrl(file.getDownload_url());
        imageUrl.setOrignalUrl(file.getDownload_url());
        imageUrl.setNormalUrl(file.getDownload_url());
        image_urls.add(imageUrl);
        Intent intent = new Intent(mContext, ImageDetailsActivity.class);
        // NEW_TASK lets startActivity work when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // These extras tell ImageDetailsActivity to open its one-item list at index 0.
        intent.putExtra("image_position", 0);
        intent.putExtra("image_urls", (Serializable) image_urls);
        intent.putExtra("intent_key_to_image_details", true);

        mContext.startActivity(intent);
    }

    /**
     * 点击文件时，判断文件的下栽状态。
     * 1，如果已经下栽下文件，直接打开。
     * 2，如果文件未下栽，开始下栽，显示下栽进度。
     */
    public void downloadOrOpenFile(final ProgressBar progress_bar, final FilePO file) {
        // The status comes from DownloaderManager rather than from the record's own field, so the
        // decision follows the manager and not the cached value that getView draws from.
        FileStatus fileStatus = DownloaderManager.getInstance(mContext).getFileStauts(file);
        if (fileStatus == FileStatus.DOWNLOADED) {
            String owa_url = file.getDownload_url();
            // The local path is root plus file name; a null result means that path would fall
            // outside the download directory, and nothing is opened.
            String localPath = resolveDownloadPath(file.getName());
            if (localPath == null) {
                return;
            }

            new FileViewTool(mContext).show(localPath,
                    file.getCatalog(), file.getContent_type(), file.getId(),
                    owa_url, mContext);
        } else {
            // The listener must be attached before startDownloadConfirm so the start, progress and
            // end callbacks reach it. Each status change updates both the FilePO status and the
            // DecorateFilePO file status, the latter being what getView reads. The casts expect
            // callers to pass a DecorateFilePO, as getView's click handler does.
            file.setListener(new DownloaderListener() {
                @Override
                public void start() {
                    file.setStatus(FileStatus.DOWNLOADING);
                    ((DecorateFilePO) file).setFileStatus(FileStatus.DOWNLOADING);
                    notifyDataSetChanged();
                }

                @Override
                public void progress(long total, long size) {
                    Log.d("FileComplexAdapter", "total:" + total + ",size=" + size);
                    // A size of 0 returns early, which keeps the division below from dividing by
                    // zero.
                    if (size == 0) {
                        return;
                    }
                    progress_bar.incrementProgressBy(1);
                    progress_bar.setMax(100);
                    double pro = 0;
                    if (size != 0) {
                        // Long integer division happens before widening: total 150 and size 400
                        // give 15000 / 400 = 37, not 37.5.
                        pro = (total * 100) / size;
                    }
                    progress_bar.setProgress((int) (pro));
                }

                @Override
                public void completed() {
                    file.setStatus(FileStatus.DOWNLOADED);
                    ((DecorateFilePO) file).setFileStatus(FileStatus.DOWNLOADED);
                    WBSysUtils.toast(mContext, file.getName()
                            + mContext.getResources().getString(R.string.mx_notification_file_download_complete_message),
                            Toast.LENGTH_SHORT);

                    // On completion the file is opened right away if its path resolves inside the
                    // download root.
                    String owa_url = file.getDownload_url();
                    String localPath = resolveDownloadPath(file.getName());

                    if (localPath != null) {
                        new FileViewTool(mContext).show(localPath,
                                file.getCatalog(), file.getContent_type(), file.getId(),
                                owa_url, mContext);
                    }

                    notifyDataSetChanged();

                }

                @Override
                public void error(String msg) {

                    // On error the record goes back to UNDOWNLOAD, so the progress bar hides and a
                    // later tap starts over.
                    file.setStatus(FileStatus.UNDOWNLOAD);
                    ((DecorateFilePO) file)
                            .setFileStatus(FileStatus.UNDOWNLOAD);
                    notifyDataSetChanged();
                }
            });
            // Starts the download into the configured root; the listener above reports progress
            // into the tapped row's bar.
            DownloaderManager.getInstance(mContext).startDownloadConfirm(file,
                    MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        }
    }

    /**
     * Returns root + fileName only when its canonical form lies under the base directory;
     * otherwise, or on an IOException, it returns null. The base is root itself when root is empty
     * or ends in a separator. Otherwise it is root's parent, because the name is then glued onto
     * root's last segment. E.g. root "/sdcard/dl/" and name "a.pdf" give "/sdcard/dl/a.pdf", which
     * starts with "/sdcard/dl/" and is returned; name "../a.pdf" resolves to "/sdcard/a.pdf" and
     * yields null.
     */
    private String resolveDownloadPath(String fileName) {
        String root = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot();
        String path = root + fileName;
        try {
            File baseDir = (root.isEmpty() || root.endsWith("/") || root.endsWith(File.separator))
                    ? new File(root) : new File(root).getAbsoluteFile().getParentFile();
            String base = baseDir.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops a sibling such as "/sdcard/dl2" from matching the base
            // "/sdcard/dl".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!target.startsWith(prefix)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    private GroupPO getGroupById(String groupId) {
        HashMap<String, GroupPO> cachedGroups = MXCacheManager.getInstance()
                .cachedGroups();
        boolean isDisplay = true;
        if (!MXCacheManager.getInstance().getCurrentUser()
                .getCurrentIdentity().getDisplayGroups().contains(groupId)) {

            isDisplay = false;
        }
        if (isDisplay) {
            for (String key : cachedGroups.keySet()) {
                if (TextUtils.equals(key, groupId)) {
                    return cachedGroups.get(key);
                }
            }
        } else {
            return null;
        }

        return null;
    }

    public void setOnFileClickListener(FileClickListener listener) {
        this.onFileClickListener = listener;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView file_name;
        TextView file_size;
        ImageView file_downloaded_flag;
        ProgressBar progress_bar;
        ImageView file_thumbnail;
        TextView file_create_date;
        TextView file_creator;
        ImageView file_ischeck;
    }

}
