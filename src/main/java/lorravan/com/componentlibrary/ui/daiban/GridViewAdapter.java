/*
 * Builds the module cells shown above the pending list, one per BinnerBitmapMessage, each with an
 * icon, a caption and a red count badge. The list is given once in the constructor and handed out
 * by reference through getCurrentOcuList. Drawing a cell stores its badge view back on the item,
 * and the caller then updates counts through that stored view.
 */
package lorravan.com.componentlibrary.ui.daiban;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.homepage.BinnerBitmapMessage;
import lorravan.com.componentlibrary.unit.DensityUtil;

import java.util.List;

/**
 * 待办页顶部的模块宫格：每格显示模块图标、名称和待办数角标。角标视图记在各项的
 * angle_nulber/numberText 上，数量请求返回后由列表页直接更新。
 */
public class GridViewAdapter extends BaseAdapter {
    private final List<BinnerBitmapMessage> currentOcuList;
    private final String type;
    private final String appId;
    private final int customerShortcuts;
    private final Context context;

    public GridViewAdapter(List<BinnerBitmapMessage> currentOcuList, String type, String appId, int customerShortcuts, Context context) {
        this.currentOcuList = currentOcuList;
        this.type = type;
        this.appId = appId;
        this.customerShortcuts = customerShortcuts;
        this.context = context;
    }

    public List<BinnerBitmapMessage> getCurrentOcuList() {
        return currentOcuList;
    }

    @Override
    public int getCount() {
        return currentOcuList == null ? 0 : currentOcuList.size();
    }

    @Override
    public Object getItem(int position) {
        return currentOcuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BinnerBitmapMessage item = currentOcuList.get(position);
        // The 40dp icon size converted to pixels by DensityUtil.
        int size = DensityUtil.dip2px(context, 40);
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout iconFrame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        // A default icon is set first so a cell without appInfo still shows one; when appInfo
        // exists, Glide loads its normal picture, with the same default as placeholder.
        icon.setImageResource(R.drawable.icon_email);
        if (item.appInfo != null) {
            Glide.with(context).load(item.appInfo.getPicture_normal()).placeholder(R.drawable.icon_email).into(icon);
        }
        iconFrame.addView(icon, new FrameLayout.LayoutParams(size, size));
        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        // The plain setTextSize takes scaled pixels, so this is 10sp.
        badge.setTextSize(10);
        badge.setGravity(Gravity.CENTER);
        badge.setBackgroundColor(Color.RED);
        badge.setText(item.number);
        // The badge shows only when a number exists and numberFlag holds View.VISIBLE; number "3"
        // with numberFlag GONE, for example, stays hidden.
        badge.setVisibility(item.number != null && item.numberFlag == View.VISIBLE ? View.VISIBLE : View.GONE);
        iconFrame.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Both fields point to the same badge and are overwritten every time the cell is drawn, so
        // they hold the view from the most recent drawing of that item.
        item.angle_nulber = badge;
        item.numberText = badge;
        cell.addView(iconFrame);
        TextView caption = new TextView(context);
        caption.setGravity(Gravity.CENTER);
        caption.setText(item.Caption);
        cell.addView(caption);
        return cell;
    }
}
