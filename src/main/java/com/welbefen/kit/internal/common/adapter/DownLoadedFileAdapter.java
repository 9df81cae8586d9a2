/*
 * Binds a list of DecorateFilePO records to list rows that show a thumbnail, the name, the
 * creator, the download time with size, and a downloaded check mark. getView reuses rows through a
 * ViewHolder kept in the view tag. It fills the thumbnail from a URL or from a content-type icon.
 * It then sets the check mark either from whether the local file exists (for one origin type) or
 * from the record's file status. The list is held by reference, so the caller changes it and calls
 * notifyDataSetChanged to refresh.
 */
package com.welbefen.kit.internal.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownLoadedFileAdapter extends BaseAdapter {
    Context mContext;

    /**
     * Backing list shared with the caller; getCount, getItem and getView all index into it
     * directly.
     */
    ArrayList<DecorateFilePO> files;

    public DownLoadedFileAdapter(Context context, ArrayList<DecorateFilePO> files) {
        this.mContext = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow a record when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        DecorateFilePO po = files.get(position);

        // Rows are inflated only when the ListView has no recycled view to hand over; on reuse the
        // ViewHolder in the tag saves the findViewById lookups.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_downloaded_file_item, null);
            holder = new ViewHolder();
            holder.file_thumbnail=(ImageView)convertView.findViewById(R.id.file_thumbnail);
            holder.file_creator=(TextView)convertView.findViewById(R.id.file_creator);
            holder.file_create_date=(TextView)convertView.findViewById(R.id.file_create_date);
            holder.file_name=(TextView)convertView.findViewById(R.id.file_name);
            holder.file_download_flag=(ImageView) convertView.findViewById(R.id.file_downloaded_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String iconUrl = po.getThumbnail_url();
        // A non-empty thumbnail URL takes priority; otherwise the icon is picked from the content
        // type.
        if (iconUrl != null && !"".equals(iconUrl)) {
            // Relative paths get the configured server host prepended, e.g. "/files/1.png" becomes
            // host + "/files/1.png", while anything beginning with "http" is used as is.
            if (!iconUrl.startsWith("http")) {
                iconUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + po.getThumbnail_url();
            }
            ImageLoader.getInstance().displayImage(iconUrl,
                    holder.file_thumbnail, Constant.THUMBNAIL_FILE,
                    Constant.animateFirstListener);
        }else if (!TextUtils.isEmpty(po.getContent_type())) {
            int resId= FileUtils.getFileIconByContentType(po.getContent_type());
            holder.file_thumbnail.setImageResource(resId);
        }

        holder.file_name.setText(po.getName());
        String origin_type = po.getOriginal_type();
        // A null or non-numeric origin type makes parseInt throw, and type_id then stays 0.
        int type_id = 0;
        try {
            type_id = Integer.parseInt(origin_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For mail attachments the check flag depends only on whether the local file exists on
        // disk, not on the recorded status.
        if(type_id == Constant.DOWNFILE_ORIGIN_MAIL){
            File file = new File(po.getLocal_file_path());
            if(file.exists()){
                holder.file_download_flag.setVisibility(View.VISIBLE);
            }else{
                holder.file_download_flag.setVisibility(View.GONE);
            }

        }else{
            // Only DOWNLOADED shows the check mark; every other status, including DOWNLOADING,
            // hides it.
            switch (po.getFileStatus()) {
                case UNDOWNLOAD:
                    holder.file_download_flag.setVisibility(View.GONE);
                    break;
                case DOWNLOADING:
                    holder.file_download_flag.setVisibility(View.GONE);
                    break;
                case DOWNLOADED:
                    holder.file_download_flag.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.file_download_flag.setVisibility(View.GONE);
            }
        }
        holder.file_creator.setText(po.getFileCreator());
        String dateString = null;
        // A download time of 0 or below counts as not recorded, so no date is formatted.
        if (po.getDownload_at() > 0) {
            dateString = SystemDateUtils.formateTime2(mContext, po.getDownload_at());
        }
        String message = null;
        // With a date, the text is the formatted time, two spaces and the readable size; without
        // one, dateString is still null, and the row shows neither date nor size.
        if (dateString != null) {
            message = dateString + "  " + WBSysUtils.getFileSize(po.getSize());
        } else {
            message = dateString;
        }
        holder.file_create_date.setText(message);
        return convertView;
    }

    private GroupPO getGroupById(String groupId) {
        HashMap<String, GroupPO> cachedGroups = MXCacheManager
                .getInstance().cachedGroups();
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

    /**
     * Holds the row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView file_name;
        ImageView file_download_flag;
        ImageView file_thumbnail;
        TextView file_create_date;
        TextView file_creator;
    }

}
