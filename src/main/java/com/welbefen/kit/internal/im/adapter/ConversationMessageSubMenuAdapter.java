/*
 * Feeds a service-account menu's sub-items into a pop-up list, one text row per item, and measures
 * the rows so the caller can size the pop-up. getTotalHeightofListView builds every row through
 * getView without a recycled view. It measures each row unconstrained and adds the list's divider
 * heights.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;

import java.util.List;

/**
 * The sub menus of a service-account menu, shown in a pop-up list above the menu bar.
 */
public class ConversationMessageSubMenuAdapter extends BaseAdapter {

    private Context context;
    private List<ConversationOcuMenu> subMenus;
    private ListView listView;

    public ConversationMessageSubMenuAdapter(Context context, List<ConversationOcuMenu> subMenus, ListView listView) {
        this.context = context;
        this.subMenus = subMenus;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pop-up gets no rows and measures zero height.
        return subMenus == null ? 0 : subMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return subMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * True only for the final row, for example position 2 of three items; with no items the last
     * index is -1.
     */
    public boolean isLastItem(int position) {
        return position == getCount() - 1;
    }

    /**
     * The height the list needs to show every row, so that the pop-up can sit right above its menu.
     */
    public int getTotalHeightofListView() {
        int total = 0;
        for (int i = 0; i < getCount(); i++) {
            View item = getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        // Dividers sit only between rows: three rows of 40px with a 1px divider give 120 + 2 =
        // 122. The max keeps an empty list at 0.
        return total + listView.getDividerHeight() * Math.max(getCount() - 1, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row keeps its XML layout
            // params during measurement.
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_footer_submenu_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.conversation_footer_submenu_text)).setText(subMenus.get(position).getName());
        return convertView;
    }
}
