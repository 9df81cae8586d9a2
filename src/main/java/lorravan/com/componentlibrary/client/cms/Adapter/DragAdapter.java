/*
 * Adapter for the subscribed-channel grid that reorders its list in place while the user drags.
 * exchange moves an item and hides the cell at the drop position. setShowDropItem later lets
 * getView draw that cell again.
 */
package lorravan.com.componentlibrary.client.cms.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.client.cms.Model.NewsChannelsModel;

import java.util.List;

/**
 * 可拖动排序的已订阅栏目：拖动中落点的格子先空着，放下后再显示
 */
public class DragAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final List<NewsChannelsModel> channelList;
    private boolean isItemShow = true;
    private int holdPosition = -1;

    public DragAdapter(Activity mActivity, List<NewsChannelsModel> channelList) {
        this.mActivity = mActivity;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public NewsChannelsModel getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so a hidden state
        // cannot carry over to another position's cell.
        View view = View.inflate(mActivity, R.layout.item_news_channel, null);
        TextView textView = (TextView) view.findViewById(R.id.text_item);
        textView.setText(channelList.get(position).getTitle());
        if (!isItemShow && position == holdPosition) {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * 把 dragPosition 的栏目移到 dropPosition
     */
    public void exchange(int dragPosition, int dropPosition) {
        holdPosition = dropPosition;
        // Remove, then insert: for [A, B, C, D], exchange(0, 2) first leaves [B, C, D] and then
        // [B, C, A, D], so A ends at index 2 and that cell is hidden.
        NewsChannelsModel dragItem = channelList.remove(dragPosition);
        channelList.add(dropPosition, dragItem);
        isItemShow = false;
        notifyDataSetChanged();
    }

    /**
     * Only changes the flag; the held cell reappears on the next redraw, which this method does
     * not request.
     */
    public void setShowDropItem(boolean show) {
        isItemShow = show;
    }

    public List<NewsChannelsModel> getChannnelLst() {
        return channelList;
    }
}
