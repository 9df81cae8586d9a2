package com.welbefen.kit.internal.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.internal.AppCenterDownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app center's grid of apps. In delete status each app shows a delete button, whose tap asks
 * the handler (message 0, the app id) to uninstall it; an app-store app not yet installed shows
 * an install mark whose tap goes to the install listener. The order can be changed by dragging
 * (DynamicGridView).
 */
public class DynamicGridAdapter extends BaseAdapter {

    private final Context mContext;

    private final List<Object> items = new ArrayList<Object>();

    private Handler handler;

    private OnAppInstallListener onAppInstallListener;

    private boolean deleteStatus;

    public DynamicGridAdapter(Context context, List<AppInfo> apps, int columnCount) {
        mContext = context;
        set(apps);
    }

    public interface OnAppInstallListener {
        boolean onInstall(AppInfo app, View view);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnAppInstallListener(OnAppInstallListener listener) {
        onAppInstallListener = listener;
    }

    public void set(List<AppInfo> apps) {
        items.clear();
        if (apps != null) {
            items.addAll(apps);
        }
        notifyDataSetChanged();
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * Adds a newly installed app before the trailing add button and placeholders.
     */
    public void installApp(AppInfo app) {
        int index = items.size();
        while (index > 0 && (((AppInfo) items.get(index - 1)).isPlaceHolder() || ((AppInfo) items.get(index - 1)).isAppCenterAddButton())) {
            index--;
        }
        items.add(index, app);
        notifyDataSetChanged();
    }

    /**
     * Moves the app at from to to, as a drag does.
     */
    public void reorderItems(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    public void enableDeleteStatus() {
        deleteStatus = true;
    }

    public void disabeDeleteStatus() {
        deleteStatus = false;
    }

    /**
     * Shows the app's progress view while its automatic download runs; the app center's refresh
     * when the downloads are done redraws the grid without it.
     */
    public void updateDownUIByAppId(String appId) {
        AppCenterDownloadManager.getInstance().startProgress(mContext, appId);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView : View.inflate(mContext, R.layout.mx_cmcontact_public_grid_item, null);
        final AppInfo app = (AppInfo) items.get(position);
        view.findViewById(R.id.app_info_container).setVisibility(app.isPlaceHolder() ? View.INVISIBLE : View.VISIBLE);
        TextView progress = (TextView) view.findViewById(R.id.app_upgrade_progress);
        AppCenterDownloadManager.getInstance().addProgressView(app.getApp_id(), progress);
        progress.setVisibility(AppCenterDownloadManager.getInstance().appIsDownloading(app.getApp_id()) ? View.VISIBLE : View.GONE);
        ImageView avatar = (ImageView) view.findViewById(R.id.app_avatar_iv);
        ImageLoader.getInstance().displayImage(app.getAvatar_url(), avatar);
        ((TextView) view.findViewById(R.id.brand_service_nickname)).setText(app.getName());

        ImageView delete = (ImageView) view.findViewById(R.id.del_btn);
        delete.setVisibility(deleteStatus && !app.isPlaceHolder() && !app.isAppCenterAddButton() ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> {
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, 0, app.getApp_id()));
            }
        });

        ImageView install = (ImageView) view.findViewById(R.id.app_need_install_flag);
        boolean flagged = !deleteStatus && (app.getType() == MXConstants.APPType.MXKIT_APP_TYPE_ANDROID
                || app.getType() == MXConstants.APPType.MXKIT_APP_TYPE_PLUGIN);
        int currentVersion = flagged ? MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(mContext, app) : 0;
        install.setVisibility(flagged && currentVersion == 0 ? View.VISIBLE : View.GONE);
        // a newer version than the installed one: the new mark, which the launch helper hides once upgraded
        view.findViewById(R.id.app_new_flag).setVisibility(flagged && currentVersion != 0 && app.getVersion_code() > currentVersion
                ? View.VISIBLE : View.GONE);
        install.setOnClickListener(v -> {
            if (onAppInstallListener != null) {
                onAppInstallListener.onInstall(app, view);
            }
        });
        return view;
    }
}
