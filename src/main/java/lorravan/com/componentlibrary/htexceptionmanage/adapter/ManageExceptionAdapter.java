/*
 * Builds alert list rows in code, with no layout file: a vertical LinearLayout holding a title
 * line and an info line. getView reuses a recycled row when it is a LinearLayout and takes child 0
 * as the title and child 1 as the info, so rows built here must keep that child order.
 */
package lorravan.com.componentlibrary.htexceptionmanage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.htexceptionmanage.entity.ManageExcInfo;
import lorravan.com.componentlibrary.unit.DensityUtil;

import java.util.List;

/**
 * 提醒列表的行：标题，来源人和时间
 */
public class ManageExceptionAdapter extends BaseAdapter {
    private final List<ManageExcInfo> list;
    private final Context context;

    public ManageExceptionAdapter(List<ManageExcInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView tvTitle;
        TextView tvInfo;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            tvTitle = (TextView) row.getChildAt(0);
            tvInfo = (TextView) row.getChildAt(1);
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // 10dp padding converted to pixels for the device's density.
            int padding = DensityUtil.dip2px(context, 10);
            row.setPadding(padding, padding, padding, padding);
            tvTitle = new TextView(context);
            tvTitle.setTextSize(16);
            tvTitle.setTextColor(Color.BLACK);
            tvInfo = new TextView(context);
            tvInfo.setTextColor(Color.GRAY);
            row.addView(tvTitle);
            row.addView(tvInfo);
        }
        ManageExcInfo info = list.get(position);
        tvTitle.setText(info.getAlertTitle());
        // The name is followed by two spaces and then the time, and a null part is dropped: name
        // "A" and time "T" give "A  T", and a null name gives "T" alone.
        tvInfo.setText((info.getSourceUserName() == null ? "" : info.getSourceUserName() + "  ") + (info.getCreateTime() == null ? "" : info.getCreateTime()));
        return row;
    }
}
