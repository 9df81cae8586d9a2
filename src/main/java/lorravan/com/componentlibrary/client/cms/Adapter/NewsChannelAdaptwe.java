/*
 * Feeds a list of channel models to an AdapterView, one row per model, each row showing only that
 * model's title.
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

public class NewsChannelAdaptwe extends BaseAdapter {

    private Activity mActivity;
    private List<NewsChannelsModel> NewsChannelsList;

    public NewsChannelAdaptwe(Activity mActivity,List<NewsChannelsModel> NewsChannelsList) {
        this.mActivity = mActivity;
        this.NewsChannelsList = NewsChannelsList;
    }

    @Override
    public int getCount() {
        return NewsChannelsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the channel model, so callers wanting the model
        // must index the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused; the layout must
        // contain a TextView with id text_item.
        View view = View.inflate(mActivity, R.layout.item_news_channel, null);
        TextView textView = (TextView) view.findViewById(R.id.text_item);
        String title = NewsChannelsList.get(position).getTitle();
        textView.setText(title);
        return view;
    }
}
