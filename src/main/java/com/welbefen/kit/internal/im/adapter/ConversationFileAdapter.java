/*
 * Binds a conversation's file messages to list rows showing a thumbnail, name, formatted size,
 * uploader and upload date. The shared ImageLoader fetches each thumbnail from the kit's server
 * host joined with the message's relative thumbnail path. When the sender is the current user, the
 * uploader name comes from the current identity; otherwise it comes from the person cache. Each
 * row reuses a ViewHolder kept in the view tag.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ConversationFileAdapter extends BaseAdapter {
    private List<ConversationMessage> mList;
    private Context mContext;

    public ConversationFileAdapter(Context ctx, List<ConversationMessage> list) {
        this.mContext = ctx;
        this.mList = list;
    }

    class ViewHolder {
        public ProgressBar progress_bar;
        public ImageView file_thumbnail;
        public ImageView file_downloaded_flag;
        public MXVariableTextView file_name;
        public MXVariableTextView file_size;
        public MXVariableTextView file_creator;
        public MXVariableTextView file_create_date;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and has its child views looked up; recycled rows take the
        // ViewHolder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.mx_net_file_complex_item, null);
            // 创建对象
            viewHolder.file_thumbnail = (ImageView) convertView.findViewById(R.id.file_thumbnail);
            viewHolder.file_downloaded_flag = (ImageView) convertView
                    .findViewById(R.id.file_downloaded_flag);
            viewHolder.progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            viewHolder.file_name = (MXVariableTextView) convertView.findViewById(R.id.file_name);
            viewHolder.file_size = (MXVariableTextView) convertView.findViewById(R.id.file_size);
            viewHolder.file_creator = (MXVariableTextView) convertView.findViewById(R.id.file_creator);
            viewHolder.file_create_date = (MXVariableTextView) convertView
                    .findViewById(R.id.file_create_date);
            // 保存标签数据
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 绑定对象数据
        viewHolder.file_thumbnail.setImageResource(R.drawable.mx_default_icon_attach);
        // The default attachment icon set just above shows until this load finishes, so a recycled
        // row does not keep the previous file's thumbnail. The URL is the server host followed by
        // the relative thumbnail path, and animateFirstListener is passed as the loading listener.
        ImageLoader.getInstance().displayImage(
                MXKit.getInstance().getKitConfiguration().getServerHost() + mList.get(position).getThumbnail_url(),
                viewHolder.file_thumbnail, null, Constant.animateFirstListener);
        viewHolder.file_name.setText(mList.get(position).getName());

        // The raw size value is turned into a readable string by WBSysUtils.getFileSize.
        viewHolder.file_size.setText(WBSysUtils.getFileSize(mList.get(position).getSize()));
        MXCacheManager cm = MXCacheManager.getInstance();
        // Files sent by the current identity take its name directly, skipping the person cache
        // lookup.
        if (mList.get(position).getSender_id() == cm.getCurrentUser().getCurrentIdentity().getId()) {
            String guestName = cm.getCurrentUser().getCurrentIdentity().getName();
            viewHolder.file_creator.setText(guestName);
        } else {
            CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, mList.get(position).getSender_id());
            if (person != null) {
                String name = person.getName();
                viewHolder.file_creator.setText(name);
                viewHolder.file_creator.setVisibility(View.VISIBLE);
            } else {
                // An empty name is set when the sender is not cached, so a recycled row does not
                // show another uploader.
                viewHolder.file_creator.setText("");
            }
        }
        String created_at = mList.get(position).getCreated_at();
        // created_at must be a numeric timestamp string; Long.parseLong throws on null or
        // non-numeric values.
        String date = SystemDateUtils.formateTime2(mContext, Long.parseLong(created_at));
        viewHolder.file_create_date.setText(date);
        return convertView;
    }
}
