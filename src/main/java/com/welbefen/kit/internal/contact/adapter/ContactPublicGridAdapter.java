/*
 * Supplies grid cells for public accounts, each showing an avatar and the account name. The avatar
 * loads from its URL, or a default drawable is used when the URL is null. Entries marked as
 * placeholders keep their cell but hide its content. After enableDeleteStatus, cells whose cached
 * account info says the account was not auto-subscribed show a delete button. Tapping it sends
 * message what 0, with the public person id as a string, to the handler given to setHandler, so
 * setHandler has to be called before delete mode is used.
 */
package com.welbefen.kit.internal.contact.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactPublicGridAdapter extends BaseAdapter {

    private List<ConversationOCUOwner> data = null;
    private Context ctx;
    /**
     * Only enableDeleteStatus and disabeDeleteStatus change this flag, and a change shows only
     * when the cells are bound again.
     */
    private boolean isDeleteStatus = false;
    /**
     * Holds the cell currently being bound; it is a field rather than a local, and getView sets it
     * before each use.
     */
    private ViewHolder holder;
    private Handler handler;

    private class ViewHolder {
        ImageView app_avatar_iv;
        ImageView del_btn;
        TextView brand_service_nickname;
        RelativeLayout app_info_container;
    }

    public ContactPublicGridAdapter(Context ctx, List<ConversationOCUOwner> data) {
        this.ctx = ctx;
        this.data = data;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final ConversationOCUOwner ocuOwner = data.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ctx).inflate(R.layout.mx_cmcontact_public_grid_item, null);
                holder.app_avatar_iv = (ImageView) convertView.findViewById(R.id.app_avatar_iv);
                holder.del_btn = (ImageView) convertView.findViewById(R.id.del_btn);
                holder.brand_service_nickname = (TextView) convertView.findViewById(R.id.brand_service_nickname);
                holder.app_info_container = (RelativeLayout) convertView.findViewById(R.id.app_info_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A placeholder cell returns early with its content invisible rather than gone, so the
            // cell keeps its size in the grid.
            if (ocuOwner.isPlaceHolder()) {
                holder.app_info_container.setVisibility(View.INVISIBLE);
                return convertView;
            } else {
                holder.app_info_container.setVisibility(View.VISIBLE);
            }
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (ocuOwner.getAvatar_url() != null)
                imageLoader.displayImage(ocuOwner.getAvatar_url(), holder.app_avatar_iv,
                        MXKit.getInstance().getAppIconImageOptions(), Constant.animateFirstListener);
            else
                holder.app_avatar_iv.setImageResource(R.drawable.mx_brand_default_head);
            holder.brand_service_nickname.setText(ocuOwner.getPerson_name());
            // The account info is looked up in the cache by the owner's current user id and the
            // account id, and a cache miss hides the delete button.
            ConversationOcuInfo ocuInfo = MXCacheManager.getInstance().cachedOcu(
                    String.valueOf(ocuOwner.getCurrent_user_id()), ocuOwner.getOcuID());
            // An auto-subscribed account never gets a delete button, even in delete mode.
            if (isDeleteStatus && ocuInfo != null && !ocuInfo.isAuto_subscribed()) {
                holder.del_btn.setVisibility(View.VISIBLE);
                holder.del_btn.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Message msg = handler.obtainMessage(0, String.valueOf(ocuOwner.getPublic_person_id()));
                        handler.sendMessage(msg);
                    }
                });
            } else {
                holder.del_btn.setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError err) {
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void enableDeleteStatus() {
        isDeleteStatus = true;
    }

    public void disabeDeleteStatus() {
        isDeleteStatus = false;
    }

}
