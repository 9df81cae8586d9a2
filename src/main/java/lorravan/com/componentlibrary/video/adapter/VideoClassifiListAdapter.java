/*
 * Fills a list view with rows built from video type beans, each row showing the bean's picture and
 * type name. getView either inflates the item layout and stores a holder of its child views as the
 * row's tag, or reads that holder back from a recycled row, then binds the bean at the given
 * position.
 */
package lorravan.com.componentlibrary.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.unit.GlideUtil;
import lorravan.com.componentlibrary.video.bean.VideoClassifiVideoTypeListBean;

import java.util.List;

public class VideoClassifiListAdapter extends BaseAdapter {
    private Context context ;
    private List<VideoClassifiVideoTypeListBean> listClassfifLists;

    /**
     * Keeps the caller's list itself rather than a copy, so the count and rows follow later
     * changes to that list.
     */
    public VideoClassifiListAdapter(Context context,List<VideoClassifiVideoTypeListBean> listClassfifLists){
        this.context=context;
        this.listClassfifLists=listClassfifLists;
    }

    @Override
    public int getCount() {
        return listClassfifLists.size();
    }

    @Override
    public Object getItem(int position) {
        return listClassfifLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder=null;
        if (convertView==null){
            holder=new viewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.video_classifi_adapter_item,null,false);
            holder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_video_classifi_adapter_pic);
            holder.iv_arrow=(ImageView) convertView.findViewById(R.id.iv_video_classifi_adapter_in);
            holder.tv_name=(TextView) convertView.findViewById(R.id.tv_video_classifi_adapter);
            convertView.setTag(holder);
        }else{
            holder=(viewHolder)convertView.getTag();
        }
        // Binding runs on every call, reused rows included, so a recycled row never keeps the
        // previous item's name.
        GlideUtil.loadGild(LorravanApplication.getApplication(), listClassfifLists.get(position).picPath, R.drawable.img_video_default, R.drawable.img_video_default, holder.iv_pic);
        holder.tv_name.setText(listClassfifLists.get(position).typeName);
        return convertView;
    }
    /**
     * Caches a row's child views so reused rows skip the findViewById lookups.
     */
    public class viewHolder{
           ImageView iv_pic;
           ImageView iv_arrow;
           TextView tv_name;
    }
}
