/*
 * List adapter that shows each item's string form in a one-line row and marks one row as selected.
 * refreshData replaces the list and the selected index together and then tells the attached view
 * to redraw. The class declares no abstract methods, so a subclass only needs to choose T.
 */
package lorravan.com.componentlibrary.commonx.base.view.combo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择列表的适配器：每行显示条目的 toString()
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount returns 0 before the first refreshData.
     */
    private List<T> items = new ArrayList<>();
    private int selectedIndex;

    public AbstractSpinerAdapter(Context context) {
        this.context = context;
    }

    public void refreshData(List<T> items, int selectedIndex) {
        // The caller's list is stored, not copied, so later changes to it appear on the next
        // redraw. A null list makes getCount throw.
        this.items = items;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in. The root of this platform
            // layout is a TextView, which the cast below relies on.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) convertView;
        // String.valueOf shows "null" for a null item instead of throwing.
        text.setText(String.valueOf(items.get(position)));
        // An index outside the list, such as -1, leaves every row unselected.
        text.setSelected(position == selectedIndex);
        return convertView;
    }
}
