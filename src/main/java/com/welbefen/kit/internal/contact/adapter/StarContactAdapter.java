/*
 * Shows a list of public-account owners (ConversationOCUOwner) as rows of avatar, name and
 * signature. The adapter reads the caller's list directly: count, items and ids all come from it.
 * getView inflates a row only when none is given to reuse, and a ViewHolder kept in the row's tag
 * makes later binds skip the view lookups.
 */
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
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;

import java.util.List;

/**
 * Public accounts not yet subscribed: avatar, name and signature, one row each.
 */
public class StarContactAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * Kept by reference, not copied. It must be non-null, since getCount calls size on it.
     */
    private List<ConversationOCUOwner> data;

    /**
     * Holds the three views of a row, so findViewById runs only when a row is inflated, not on
     * every bind.
     */
    private class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView signature;
    }

    public StarContactAdapter(Context context, List<ConversationOCUOwner> data) {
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
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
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
            // The row layout is shared, and here its department text view carries the owner's
            // signature.
            holder.signature = (TextView) convertView.findViewById(R.id.department);
            // The label is hidden only when a row is inflated. Every row this adapter recycles was
            // inflated here, so the label stays hidden on all of them.
            convertView.findViewById(R.id.index_label).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConversationOCUOwner ocuOwner = data.get(position);
        holder.name.setText(ocuOwner.getPerson_name());
        holder.signature.setText(ocuOwner.getSignature());
        // The else branch sets the default head explicitly, so a recycled row never keeps the
        // previous owner's picture. Only null takes that branch; an empty URL string is still
        // handed to ImageLoader.
        if (ocuOwner.getAvatar_url() != null) {
            ImageLoader.getInstance().displayImage(ocuOwner.getAvatar_url(), holder.avatar,
                    MXKit.getInstance().getAppIconImageOptions(), Constant.animateFirstListener);
        } else {
            holder.avatar.setImageResource(R.drawable.mx_brand_default_head);
        }
        return convertView;
    }
}
