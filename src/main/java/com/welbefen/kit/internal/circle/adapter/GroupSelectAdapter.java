/*
 * Lists groups in rows and ticks the one whose ID matches checkedId. The caller changes the tick
 * through setChecked and must then have the list redrawn.
 */
package com.welbefen.kit.internal.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.GroupPO;

import java.util.List;

/**
 * The groups a post may be sent to; the group whose ID is checked shows a tick.
 */
public class GroupSelectAdapter extends BaseAdapter {

    private Context mContext;
    private List<GroupPO> groups;
    private int checkedId;

    public GroupSelectAdapter(Context context, List<GroupPO> groups, int checkedId) {
        this.mContext = context;
        this.groups = groups;
        this.checkedId = checkedId;
    }

    /**
     * Only stores the ID; the tick moves after notifyDataSetChanged or another redraw.
     */
    public void setChecked(int groupId) {
        this.checkedId = groupId;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every view state below is set again on each call.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_group_select_item, parent, false);
        }
        GroupPO group = groups.get(position);
        ((TextView) convertView.findViewById(R.id.group_name)).setText(group.getName());
        ImageView check = (ImageView) convertView.findViewById(R.id.group_checked);
        // INVISIBLE rather than GONE keeps the tick's space so the names stay aligned; a checkedId
        // that matches no group shows no tick at all.
        check.setVisibility(group.getId() == checkedId ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
