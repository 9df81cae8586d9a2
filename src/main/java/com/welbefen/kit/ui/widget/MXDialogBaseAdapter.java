/*
 * Adapts a list of strings to rows of dialog_list_text_layout, each row holding a label and a
 * check mark image, for the list dialogs built in MXDialog. One position, fixed at construction,
 * shows the mark and every other row hides it. Rows are recycled through a holder stored as the
 * view's tag.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MXDialogBaseAdapter extends BaseAdapter {

    private Context context;
    private List<String> datas;
    private ViewHolder viewHolder;
    /**
     * -1 means no row is marked. Only the three-argument constructor changes it.
     */
    private int selectedPosition = -1;
    private Map<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();

    private class ViewHolder {
        TextView selecte_name;
        ImageView selected_mark;
    }

    public MXDialogBaseAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    public MXDialogBaseAdapter(Context context, List<String> datas, int mPosition) {
        this.context = context;
        this.datas = datas;
        this.selectedPosition = mPosition;
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new holder is made on each call, but it is replaced by the tagged one when a row is
        // recycled.
        viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_list_text_layout, null);
            viewHolder.selecte_name = (TextView) convertView.findViewById(R.id.text_item);
            viewHolder.selected_mark = (ImageView) convertView.findViewById(R.id.selected_mark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (this.datas != null && this.datas.size() != 0) {
            viewHolder.selecte_name.setText(this.datas.get(position));
        }

        // The map is rebuilt on every call, so it only ever holds selectedPosition. For example,
        // with selectedPosition 1, row 1 shows the mark and row 0 hides it.
        if (!selectedMap.isEmpty()) {
            selectedMap.clear();
        }
        if (selectedPosition >= 0) {
            selectedMap.put(selectedPosition, true);
        }
        if (selectedMap.containsKey(position)) {
            boolean value = selectedMap.get(position);
            if (value) {
                viewHolder.selected_mark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selected_mark.setVisibility(View.GONE);
            }
        } else {
            // Hiding the mark explicitly matters because a recycled row may still show it from its
            // previous position.
            viewHolder.selected_mark.setVisibility(View.GONE);
        }
        return convertView;
    }

}
