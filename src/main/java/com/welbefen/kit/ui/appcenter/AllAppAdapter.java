/*
 * Backs a sticky-header grid of apps grouped by category. Each item is read as a GroupApp, whose
 * category oid picks its header and whose category name is the header text. Each cell shows the
 * icon, the name, a download-progress text registered with AppCenterDownloadManager, and install
 * or update flags. In edit mode it also shows an add button or an added marker, based on the oid
 * list from setAddedOid. Pressing add sends message 101 with the GroupApp to the handler from
 * setEditHandler. setEditing and setAddedOid only store their values, so the change shows when
 * cells are next bound.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.appstore.GroupApp;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.HashMap;
import java.util.List;

public class AllAppAdapter<T> extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {

    private Context mContext;
    /**
     * Every read casts an element to GroupApp, so the list must hold GroupApp instances; it must
     * also be non-null, because getCount does not check.
     */
    private List<T> mItems;
    private HashMap<String, String> progressMap = new HashMap<String, String>();
    /**
     * String forms of the oids already on the panel; getView matches them against
     * String.valueOf(getOid()).
     */
    private List<String> addedOid;
    private boolean editing = false;
    private AllAppsActivity.AllAppsHandler editHandler;

    public AllAppAdapter(Context context, List<T> items) {
        this.mContext = context;
        this.mItems = items;
    }

    /**
     * The category oid is the header id, so a new header starts wherever an item's oid differs
     * from the item before it; items of one category should be adjacent.
     */
    @Override
    public long getHeaderId(int position) {
        GroupApp temp = (GroupApp) getItem(position);
        return temp.getCategoryOid();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            view = View.inflate(mContext,
                    R.layout.mx_all_app_header_item_layout, null);
            holder.headerName = (TextView) view
                    .findViewById(R.id.mx_all_apps_header_name);
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (HeaderViewHolder) view.getTag();
        }

        GroupApp info = (GroupApp) getItem(position);
        holder.headerName.setText(info.getCategoryName());
        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext,
                    R.layout.mx_cmcontact_public_grid_item, null);

            holder.app_avatar_iv = (ImageView) view
                    .findViewById(R.id.app_avatar_iv);
            holder.app_unread_tv = (TextView) view
                    .findViewById(R.id.app_unread_tv);
            holder.del_btn = (ImageView) view.findViewById(R.id.del_btn);
            holder.brand_service_nickname = (TextView) view
                    .findViewById(R.id.brand_service_nickname);
            holder.app_new_flag = (ImageView) view
                    .findViewById(R.id.app_new_flag);
            holder.app_need_install_flag = (ImageView) view
                    .findViewById(R.id.app_need_install_flag);
            holder.app_new_flag_small = (ImageView) view
                    .findViewById(R.id.app_new_flag_small);
            holder.app_need_install_flag_small = (ImageView) view
                    .findViewById(R.id.app_need_install_flag_small);
            holder.app_info_container = (RelativeLayout) view
                    .findViewById(R.id.app_info_container);
            holder.app_upgrade_progress = (TextView) view
                    .findViewById(R.id.app_upgrade_progress);
            holder.add_btn = (ImageView) view
                    .findViewById(R.id.add_btn);
            holder.added_btn = (ImageView) view
                    .findViewById(R.id.added_btn);
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // With no cached user, a bare empty View is returned instead of the bound cell.
        if(MXCacheManager.getInstance().getCurrentUser() == null){
            return new View(mContext);
        }
        final GroupApp appInfo = (GroupApp) getItem(position);
        ImageLoader instance = ImageLoader.getInstance();
        // Hands this cell's progress TextView to AppCenterDownloadManager under the app id on
        // every bind. The text is shown only while that app is downloading.
        AppCenterDownloadManager.getInstance().addProgressView(appInfo.getApp_id(), holder.app_upgrade_progress);
        if (AppCenterDownloadManager.getInstance().appIsDownloading(appInfo.getApp_id())) {
            holder.app_upgrade_progress.setVisibility(View.VISIBLE);
        } else {
            holder.app_upgrade_progress.setVisibility(View.GONE);
        }
        // Placeholders hide the info container but keep its space, and clear both sizes of flag
        // views.
        if (appInfo.isPlaceHolder()) {
            holder.app_info_container.setVisibility(View.INVISIBLE);
            view.setVisibility(View.VISIBLE);
            getAppNeedInstallFlagIcon(holder).setVisibility(View.GONE);
            getAppNewFlagIcon(holder).setVisibility(View.GONE);
            holder.app_new_flag_small.setVisibility(View.GONE);
            holder.app_need_install_flag_small.setVisibility(View.GONE);
            return view;
        }else {
            holder.app_info_container.setVisibility(View.VISIBLE);
        }
        // The same two-step icon load as the panel adapter: a size-unchecked request, then the app
        // icon options when a URL exists, or the default head drawable for a null URL.
        ImageViewAware awareIcon = new ImageViewAware(holder.app_avatar_iv, false);
        instance.displayImage(appInfo.getAvatar_url(),awareIcon);
        if (appInfo.getAvatar_url() != null) {
            instance.displayImage(
                    appInfo.getAvatar_url(),
                    holder.app_avatar_iv,
                    MXKit.getInstance().getAppIconImageOptions(),
                    Constant.animateFirstListener);
        } else {
            holder.app_avatar_iv
                    .setImageResource(R.drawable.mx_brand_default_head);
        }
        holder.brand_service_nickname.setText(appInfo.getName());
        showUpdateFlag(appInfo, holder);
        // In edit mode, an app whose oid is in addedOid shows the added marker, and any other app
        // shows the add button; with a null or empty list, every app shows add. Example: addedOid
        // ["12"] gives the marker for oid 12 and the add button for oid 7. Outside edit mode, both
        // views are hidden.
        if (editing) {
            if (this.addedOid != null && !this.addedOid.isEmpty()) {
                if (this.addedOid.contains(String.valueOf(appInfo.getOid()))) {
                    holder.add_btn.setVisibility(View.GONE);
                    holder.added_btn.setVisibility(View.VISIBLE);
                } else {
                    holder.add_btn.setVisibility(View.VISIBLE);
                    holder.added_btn.setVisibility(View.GONE);
                }
            } else {
                holder.add_btn.setVisibility(View.VISIBLE);
                holder.added_btn.setVisibility(View.GONE);
            }
        } else {
            holder.add_btn.setVisibility(View.GONE);
            holder.added_btn.setVisibility(View.GONE);
        }
        // The listener is attached even while the add button is hidden; it fires only once the
        // button is visible.
        holder.add_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                // add this app to the panel
                msg.what = 101;
                msg.obj = appInfo;
                if (editHandler != null) {
                    editHandler.sendMessage(msg);
                }
            }
        });
        return view;
    }

    /**
     * Uses the large flag views when the grid draws a border, and the small ones otherwise.
     */
    private ImageView getAppNeedInstallFlagIcon(ViewHolder holder) {
        if (isBoderShown()) {
            return holder.app_need_install_flag;
        } else {
            return holder.app_need_install_flag_small;
        }
    }

    private ImageView getAppNewFlagIcon(ViewHolder holder) {
        if (isBoderShown()) {
            return holder.app_new_flag;
        } else {
            return holder.app_new_flag_small;
        }
    }

    /**
     * The border counts as shown when the stroke dimension resolves to anything other than 0; a
     * 0dp stroke selects the small flags.
     */
    private boolean isBoderShown() {
        return mContext.getResources().getDimension(R.dimen.mx_appcenter_grid_item_stroke) != 0f;
    }

    /**
     * Clears the flags first, because cells are recycled. An installed version of 0 gets the
     * need-install flag. A newer catalog version gets the new flag: installed 5 with version_code
     * 7 gives 7 > 5, while 7 or lower shows nothing. Both flags stay hidden while editing.
     */
    private void showUpdateFlag(GroupApp appInfo, ViewHolder holder) {
        getAppNeedInstallFlagIcon(holder).setVisibility(View.GONE);
        getAppNewFlagIcon(holder).setVisibility(View.GONE);
        holder.app_need_install_flag_small.setVisibility(View.GONE);
        // only app types 3 and 1 show install/update flags
        if (appInfo.getType() != MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN
                && appInfo.getType() != MXConstants.APPType.MXKIT_APP_TYPE_ANDROID) {
            return;
        }
        int currentVersion = MXUIEngine.getInstance().getAppCenterManager()
                .getCurrentVersion(mContext, appInfo);
        int versionCode = appInfo.getVersion_code();
        if (currentVersion == 0) {
            if (editing) {
                getAppNeedInstallFlagIcon(holder).setVisibility(View.GONE);
            } else {
                getAppNeedInstallFlagIcon(holder).setVisibility(View.VISIBLE);
            }
        } else if (versionCode > currentVersion) {
            if (editing) {
                getAppNewFlagIcon(holder).setVisibility(View.GONE);
            } else {
                getAppNewFlagIcon(holder).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caches the cell's child views in the view tag, so they are looked up only when a cell is
     * first inflated.
     */
    protected class ViewHolder {
        ImageView app_avatar_iv;
        TextView app_unread_tv;
        ImageView del_btn;
        ImageView add_btn;
        ImageView added_btn;
        TextView brand_service_nickname;
        ImageView app_new_flag;
        ImageView app_need_install_flag;
        ImageView app_new_flag_small;
        ImageView app_need_install_flag_small;
        RelativeLayout app_info_container;
        TextView app_upgrade_progress;
    }

    protected class HeaderViewHolder {
        TextView headerName;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show on the next bind.
     */
    public void setAddedOid(List<String> oids) {
        this.addedOid = oids;
    }

    /**
     * Switches between add/added markers and install/update flags on the next bind.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setEditHandler(AllAppsActivity.AllAppsHandler handler) {
        this.editHandler = handler;
    }

}
