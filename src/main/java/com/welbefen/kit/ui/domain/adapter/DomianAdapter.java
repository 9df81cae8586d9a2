/*
 * Binds a list of Domain objects to item_list_domain rows. Each row shows the name, an icon loaded
 * from the server host plus the domain's photo path, and an exit label that is visible only when
 * the domain allows exiting. Tapping exit opens a confirmation dialog, and confirming calls
 * DomainService.exitDomain. On success, the domain is dropped from the cached current identity's
 * domain map and the row is removed from the list before the view refreshes. The list is held by
 * reference, so the caller and the adapter share one list object.
 */
package com.welbefen.kit.ui.domain.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.domain.service.DomainService;
import com.welbefen.kit.ui.widget.MXDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 我的企业列表Adapter
 */
public class DomianAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports 0; getItem, getView and removeDomain index it
     * directly.
     */
    private List<Domain> mDomainLists;
    private Context mContext;

    public DomianAdapter(Context context, List<Domain> domainLists) {
        mContext = context;
        this.mDomainLists = domainLists;
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the caller has to trigger
     * the refresh.
     */
    public void setmDomainLists(List<Domain> mDomainLists) {
        this.mDomainLists = mDomainLists;
    }

    @Override
    public int getCount() {
        return mDomainLists == null ? 0 : mDomainLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mDomainLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a removal every later row's id shifts down by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Child views are looked up once per inflated row. Recycled rows reuse the ViewHolder kept
        // in the tag, which is why every field below is set again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_list_domain, null);
            holder.ivDomainIcon = (ImageView) convertView
                    .findViewById(R.id.iv_item_list_domain_icon);
            holder.tvDomainName = (TextView) convertView
                    .findViewById(R.id.tv_item_list_domain_name);
            holder.tvDomainQuit = (TextView) convertView
                    .findViewById(R.id.tv_item_list_domain_join_or_exit);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvDomainName.setText(mDomainLists.get(position).getName());
        holder.tvDomainQuit.setText(mContext.getResources().getString(R.string.mx_domain_exit));
        // A new listener is attached on every bind, so the captured position matches the row this
        // recycled view is showing now.
        holder.tvDomainQuit.setOnClickListener(new OnExitDomainListner(position));

        if (mDomainLists.get(position).isCan_exit()) {
            holder.tvDomainQuit.setVisibility(View.VISIBLE);
        } else {
            holder.tvDomainQuit.setVisibility(View.GONE);
        }

        // Plain string concatenation of host and photo_url with nothing added between them, so any
        // separator has to come from one of the two strings.
        String urlStr = MXKit.getInstance().getKitConfiguration().getServerHost() + mDomainLists.get(position).getPhoto_url();

        ImageLoader.getInstance().displayImage(urlStr, holder.ivDomainIcon);

        return convertView;
    }

    /**
     * Removes the domain at position from the cached current identity's domain map, re-caches the
     * user, then saves the id at list index 0 as the current domain. Nothing happens when no user
     * or identity is cached. The exit callback calls this while the row is still in mDomainLists,
     * so position still points at the exited domain.
     */
    private void removeDomain(int position) {
        String domainId = String.valueOf(mDomainLists.get(position).getId());
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            UserIdentity currentIdentity = currentUser.getCurrentIdentity();
            Map<String, Domain> map = currentIdentity.getDomainMap();

            // Keys are matched by string equality with String.valueOf(id); for example, id 42
            // matches only the key "42".
            Set<String> keySet = map.keySet();
            Iterator<String> iterator = keySet.iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                if (domainId.equals(key)) {
                    // The key set is a view of the map, so removing through the iterator drops the
                    // entry without disturbing the walk. The following map.remove then finds the
                    // key already gone.
                    iterator.remove();
                    map.remove(key);
                }
            }
            // The same map and identity objects are set back before caching, so cacheUser receives
            // the updated user.
            currentIdentity.setDomainMap(map);
            currentUser.setCurrentIdentity(currentIdentity);
            // 保存cache
            MXCacheManager.getInstance().cacheUser(currentUser);

            // Needs a non-empty list. Index 0 is read before the exited row is taken out of
            // mDomainLists.
            MXKit.getInstance().saveCurrentDomainId(mContext, mDomainLists.get(0).getId());

        }
    }

    class ViewHolder {
        ImageView ivDomainIcon;
        TextView tvDomainName;
        TextView tvDomainQuit;
    }

    // 退出企业
    class OnExitDomainListner implements View.OnClickListener {

        /**
         * Position captured at bind time. It is used both for the id sent to the service and for
         * removing the row afterwards.
         */
        private int mPosition;

        public OnExitDomainListner(int position) {
            this.mPosition = position;
        }

        public void onClick(View view) {
            MXDialog.Builder builder = new MXDialog.Builder(mContext);
            builder.setMessage(mContext.getResources()
                    .getString(R.string.mx_domain_search_exit_or_not));

            builder.setNegativeButton(mContext.getString(R.string.mx_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.setPositiveButton(mContext.getString(R.string.mx_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the confirm button reaches the service, and local state changes
                            // only after the server reports success.
                            dialog.dismiss();
                            DomainService service = new DomainService();
                            service.exitDomain(mContext, Integer.toString(mDomainLists.get(mPosition)
                                            .getId()),
                                    new WBViewCallBack(mContext) {
                                        @Override
                                        public void success(Object object) {
                                            super.success(object);

                                            // Order matters here. removeDomain reads
                                            // mDomainLists.get(mPosition), so it must run before
                                            // the entry is removed. notifyDataSetChanged comes
                                            // last so rows rebind against the shortened list.
                                            removeDomain(mPosition);
                                            mDomainLists.remove(mPosition);
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void failure(MXError error) {
                                            // On failure nothing local changes and the row stays
                                            // as it was.
                                            super.failure(error);

                                        }
                                    });
                        }
                    }
            );
            builder.create();
            // The dialog is not cancelable. Both button handlers close it by calling dismiss
            // first.
            builder.setCancelable(false);
            builder.show();
        }
    }
}
