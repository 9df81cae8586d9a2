/*
 * Binds contact search results to rows that show a name and an avatar. Only ContactPeople entries
 * are filled in, and any other IContact gets an empty name. setList swaps the backing list, but
 * nothing here refreshes the view, so the caller has to do that.
 */
package com.welbefen.kit.internal.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactQueryAdapter extends BaseAdapter {

    private List<IContact> list;
    private Context mContext;

    public ContactQueryAdapter(Context mContext, List<IContact> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    public Object getItem(int i) {
        return list.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = null;
        ViewHolder holder;
        // A new row is inflated only when no recycled one is offered; a recycled row brings its
        // holder back through the view tag.
        if (view == null) {
            holder = new ViewHolder();
            v = View.inflate(mContext, R.layout.mx_contact_query_new_friend_item, null);
            holder.icon = (ImageView) v
                    .findViewById(R.id.mx_contact_query_add_friend_avail);
            holder.name = (TextView) v.findViewById(R.id.mx_contact_query_add_friend_name);
            v.setTag(holder);
        } else {
            v = view;
            holder = (ViewHolder) view.getTag();
        }

        if (list.get(i) instanceof ContactPeople) {
            // The mx_contact_person_name_show_title config flag, off by default, appends the
            // title: a person named Name with title Title shows as "Name | Title".
            if (ResourceUtil.getConfBoolean(mContext, "mx_contact_person_name_show_title", false)) {
                holder.name.setText(((ContactPeople) list.get(i)).getPerson_name() + " | " + ((ContactPeople) list.get(i)).getTitle());
            } else {
                holder.name.setText(((ContactPeople) list.get(i)).getPerson_name());
            }
            ImageLoader.getInstance().displayImage(((ContactPeople) list.get(i)).getAvatar_url(), holder.icon);
        } else {
            holder.name.setText("");
        }
        return v;
    }

    class ViewHolder {
        TextView name;
        ImageView icon;
    }

    public void setList (List<IContact> list) {
        this.list = list;
    }
}
