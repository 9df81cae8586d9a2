/*
 * Feeds the app center grid from a list of AppInfo and edits that list in place: exchange moves an
 * item during drag sorting, and deletInfo drops one after the server agrees. A deleteMode flag,
 * set through setDelete, decides whether each cell carries a red delete mark whose click goes to
 * the CallBackRemove listener. DragGrid turns the flag on with a long press and off in refresh.
 * Every change calls notifyDataSetChanged, so the grid rebuilds its cells.
 */
package lorravan.com.componentlibrary.ui.applicationcenter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lorravan.com.componentlibrary.MyView.GlideRoundTransform;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.proxy.interfaces.CallBackRemove;

import java.util.List;

/**
 * 应用中心网格：每格一个应用的图标和名称；编辑状态下图标角上有删除按钮，可拖动排序。
 * 排序和删除直接改动 setData 传入的列表。
 */
public class DragAdapter extends BaseAdapter {
    private final Context context;
    private List<AppInfo> apps;
    /**
     * When true, every cell shows a delete mark; the grid reads it to decide whether a long press
     * must also enter edit mode.
     */
    private boolean deleteMode;
    /**
     * May stay null, in which case clicks on delete marks do nothing.
     */
    private CallBackRemove callBackRemove;

    public DragAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setCallBackRemove(CallBackRemove callBackRemove) {
        this.callBackRemove = callBackRemove;
    }

    public void setData(List<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public boolean isDelete() {
        return deleteMode;
    }

    public void setDelete(boolean delete) {
        deleteMode = delete;
        notifyDataSetChanged();
    }

    /**
     * 把 from 处的应用移到 to 处
     */
    public void exchange(int from, int to) {
        // Removes the item, then inserts it at the target index, so the items in between shift by
        // one. For example, [A,B,C,D,E] with from 1 and to 3: removing B gives [A,C,D,E], and
        // inserting at 3 gives [A,C,D,B,E].
        apps.add(to, apps.remove(from));
        notifyDataSetChanged();
    }

    /**
     * 服务端确认删除后移出网格
     */
    public void deletInfo(AppInfo appInfo, int position) {
        // The position is used only when it is in range and holds this very object. Otherwise,
        // such as after a reorder between the click and the reply, the item is removed by equals
        // lookup, and nothing is removed if it is not found.
        if (position >= 0 && position < apps.size() && apps.get(position) == appInfo) {
            apps.remove(position);
        } else {
            apps.remove(appInfo);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int dp(int value) {
        // Converts dp to pixels for the current density and truncates the result; 44dp at density
        // 1.5, for example, gives 66 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AppInfo app = apps.get(position);
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, dp(8), 0, dp(8));
        FrameLayout iconFrame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        iconFrame.addView(icon, new FrameLayout.LayoutParams(dp(44), dp(44)));
        Glide.with(context).load(app.getPicture_normal()).placeholder(R.drawable.icon_app_centre_normal)
                .transform(new GlideRoundTransform(context)).into(icon);
        if (deleteMode) {
            TextView deleteMark = new TextView(context);
            deleteMark.setText("×");
            deleteMark.setTextColor(Color.WHITE);
            deleteMark.setGravity(Gravity.CENTER);
            deleteMark.setBackgroundColor(Color.RED);
            deleteMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBackRemove != null) {
                        // The position goes in as both index arguments; it is the position at the
                        // time the cell was drawn, captured through the final parameter.
                        callBackRemove.callBackRemoveApp(app, position, position);
                    }
                }
            });
            // A 16dp square pinned to the top end corner of the icon frame, overlapping the 44dp
            // icon.
            iconFrame.addView(deleteMark, new FrameLayout.LayoutParams(dp(16), dp(16), Gravity.TOP | Gravity.END));
        }
        cell.addView(iconFrame);
        TextView name = new TextView(context);
        // The short name wins whenever it is not null, even when it is empty; otherwise the full
        // name is shown.
        name.setText(app.getApp_shortname() != null ? app.getApp_shortname() : app.getApp_name());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setSingleLine(true);
        cell.addView(name);
        return cell;
    }
}
