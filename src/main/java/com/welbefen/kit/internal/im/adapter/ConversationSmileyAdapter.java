/*
 * Supplies the grid cells of one smiley page. Each cell is a bare ImageView built in code, square
 * and padded, showing the drawable id its ConversationSmiley carries. Recycled cells only get
 * their image replaced.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welbefen.kit.internal.common.bean.im.ConversationSmiley;

import java.util.List;

/**
 * One page of the smiley panel: a grid cell per smiley, showing its image.
 */
public class ConversationSmileyAdapter extends BaseAdapter {

    private Context context;
    private List<ConversationSmiley> smileys;

    public ConversationSmileyAdapter(Context context, List<ConversationSmiley> smileys) {
        this.context = context;
        this.smileys = smileys;
    }

    @Override
    public int getCount() {
        return smileys.size();
    }

    @Override
    public Object getItem(int position) {
        return smileys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // 36dp in pixels, for example 108px at density 3.0. The padding is a sixth of that,
            // 18px per side, which leaves 72px for the image.
            int size = (int) (36 * context.getResources().getDisplayMetrics().density);
            int padding = size / 6;
            imageView = new ImageView(context);
            // AbsListView params, because the cell's parent is a grid.
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        imageView.setImageResource(smileys.get(position).getImageID());
        return imageView;
    }
}
