/*
 * Turns a list of BinnerBitmapMessage entries into rows for a home-page ListView. Each recycled
 * row inflates layout_home_listitem once and keeps its child views in a ViewHolder stored as the
 * row's tag. For each position, getView shows the caption and a badge count. It then shows either
 * a classified-app grid or the plain layout, a rounded icon loaded by Glide, and an install-state
 * marker. It also hands the badge TextView back to the entry and tags it with the app id, so the
 * badge can be reached outside the adapter.
 */
package lorravan.com.componentlibrary.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.MyView.ClassifyView;
import lorravan.com.componentlibrary.MyView.GlideRoundTransform;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.unit.DeviceUtils;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {

    private Context mContext;

    private List<BinnerBitmapMessage> currentOcuList;
    private final String flag = "OA_todo_";
    //所有待办的flag标识
    private final String allDaiban = "OA_todo_AllHasDone";
    private final String allDaiban_CN = "所有待办";
    private final String allYiban = "OA_todo_AllToDo";
    private final String allYiban_CN = "所有已办";
    private final String addressBook = "addressBook";
    private final String getAddressBook_CN = "通讯录";
    private MXAppInfo showAllTodoOcuInfo;
    private MXAppInfo showAllYibanInfo;
    private MXAppInfo showAddressBook;
    private int countPerPage = 15;

    public ListViewAdapter(List<BinnerBitmapMessage> list, Context context) {
        this.mContext = context;
        showAllTodoOcuInfo = new MXAppInfo();
        showAllYibanInfo = new MXAppInfo();
        showAddressBook = new MXAppInfo();
        if (currentOcuList != null) {
            currentOcuList.clear();
        }
        // The caller's list is kept by reference, not copied, so changes made to it appear once
        // the ListView redraws.
        currentOcuList = list;
    }


    public List<BinnerBitmapMessage> getCurrentOcuList() {
        return currentOcuList;
    }

    public void setCurrentOcuList(List<BinnerBitmapMessage> currentOcuList) {
        // This swaps the backing list but notifies nothing, so the rows still show the old data
        // until the view is refreshed.
        this.currentOcuList = currentOcuList;
    }

    @Override
    public int getCount() {
        // The count comes straight from the list, so a null list would throw here.
        return currentOcuList.size();
    }


    @Override
    public Object getItem(int position) {
        return currentOcuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BinnerBitmapMessage ocu = currentOcuList.get(position);
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; on reuse the holder in the tag
        // saves every findViewById lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(LorravanApplication.instance()).inflate(R.layout.layout_home_listitem, null);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.rl_clasify = convertView.findViewById(R.id.rl_clasify);
            holder.rl_not_classify = convertView.findViewById(R.id.rl_not_classify);
            holder.classify_view = convertView.findViewById(R.id.classify_view);
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.iv_right = convertView.findViewById(R.id.iv_right);
            holder.img_no_installed = convertView.findViewById(R.id.img_no_installed);
            holder.tv_line = convertView.findViewById(R.id.tv_line);
            holder.angle_nulber = convertView.findViewById(R.id.angle_nulber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tagging the badge with the app id and storing it on the entry lets other code find and
        // update this row's badge.
        holder.angle_nulber.setTag(ocu.appid);
        ocu.angle_nulber = holder.angle_nulber;

        holder.tv_name.setText(ocu.getCaption());

        holder.angle_nulber.setText(ocu.number);
        // A count containing "+", such as "99+", gets a 20 by 15 dp badge aligned to the right
        // edge.
        if (!ocu.number.equals("") && ocu.number.contains("+")) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.dip2px(mContext, 20), DeviceUtils.dip2px(mContext, 15));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.angle_nulber.setLayoutParams(params);
        }
        // numberFlag is used directly as a visibility value, so it must hold View.VISIBLE,
        // INVISIBLE or GONE.
        holder.angle_nulber.setVisibility(ocu.numberFlag);

        //是否分类应用
        if (ocu.appInfo.getApp_type() == 7) {
            // App type 7 shows the classified layout with its sub-app grid and hides the plain
            // one; every other type shows the reverse.
            holder.classify_view.setVisibility(View.VISIBLE);
            holder.classify_view.initAppInfo(ocu.appInfo.getClassifyAppInfo(), 10, 10);
            holder.rl_not_classify.setVisibility(View.GONE);
            holder.rl_clasify.setVisibility(View.VISIBLE);
        } else {
            holder.rl_clasify.setVisibility(View.GONE);
            holder.rl_not_classify.setVisibility(View.VISIBLE);
        }

        // Glide applies the rounded transform and shows icon_app_centre_normal while loading and
        // when loading fails.
        Glide.with(mContext).load(ocu.appInfo.getPicture_normal()).placeholder(R.drawable.icon_app_centre_normal)
                .error(R.drawable.icon_app_centre_normal).transform(new GlideRoundTransform(mContext)).into(holder.iv_icon);

        // The right arrow carries its row position, so a listener reading the tag can map it back
        // through getItem.
        holder.iv_right.setTag(position);

        // Every branch sets visibility explicitly, so a recycled row never keeps the marker of its
        // previous item; flag 2 shows img_no_installed, flag 1 shows img_new.
        if (ocu.appInfo.getApk_flag() == 2) {
            holder.img_no_installed.setVisibility(View.VISIBLE);
            holder.img_no_installed.setImageResource(R.drawable.img_no_installed);
        } else if (ocu.appInfo.getApk_flag() == 1) {
            holder.img_no_installed.setVisibility(View.VISIBLE);
            holder.img_no_installed.setImageResource(R.drawable.img_new);
        } else {
            holder.img_no_installed.setVisibility(View.GONE);
        }

        // The divider line is hidden for every row.
        holder.tv_line.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Holds one inflated row's child views so rebinding can skip the lookups.
     */
    class ViewHolder {
        private TextView tv_name;
        private RelativeLayout rl_clasify;
        private RelativeLayout rl_not_classify;
        private ClassifyView classify_view;
        private ImageView iv_icon;
        private ImageView iv_right;
        private ImageView img_no_installed;
        private TextView tv_line;
        private TextView angle_nulber;
    }
}
