/*
 * Binds a list of ShareAppInfo entries to grid cells, each showing an icon and a name. getView
 * inflates mx_shareapp_grad_item only when no recycled view is supplied, and keeps its two child
 * views in a ViewHolder tag so later calls can reuse them. The entry's app type decides where the
 * icon comes from: either a drawable resource named by getAppicon, or ImageLoader loading that
 * same string as a URI.
 */
package com.welbefen.kit.internal.common.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.ShareAppInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SharePlatformAdapter extends BaseAdapter {

    private List<ShareAppInfo> shareAppInfos;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Holds the looked-up icon and name views so a recycled cell does not need findViewById again.
     */
    class ViewHolder {
        ImageView share_app_icon;
        TextView share_app_name;
    }

    public SharePlatformAdapter(Context context, List<ShareAppInfo> shareAppInfos) {
        this.shareAppInfos = shareAppInfos;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return shareAppInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return shareAppInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id; no field of ShareAppInfo is used for it.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mx_shareapp_grad_item, null);
            viewHolder.share_app_icon = (ImageView) convertView.findViewById(R.id.share_app_icon);
            viewHolder.share_app_name = (TextView) convertView.findViewById(R.id.share_app_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // For custom entries getAppicon holds a drawable name rather than a URI; every other type
        // hands the string to the shared ImageLoader instance instead.
        if (shareAppInfos.get(position).getAppType() == Constant.ShareAppInfo_Type.CUSTOM_TYPE) {
            viewHolder.share_app_icon.setImageResource(getDrawableResource(shareAppInfos.get(position).getAppicon()));
        } else {
            ImageLoader.getInstance().displayImage(shareAppInfos.get(position).getAppicon(), viewHolder.share_app_icon);
        }

        viewHolder.share_app_name.setText(shareAppInfos.get(position).getAppName());

        return convertView;
    }

    /**
     * Resolves a drawable by name within this app's package; getIdentifier yields 0 when no
     * drawable has that name.
     */
    public int getDrawableResource(String uri) {
        return context.getResources().getIdentifier(uri, "drawable", context.getPackageName());
    }

}
