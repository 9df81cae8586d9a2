/*
 * Binds a list of HealthPraiseMePO entries to rows that show an avatar, a name and a time text.
 * Each row's views are cached in a ViewHolder stored as the row's tag, so recycled rows skip
 * inflation and view lookups. Avatars load through Universal Image Loader, using display options
 * built once in the constructor and shared by every row.
 */
package com.welbefen.kit.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.health.bean.HealthPraiseMePO;
import com.welbefen.kit.health.utils.DateUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class PraiseMeAdapter extends BaseAdapter{

    private Context mCotext;

    private List<HealthPraiseMePO> list;

    private DisplayImageOptions options;

    public PraiseMeAdapter(Context context,List<HealthPraiseMePO> list){
        this.mCotext = context;
        this.list = list;
        // Images are cached in memory and on disk and drawn with a 200-pixel corner radius. The
        // default avatar drawable is shown when the URL is empty or loading fails.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.mx_default_icon_avatar)
                .showImageOnFail(R.drawable.mx_default_icon_avatar)
                .displayer(new RoundedBitmapDisplayer(200))
                .build();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks getView for a position.
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null==list ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated with no parent and tagged with their holder; recycled rows take
        // the holder back from the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(mCotext,R.layout.mx_health_praise_me_item,null);

            holder.avatar = (ImageView)convertView.findViewById(R.id.mx_health_praise_me_avatar);
            holder.name = (TextView)convertView.findViewById(R.id.mx_health_praise_me_name);
            holder.time = (TextView)convertView.findViewById(R.id.mx_health_praise_me_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(list.get(position).getImage_url()),holder.avatar,options);
        holder.name.setText(list.get(position).getName());
        // DateUtils turns the entry's time value into display text, using the adapter's context.
        holder.time.setText(DateUtils.getCurrentTimeSpace(list.get(position).getTime(),mCotext));
        return convertView;
    }

    class ViewHolder{
        ImageView avatar;
        TextView name;
        TextView time;
    }
}
