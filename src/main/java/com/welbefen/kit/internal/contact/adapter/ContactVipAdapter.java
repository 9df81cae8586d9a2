package com.welbefen.kit.internal.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.util.StringUtils;

import java.util.List;

/**
 * VIP contacts sorted by pinyin: avatar, name and department, with a letter header on the first
 * row of each initial.
 */
public class ContactVipAdapter extends BaseAdapter {

    private Context ctx;
    private List<ContactPeople> data;

    private class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView dept;
        TextView index;
    }

    public ContactVipAdapter(Context context, List<ContactPeople> data) {
        this.ctx = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.mx_cmcontact_person_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.dept = (TextView) convertView.findViewById(R.id.department);
            holder.index = (TextView) convertView.findViewById(R.id.index_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactPeople people = data.get(position);
        holder.name.setText(people.getPerson_name());
        holder.dept.setText(people.getDept_name());
        String letter = StringUtils.getFirstLetterForContact(people.getShort_pinyin());
        String prev = position > 0 ? StringUtils.getFirstLetterForContact(data.get(position - 1).getShort_pinyin()) : null;
        if (letter == null || letter.equals(prev)) {
            holder.index.setVisibility(View.GONE);
        } else {
            holder.index.setVisibility(View.VISIBLE);
            holder.index.setText(letter);
        }
        holder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        if (people.getAvatar_url() != null) {
            ImageLoader.getInstance().displayImage(people.getAvatar_url(), holder.avatar,
                    MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
        }
        return convertView;
    }
}
