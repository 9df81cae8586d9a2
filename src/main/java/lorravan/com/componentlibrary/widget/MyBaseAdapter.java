/*
 * Adapts a list of AuthorInfo records into rows that each show a non-clickable check box and the
 * user name, keeping selection in a position-keyed map rather than in the row views. Callers
 * supply data through the constructor or setData, toggle a row with setListItemCheck, and read the
 * chosen positions with getCheckValues. Each change calls notifyDataSetChanged, so getView redraws
 * every check box from the map.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.AuthorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 选择人列表适配器
 */
public class MyBaseAdapter extends BaseAdapter {

    /**
     * Holds the adapter's own list; the caller's vector contents are copied in, so later adds or
     * removals on the caller's vector only appear after setData.
     */
    Vector<AuthorInfo> authors = new Vector<AuthorInfo>();
    Context context;

    private boolean isMultiSelectUser = false;

    public MyBaseAdapter(Context context, Vector<AuthorInfo> temp, boolean isMultiSelectUser) {
        this.isMultiSelectUser = isMultiSelectUser;
        this.context = context;
        authors.clear();
        authors.addAll(temp);
        notifyDataSetChanged();
    }

    public void setData(Vector<AuthorInfo> temp, boolean isMultiSelectUser) {
        this.isMultiSelectUser = isMultiSelectUser;
        authors.clear();
        authors.addAll(temp);
        // Selections are keyed by position, so they are dropped on new data; otherwise an old
        // selection would land on whatever item now sits at that position.
        checkedStates.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return authors.size();
    }

    @Override
    public Object getItem(int position) {
        return authors.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps row position to checked flag; a missing key means unchecked.
     */
    HashMap<Integer, Boolean> checkedStates = new HashMap<>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.nextperson_list_item, parent, false);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.nextperson_cb);
            holder.nameView = (TextView) convertView.findViewById(R.id.personName);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        holder.checkBox.setTag(Integer.valueOf(position));
        // With focus and clicks disabled, taps reach the list row, and the box changes only
        // through setListItemCheck.
        holder.checkBox.setFocusable(false);
        holder.checkBox.setClickable(false);

        holder.nameView.setTag(Integer.valueOf(position));

        AuthorInfo p = authors.elementAt(position);

        // Recycled rows keep the previous row's check mark, so the state is always reapplied from
        // the map.
        holder.checkBox.setChecked((checkedStates.get(position) == null ? false : checkedStates.get(position)));
        holder.nameView.setText(p.getUserName());

        return convertView;
    }

    /**
     * Returns positions whose flag is true, in HashMap key order rather than sorted, or null when
     * none are checked.
     */
    public Integer[] getCheckValues() {

        if (checkedStates != null) {
            ArrayList<Integer> list = new ArrayList<>();

            for (Integer key : checkedStates.keySet()) {

                if (checkedStates.get(key)) {
                    list.add(key);
                }
            }

            if (list.size() != 0) {
                Integer[] values = new Integer[list.size()];
                list.toArray(values);

                list.clear();
                return values;
            }
        }
        return null;
    }

    class ViewHolder {

        private CheckBox checkBox;
        private TextView nameView;
    }

    public void setListItemCheck(int position) {

        // A fresh row is built, so the box starts from the map; for example, position 3 with no
        // entry starts unchecked and the toggle stores true.
        View v = this.getView(position, null, null);
        CheckBox cb = (CheckBox) v.findViewById(R.id.nextperson_cb);

        if (isMultiSelectUser) {

            if (cb.isChecked()) {

                cb.setChecked(false);
            } else {

                cb.setChecked(true);
            }

            checkedStates.put(position, cb.isChecked());

        } else {

            // Single-select clears every stored flag first, so tapping the checked row leaves
            // nothing checked, and tapping another row moves the check to it.
            if (cb.isChecked()) {

                for (Integer p : checkedStates.keySet()) {

                    checkedStates.put(p, false);
                }
                cb.setChecked(false);
            } else {

                for (Integer p : checkedStates.keySet()) {

                    checkedStates.put(p, false);
                }
                cb.setChecked(true);
            }

            checkedStates.put(position, cb.isChecked());
        }
        notifyDataSetChanged();
    }
}
