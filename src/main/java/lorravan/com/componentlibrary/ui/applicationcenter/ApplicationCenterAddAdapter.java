/*
 * Lists removed apps that can be added back, one row per RemoveAppss showing its icon, name, a
 * one-line description and a check mark. The list is held by reference and replaced through
 * setData, which redraws the rows. Each row shows the item's isCheck value at the moment it is
 * drawn, so changing a selection means changing the item and then notifying the adapter.
 */
package lorravan.com.componentlibrary.ui.applicationcenter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.RemoveAppss;

import java.util.List;

/**
 * 已移除、可重新添加的应用：图标、名称、简介，选中要添加的打勾
 */
public class ApplicationCenterAddAdapter extends BaseAdapter {
    private final Context context;
    /**
     * May be null; getCount then reports zero, so no row is requested.
     */
    private List<RemoveAppss> apps;

    public ApplicationCenterAddAdapter(Context context, List<RemoveAppss> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setData(List<RemoveAppss> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public RemoveAppss getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemoveAppss app = apps.get(position);
        // Converts 10dp to pixels for this screen's density. The same value sizes the icon at four
        // times the padding, a 40dp square; at density 2.0, for example, pad is 20 px and the icon
        // is 80 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(context);
        row.addView(icon, new LinearLayout.LayoutParams(pad * 4, pad * 4));
        Glide.with(context).load(app.getPicPath()).placeholder(R.drawable.icon_app_centre_normal).into(icon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        TextView name = new TextView(context);
        name.setText(app.appName);
        texts.addView(name);
        TextView desc = new TextView(context);
        desc.setText(app.appDesc);
        desc.setSingleLine(true);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(desc);
        // Width 0 with weight 1 lets the text column take all the space between the icon and the
        // check box, so a long description is cut to one line instead of pushing the box off the
        // row.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        CheckBox check = new CheckBox(context);
        check.setChecked(app.isCheck());
        // The box is for display only; since it is neither clickable nor focusable, taps reach the
        // row rather than the box.
        check.setClickable(false);
        check.setFocusable(false);
        row.addView(check);
        return row;
    }
}
