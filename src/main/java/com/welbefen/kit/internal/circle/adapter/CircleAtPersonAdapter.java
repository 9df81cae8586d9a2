/*
 * Binds a list of contacts to rows of two kinds. Person rows show an avatar, a name, a department
 * and a checkbox that is selected when the person's id appears in selectedIDs. Option rows show
 * only a name and an icon. Row type comes from each contact's type, and getViewTypeCount and
 * getItemViewType keep recycled views matched to the layout they were inflated with. The data and
 * selected-id lists are held by reference, so the owner's changes appear on the next bind.
 */
package com.welbefen.kit.internal.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CircleAtPersonAdapter extends BaseAdapter {

    private List<IContact> data = null;
    /**
     * Ids are compared as strings. A person id is converted with String.valueOf, so for person id
     * 42 the list must hold "42".
     */
    private List<String> selectedIDs = null;
    private Context ctx;
    /**
     * A single holder field is reused across getView calls. It is reassigned on each call and only
     * refers to the row currently being bound.
     */
    private ViewHolder holder;

    private class ViewHolder {
        ImageView avatar;
        ImageView selectIcon;
        TextView name;
        TextView dept;
    }

    public CircleAtPersonAdapter(Context context, List<IContact> data,
                                 List<String> selectedIDs) {
        this.ctx = context;
        this.data = data;
        this.selectedIDs = selectedIDs;
    }

    @Override
    public int getViewTypeCount() {
        // This must stay equal to the number of distinct values getItemViewType returns, which are
        // 0 for people and 1 for options. The platform requires view types in the range 0 to count
        // minus 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        IContact item = data.get(position);
        // Contact types other than the two handled here fall back to type 0, the person layout.
        switch (item.getContactType()) {
            case OPTION_AT:
                return 1;
            case PEOPLE:
                return 0;
            default:
                break;
        }
        return 0;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int arg0) {
        return data.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final IContact linkman = data.get(position);
            // A new row is inflated by type, and its unused widgets are hidden once. A recycled
            // row takes its holder from the tag. Because view types are separated, a recycled view
            // always has the layout for its type.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (linkman.getContactType()) {
                    case PEOPLE:
                        convertView = LayoutInflater.from(ctx).inflate(
                                R.layout.mx_cmcontact_person_item, null);
                        holder.avatar = (ImageView) convertView
                                .findViewById(R.id.avatar);
                        holder.selectIcon = (ImageView) convertView
                                .findViewById(R.id.selectIcon);
                        holder.selectIcon.setVisibility(View.VISIBLE);
                        holder.name = (TextView) convertView
                                .findViewById(R.id.name);

                        holder.dept = (TextView) convertView
                                .findViewById(R.id.department);
                        holder.dept.setVisibility(View.VISIBLE);
                        // The shared person layout also has call, chat, phone, index and mail
                        // parts. Hiding them leaves only the avatar, name, department and
                        // checkbox.
                        convertView.findViewById(R.id.call_icon).setVisibility(
                                View.GONE);
                        convertView.findViewById(R.id.chat_icon).setVisibility(
                                View.GONE);
                        convertView.findViewById(R.id.cell_num).setVisibility(
                                View.GONE);
                        convertView.findViewById(R.id.index_label)
                                .setVisibility(View.GONE);
                        convertView.findViewById(R.id.mail_address)
                                .setVisibility(View.GONE);
                        break;
                    case OPTION_AT:
                        convertView = LayoutInflater.from(ctx).inflate(
                                R.layout.mx_cmcontact_option_item, null);
                        holder.name = (TextView) convertView
                                .findViewById(R.id.option_name);
                        holder.avatar = (ImageView) convertView
                                .findViewById(R.id.option_icon);
                        break;
                    default:
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String url = null;
            ImageLoader imageLoader = ImageLoader.getInstance();
            switch (linkman.getContactType()) {
                case PEOPLE:
                    final ContactPeople people = (ContactPeople) linkman;
                    holder.name.setText(people.getPerson_name());
                    url = people.getAvatar_url();
                    // With a null URL the pending load is cancelled and the empty-URI image is shown.
                    if (url != null) {
                        // Only a non-null URL gets the listener passed along with the image
                        // options.
                        imageLoader.displayImage(url, holder.avatar,
                                MXKit.getInstance()
                                        .getAvatarDisplayImageOptions(),
                                Constant.animateFirstListener);
                    } else {
                        imageLoader.displayImage(url, holder.avatar,
                                MXKit.getInstance()
                                        .getAvatarDisplayImageOptions());
                    }
                    holder.dept.setText(people.getDept_name());
                    // The checkbox image is set on every bind, in both branches, so a recycled row
                    // never keeps the previous person's selection.
                    if (selectedIDs != null
                            && selectedIDs.contains(String.valueOf(people.getPerson_id()))) {
                        holder.selectIcon
                                .setImageResource(R.drawable.mx_icon_checkbox_selected);
                    } else {
                        holder.selectIcon
                                .setImageResource(R.drawable.mx_icon_checkbox_normal);
                    }
                    break;
                case OPTION_AT:
                    final ContactOption option = (ContactOption) linkman;
                    holder.name.setText(option.getName());
                    url = option.getAvatarUrl();
                    // With a null URL, displayImage is not called, so the icon view is left as it
                    // was.
                    if (url != null) {
                        imageLoader.displayImage(url, holder.avatar, MXKit
                                .getInstance().getAvatarDisplayImageOptions(),
                                Constant.animateFirstListener);
                    }
                    break;
                default:
                    break;
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError a garbage collection is requested and the view is returned as it
            // stands, which may leave the row only partly bound.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            // Any other exception is printed, and the row is returned in whatever state it
            // reached.
            e.printStackTrace();
        }
        return convertView;
    }

}
