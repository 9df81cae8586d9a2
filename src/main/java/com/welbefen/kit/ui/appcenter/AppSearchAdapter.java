/*
 * Adapter for the search result rows; it reads the caller's list directly, so changes the activity
 * makes to that list show up after notifyDataSetChanged. Each row shows the icon, the name, the
 * app's category names read from the local database, an add or delete button chosen by the
 * commonUse flag, and a progress label registered with AppCenterDownloadManager. Pressing the
 * button calls AppCenterService to add or delete the app. On success the local database and the
 * AppInfo object are updated in place and the list refreshes.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;
import com.welbefen.kit.ui.widget.MXButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

public class AppSearchAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfo> list;
    /**
     * Read from the current identity at construction; it stays 0 when there is no account or
     * identity, and all database calls below use it.
     */
    private int currentUseId;

    public AppSearchAdapter(Context context, List<AppInfo> list) {
        this.context = context;
        this.list = list;
        UserAccount currentAccount = MXCacheManager.getInstance()
                .getCurrentUser();
        if (currentAccount == null
                || currentAccount.getCurrentIdentity() == null) {
            return;
        }
        currentUseId = currentAccount.getCurrentIdentity().getId();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not follow an app when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHold hold;
        // Row views are recycled: a new row is inflated once and its subviews cached in the tag,
        // and a recycled row reuses the cached holder.
        if (view == null) {
            view = View.inflate(context, R.layout.mx_app_search_item_layout,
                    null);
            hold = new ViewHold();
            hold.appIcon = (ImageView) view.findViewById(R.id.mx_app_icon);
            hold.appName = (TextView) view.findViewById(R.id.mx_app_name);
            hold.appPosition = (TextView) view
                    .findViewById(R.id.mx_app_position);
            hold.appHandleBtn = (MXButton) view
                    .findViewById(R.id.mx_handle_app_btn);
		    hold.app_upgrade_progress = (TextView) view.findViewById(R.id.app_upgrade_progress);
            view.setTag(hold);
        } else {
            hold = (ViewHold) view.getTag();
        }
        hold.appName.setText(list.get(position).getName());
        ImageLoader loader=ImageLoader.getInstance();
        loader.displayImage(list.get(position).getAvatar_url(), new ImageViewAware(hold.appIcon,false),
                MXKit.getInstance().getAppIconImageOptions(), Constant.animateFirstListener);
        // Category ids become display names: null or empty gives the "others" string. Otherwise
        // each id is looked up with queryCateAppByOid and the names are joined with " | " between
        // them but not after the last, e.g. two categories named Office and HR give "Office | HR".
        List<String> cateIds = list.get(position).getCategories();
        String appPostions = "";
        if (cateIds == null || cateIds.size() == 0) {
            appPostions = context
                    .getString(R.string.mx_app_category_others);
        } else {
            for (int i = 0; i < cateIds.size(); i++) {
                String cateId = cateIds.get(i);
                AppInfo oAppInfo = DBStoreHelper.getInstance(context)
                        .queryCateAppByOid(currentUseId, cateId);
                if (i == cateIds.size() - 1) {
                    appPostions = appPostions + oAppInfo.getName();
                } else {
                    appPostions = appPostions + oAppInfo.getName() + " | ";
                }
            }
        }
        hold.appPosition.setText(appPostions);
        // Default-install apps get no add or delete button.
        if (list.get(position).isIs_default_install()) {
            hold.appHandleBtn.setVisibility(View.GONE);
        } else {
            hold.appHandleBtn.setVisibility(View.VISIBLE);
        }
        // Only the exact value "Y" means the app is in common use (selected button, delete label);
        // any other value, null included, shows the add label.
        if (TextUtils.equals("Y", list.get(position).getCommonUse())) {
            hold.appHandleBtn.setSelected(true);
            hold.appHandleBtn
                    .setText(R.string.mx_app_search_item_handle_app_delete);
        } else {
            hold.appHandleBtn.setSelected(false);
            hold.appHandleBtn
                    .setText(R.string.mx_app_search_item_handle_app_add);
        }
	    // The progress label is registered under this app id on every bind, and it is visible only
	    // while the manager reports that app as downloading.
	    AppCenterDownloadManager.getInstance().addProgressView(list.get(position).getApp_id(),hold.app_upgrade_progress);
	    if(AppCenterDownloadManager.getInstance().appIsDownloading(list.get(position).getApp_id())){
		    hold.app_upgrade_progress.setVisibility(View.VISIBLE);
	    }else{
		    hold.app_upgrade_progress.setVisibility(View.GONE);
	    }
        // A new listener is set on each bind and captures this position; the AppInfo is read from
        // the list when the button is clicked.
        hold.appHandleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final AppInfo appInfo = list.get(position);
                final AppCenterService appCenterService = new AppCenterService();
                if (TextUtils
                        .equals("Y", appInfo.getCommonUse())) {
                    // Delete path: on success the app row is removed from the local database and
                    // the flag becomes "N"; failure only gets the base callback handling.
                    appCenterService.deleteApp(appInfo.getApp_id(),
                            new WBViewCallBack(context) {

                                @Override
                                public void success(Object obj) {
                                    super.success(obj);
                                    DBStoreHelper
                                            .getInstance(context)
                                            .removeAppById(
                                                    appInfo.getApp_id(),
                                                    currentUseId);
                                    appInfo.setCommonUse("N");
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }
                            });

                } else {
                    // Add path: on success the flag becomes "Y", the database marks the app as
                    // common, and the app is moved to the end of each of its categories' app
                    // order.
                    appCenterService.AddApp(appInfo.getApp_id(), currentUseId,
                            new WBViewCallBack(context) {

                                @Override
                                public void success(Object obj) {
                                    super.success(obj);
                                    appInfo.setCommonUse("Y");
                                    DBStoreHelper
                                            .getInstance(context)
                                            .updateAppCommonUse(
                                                    appInfo.getApp_id(),
                                                    currentUseId);
                                    List<String> cateIds = appInfo
                                            .getCategories();
                                    // Empty branch: an app with no categories has no order to
                                    // update.
                                    if (cateIds == null
                                            || cateIds.size() == 0)
                                        ;
                                    else {

                                        for (String cateId : cateIds) {
                                            AppInfo oAppInfo = DBStoreHelper
                                                    .getInstance(context)
                                                    .queryCateAppByOid(
                                                            currentUseId,
                                                            cateId);
                                            // Categories missing from the local database are
                                            // skipped.
                                            if (oAppInfo == null)
                                                continue;
                                            List<String> apps = oAppInfo
                                                    .getApps();
                                            if (apps != null) {
                                                // Remove-then-append leaves the oid once, at the
                                                // end: order [3,7,9] with oid 7 becomes [3,9,7], and
                                                // oid 5 gives [3,7,9,5].
                                                if (apps.contains(String
                                                        .valueOf(appInfo
                                                                .getOid()))) {
                                                    apps.remove(String
                                                            .valueOf(appInfo
                                                                    .getOid()));
                                                    apps.add(
                                                            apps.size(),
                                                            String.valueOf(appInfo
                                                                    .getOid()));
                                                } else {
                                                    apps.add(
                                                            apps.size(),
                                                            String.valueOf(appInfo
                                                                    .getOid()));
                                                }
                                                DBStoreHelper
                                                        .getInstance(context)
                                                        .updateCategoryAppsOrder(
                                                                oAppInfo.getApp_id(),
                                                                apps,
                                                                currentUseId);
                                            } else {
                                                // A category with no stored order gets a new list
                                                // that holds only this app's oid.
                                                List<String> tmpApps = new ArrayList<String>();
                                                tmpApps.add(String
                                                        .valueOf(appInfo
                                                                .getOid()));
                                                DBStoreHelper
                                                        .getInstance(context)
                                                        .updateCategoryAppsOrder(
                                                                oAppInfo.getApp_id(),
                                                                tmpApps,
                                                                currentUseId);
                                            }
                                        }
                                    }
                                    // Refreshes every row so the button shows the new selected
                                    // state and label.
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }
                            });
                }

            }
        });
        return view;

    }

    /**
     * Holds a row's subviews so a recycled row skips the findViewById lookups.
     */
    class ViewHold {
        ImageView appIcon;
        TextView appName;
        TextView app_upgrade_progress;
        TextView appPosition;
        Button appHandleBtn;
    }
}
