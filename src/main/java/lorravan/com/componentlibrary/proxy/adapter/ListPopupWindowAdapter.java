/*
 * Shows the choices for how many devices may be bound, one centered text row per integer in the
 * list.
 */
package lorravan.com.componentlibrary.proxy.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 可绑定设备数的选项：999 显示为"无限制"，其余为"N台"
 */
public class ListPopupWindowAdapter extends BaseAdapter {
    private final Context context;
    private final List<Integer> list;

    public ListPopupWindowAdapter(Context context, List<Integer> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * For example, label(3) returns "3台" and label(999) returns "无限制".
     */
    public static String label(int value) {
        return value == 999 ? "无限制" : value + "台";
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Integer getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new centered TextView with 14 dp padding is built on every call, and convertView is
        // not reused.
        TextView text = new TextView(context);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setText(label(list.get(position)));
        return text;
    }
}
