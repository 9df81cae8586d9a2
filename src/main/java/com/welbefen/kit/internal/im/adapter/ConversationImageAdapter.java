/*
 * Fills a four-column grid of square thumbnails for a conversation's image and video messages,
 * marking video cells with an overlay. Each cell's size is recomputed from the screen width on
 * every bind. Thumbnails load through the shared ImageLoader, either from a local file URI or from
 * the kit's server host.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ConversationImageAdapter extends BaseAdapter {
    private List<ConversationMessage> mList;
    private Context mContext;

    public ConversationImageAdapter(Context ctx, List<ConversationMessage> list) {
        this.mContext = ctx;
        this.mList = list;
    }

    class ViewHolder {
        public ImageView conversation_image_thumbnail;
        public ImageView video_mask;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero cells.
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.mx_conversation_image, null);
            // 创建对象
            viewHolder.conversation_image_thumbnail = (ImageView) convertView
                    .findViewById(R.id.conversation_image_thumbnail);
            viewHolder.video_mask = (ImageView) convertView.findViewById(R.id.video_mask);
            // 保存标签数据
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int screenWidth = WindowUtils.getScreenWidth(mContext);
        // Takes 10 per column off the screen width for spacing and splits the rest four ways; for
        // example, a width of 1080 gives (1080 - 40) / 4 = 260 per side.
        int position_width = (screenWidth - 10 * 4) / 4;

        // Width and height are both set to the same value, so every thumbnail cell is square.
        ViewGroup.LayoutParams params = viewHolder.conversation_image_thumbnail.getLayoutParams();
        params.width = position_width;
        params.height = position_width;
        viewHolder.conversation_image_thumbnail.setLayoutParams(params);

        // The video mask overlay is hidden for image messages and shown for video messages.
        if (TextUtils.equals("image", mList.get(position).getMessage_type())) {
            viewHolder.video_mask.setVisibility(View.GONE);
        } else if (TextUtils.equals("video", mList.get(position).getMessage_type())) {
            viewHolder.video_mask.setVisibility(View.VISIBLE);
        }

        // With no thumbnail path, no image load is started.
        if (!TextUtils.isEmpty(mList.get(position).getThumbnail_url())) {
            // ImageLoader画像的加载
            String url = mList.get(position).getThumbnail_url().startsWith("file://") ? mList.get(position).getThumbnail_url() :MXKit.getInstance().getKitConfiguration().getServerHost() + mList.get(position).getThumbnail_url();
            ImageLoader.getInstance().displayImage(url, viewHolder.conversation_image_thumbnail);
        }

        return convertView;
    }
}
