/*
 * Turns a list of notice results into rows for a list view, each showing a title, two info lines
 * and an optional icon. A caller builds the adapter with two integer flags and then hands it the
 * data through setData, which refreshes the view. Until a non-null list is set, getCount reports
 * zero rows. Only showimgValue affects the rows: when it is 1 and an item has a non-empty icon
 * URL, BitmapUtils draws the icon.
 */
package lorravan.com.componentlibrary.ui.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.ui.announcement.entity.GetNoticeListByConditionResult;
import lorravan.com.componentlibrary.unit.BitmapUtils;

import java.util.ArrayList;

public class AnnnounceMentListAdapter extends BaseAdapter {
    public Context mContext;
    public ArrayList<GetNoticeListByConditionResult> mList;
    public int showimgValue =0;
    public int showwaysValue = 0;
    public AnnnounceMentListAdapter(Context context, int showimgValue, int showwaysValue) {
        this.mContext = context;
        this.showimgValue = showimgValue;
        this.showwaysValue = showwaysValue;
    }

    /**
     * A null list is stored and the view is refreshed; getCount then reports 0 the next time the
     * view asks.
     */
    public void setData(ArrayList<GetNoticeListByConditionResult> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public GetNoticeListByConditionResult getItem(int position) {
        // There is no null or range check, so this needs a list already set and a position from 0
        // to size minus 1.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever the list is reordered.
        return position;
    }

    class ViewHolder {
        TextView tv_title;
        ImageView iv_type;
        TextView left_info;
        TextView right_info;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // A new row is inflated on every call and convertView is not reused; the holder only
        // groups the lookups for this one row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.announceent_list_item, null);
        viewHolder.tv_title = (TextView) view.findViewById(R.id.ann_list_title);
        viewHolder.iv_type = (ImageView) view.findViewById(R.id.iv_flag);
        viewHolder.left_info = (TextView) view.findViewById(R.id.left_info);
        viewHolder.right_info = (TextView) view.findViewById(R.id.right_info);
        viewHolder.tv_title.setText(mList.get(position).title);
        // The mapping is crosswise: the left text shows otherInfo2 and the right text shows
        // otherInfo1.
        viewHolder.left_info.setText(mList.get(position).otherInfo2);
        viewHolder.right_info.setText(mList.get(position).otherInfo1);
        // With a null or empty URL nothing here runs, so the icon keeps its layout visibility;
        // with showimgValue 0 and a non-empty URL, the icon is hidden with GONE.
        if(mList.get(position).iconurl != null && !mList.get(position).iconurl.equals("")){
            if(showimgValue == 1){
                BitmapUtils.instance().display(viewHolder.iv_type,mList.get(position).iconurl);
            }else{
                viewHolder.iv_type.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
