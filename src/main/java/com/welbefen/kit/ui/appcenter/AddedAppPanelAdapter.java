/*
 * Adapts a list of AppInfo into panel cells that show an icon, a name and a delete button, reusing
 * views through a ViewHolder kept in each view's tag. Placeholder entries keep their slot but hide
 * all of their content. Pressing delete sends message 102, carrying the AppInfo, to the handler
 * given to setEditHandler; nothing is sent until a handler is set.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class AddedAppPanelAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference as passed in; getCount treats null as empty, but getItem and getView index
     * it directly.
     */
    private List<AppInfo> list;
    private AllAppsActivity.AllAppsHandler editHandler;

    public AddedAppPanelAdapter(Context ctx, List<AppInfo> list) {
        mContext = ctx;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext,
                    R.layout.mx_added_app_panel_item_layout, null);

            holder.icon = (ImageView) view.findViewById(R.id.app_avatar_iv);
            holder.delBtn = (ImageView) view.findViewById(R.id.del_btn);
            holder.name = (TextView) view
                    .findViewById(R.id.brand_service_nickname);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        AppInfo appInfo = list.get(position);
        ImageLoader instance = ImageLoader.getInstance();
        // Placeholders use INVISIBLE rather than GONE, so the cell keeps its size in the layout
        // while showing nothing.
        if(appInfo.isPlaceHolder()) {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.delBtn.setVisibility(View.INVISIBLE);
            holder.name.setVisibility(View.INVISIBLE);
            view.setVisibility(View.VISIBLE);
            return view;
        }
        // The icon is requested once through an ImageViewAware that does not check the view's
        // actual size, and again with the app icon options when a URL exists. A null URL shows the
        // default head drawable instead.
        ImageViewAware awareIcon = new ImageViewAware(holder.icon, false);
        instance.displayImage(appInfo.getAvatar_url(),awareIcon);
        if (appInfo.getAvatar_url() != null) {
            instance.displayImage(
                    appInfo.getAvatar_url(),
                    holder.icon,
                    MXKit.getInstance().getAppIconImageOptions(),
                    Constant.animateFirstListener);
        } else {
            holder.icon.setImageResource(R.drawable.mx_brand_default_head);
        }
        holder.name.setText(appInfo.getName());
        // Default-installed apps cannot be removed, so their delete button is GONE.
        if(appInfo.isIs_default_install()){
            holder.delBtn.setVisibility(View.GONE);
        }else {
            holder.delBtn.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on each bind, so a recycled cell reports the app at its current
        // position.
        holder.delBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                // remove this app from the panel
                msg.what = 102;
                msg.obj = appInfo;
                if (editHandler != null) {
                    editHandler.sendMessage(msg);
                }
            }
        });

        return view;
    }

    /**
     * Stores the handler that receives delete messages; until it is called, delete presses are
     * ignored.
     */
    public void setEditHandler(AllAppsActivity.AllAppsHandler handler) {
        this.editHandler = handler;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView delBtn;
    }

}
