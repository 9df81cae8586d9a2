/*
 * Grid adapter that lets the user tick apps and collects the ticked ones in selectList. Each
 * element of the source list is a map holding one MXAppInfo key and its initial checked flag, and
 * getView reads the first entry of that map. Tapping the icon toggles the row's checkbox. The
 * checkbox listener then adds the app to selectList or removes it, and callers read or replace
 * that list through its getter and setter.
 */
package lorravan.com.componentlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.api.bean.MXAppInfo;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.unit.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppCenterSelectAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater lInflater;
    private List<HashMap<MXAppInfo, Boolean>> list;
    /**
     * The checkbox listeners read this field at click time, so a list set through setSelectList
     * receives all later changes.
     */
    private List<MXAppInfo> selectList = new ArrayList<>();


    public AppCenterSelectAdapter(Context context, List<HashMap<MXAppInfo, Boolean>> list) {
        this.context = context;
        this.list = list;
        lInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows rather than throwing.
        if (list == null || list.size() == 0) {
            return 0;
        }
        return list.size();

    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the map at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public List<MXAppInfo> getSelectList() {
        return selectList;
    }

    public void setSelectList(List<MXAppInfo> selectList) {
        this.selectList = selectList;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = lInflater.inflate(R.layout.center_gridview_item, null);
            viewHolder.textView = (TextView) view.findViewById(R.id.textview_griditem);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageview_griditem);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_griditem);
            // 新建viewhoder用来存储view
            viewHolder.imageView.setTag(viewHolder);
            view.setTag(viewHolder);
        } else {
            //如果view 不为空，则直接加载viewHolder
            viewHolder = (ViewHolder) view.getTag();
        }
        HashMap<MXAppInfo, Boolean> map = list.get(i);
        // Only the first key and the first value of each map are used, and a map with no entries
        // would throw NoSuchElementException here.
        final MXAppInfo ocuInfo = map.keySet().iterator().next();
        // 如果checkbox选中
        Boolean value = map.values().iterator().next();
        // A true flag checks the box, while a false flag leaves the checkbox as it is.
        if (value) {
            viewHolder.checkBox.setChecked(true);
        }
        // 设置view的内容
        String avatarUrl = ocuInfo.getAvatarUrl();
        BitmapUtils.instance().display(viewHolder.imageView, avatarUrl);
        viewHolder.textView.setText(ocuInfo.getName());

        // checkbox 点击时添加到已选择list中
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking removes only the first entry whose app ID matches, ignoring case, and
                // then stops. Checking appends ocuInfo without looking for an existing entry.
                if (!isChecked) {
                    int j = selectList.size();
                    for (int i = 0; i < j; i++) {
                        if (selectList.get(i).getAppID().equalsIgnoreCase(ocuInfo.getAppID())) {
                            selectList.remove(i);
                            return;
                        }
                    }
                } else {
                    selectList.add(ocuInfo);
                }
            }
        });
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHolder selectViewHolder = (ViewHolder) view.getTag();
                boolean checked = selectViewHolder.checkBox.isChecked();
                // Flipping the checkbox fires the listener above, which updates selectList.
                selectViewHolder.checkBox.setChecked(!checked);
            }
        });

        return view;
    }


    class ViewHolder {
        TextView textView;
        ImageView imageView;
        CheckBox checkBox;
    }
}
