/*
 * Binds a caller-owned AppInfo list to rows that show an avatar, a name and a checkbox. Rows of
 * type 0 hide the checkbox, so they cannot be toggled. Each toggle adds or removes the app in
 * selectedApps and tells the listener whether the selection is now empty; getSelectedApps returns
 * that live list.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AppsAddAdapter extends BaseAdapter {
	private List<AppInfo> data = null;
	/**
	 * Holds the same instances as data; contains and remove depend on AppInfo's equality.
	 */
	private List<AppInfo> selectedApps = new ArrayList<AppInfo>();
	private Context ctx = null;
	/**
	 * Reassigned on every getView call, so it is only meaningful within a single bind.
	 */
	private ViewHolder holder = null;
	private AppsAddActivity.OnCheckBoxClickListener listener ;

	public AppsAddAdapter(Context context, List<AppInfo> data) {
		ctx = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			AppInfo app = data.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				// A null parent is passed, so the row is inflated without parent layout
				// parameters.
				convertView = LayoutInflater.from(ctx).inflate(R.layout.mx_cmcontact_public_item, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.addCheck = (CheckBox) convertView.findViewById(R.id.mx_apps_add_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader imageLoader = ImageLoader.getInstance();
			holder.name.setText(app.getName());
			if (app.getAvatar_url() != null) {
				imageLoader.displayImage(app.getAvatar_url(), holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
			}
			if (app.getType() == 0) {
				holder.addCheck.setVisibility(View.INVISIBLE);
			} else {
				holder.addCheck.setVisibility(View.VISIBLE);
				// A new listener is attached on each bind and captures this row's position.
				holder.addCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (selectedApps.contains(data.get(position))) {
							((CheckBox) view).setChecked(false);
							selectedApps.remove(data.get(position));
						} else {
							((CheckBox) view).setChecked(true);
							selectedApps.add(data.get(position));
						}
						if (selectedApps.size() == 0) {
							// setListener must have been called before the first toggle.
							listener.onCheckBoxClick(true);
						} else {
							listener.onCheckBoxClick(false);
						}
					}
				});
			}
			// Re-syncs the checked state, because a recycled view may still show another item's
			// state.
			if (selectedApps.contains(data.get(position))) {
				holder.addCheck.setChecked(true);
			} else {
				holder.addCheck.setChecked(false);
			}
		} catch (OutOfMemoryError e) {
			// On out-of-memory the runtime is asked to collect garbage, and the possibly
			// half-bound convertView is still returned; it is null if inflation failed.
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		CheckBox addCheck;
		ImageView avatar;
		TextView name;
	}

	public List<AppInfo> getSelectedApps() {
		return selectedApps;
	}

	public void setListener(AppsAddActivity.OnCheckBoxClickListener listener){
		this.listener = listener;
	}
}
