/*
 * Feeds a grid of department tiles, each reusing the people-grid cell layout with a fixed
 * department icon and the department's name. getView inflates a cell only when the grid offers
 * none to recycle. It then sets every view's state on each bind, hiding the delete and admin
 * markers that the shared layout carries for people.
 */
package com.welbefen.kit.internal.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;

import java.util.List;

/**
 * Grid adapter for the departments that are members of a group, beside GroupMemberAdapter's
 * people.
 */
public class GroupMemberDeptAdapter extends BaseAdapter {

    private final Context ctx;
    /**
     * Held by reference, not copied, so changes made to the caller's list appear after
     * notifyDataSetChanged.
     */
    private final List<ContactDepartment> data;

    public GroupMemberDeptAdapter(Context ctx, List<ContactDepartment> data) {
        this.ctx = ctx;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is reordered or shrinks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.mx_conversation_message_setting_people_grid_item, null);
        }
        ContactDepartment department = data.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.person_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.person_name);
        // Set on every bind rather than only on inflate, so a recycled cell cannot keep a marker
        // from an earlier use.
        convertView.findViewById(R.id.person_del).setVisibility(View.GONE);
        convertView.findViewById(R.id.admin_flag).setVisibility(View.GONE);
        avatar.setImageResource(R.drawable.mx_icon_department);
        name.setVisibility(View.VISIBLE);
        // The short name wins; a null or empty short name falls back to the full name, e.g. short
        // "" and full "Sales" shows "Sales".
        name.setText(TextUtils.isEmpty(department.getShort_name()) ? department.getFull_name() : department.getShort_name());
        return convertView;
    }
}
