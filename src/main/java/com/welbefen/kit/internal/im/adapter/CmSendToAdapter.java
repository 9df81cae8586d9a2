/*
 * Adapts a list of AppInfo entries for a list dialog, showing each app's name and its icon. Every
 * getView call inflates a new row, and icons with a URL are loaded asynchronously through
 * Universal Image Loader using the kit's app icon options, with a bundled default image otherwise.
 */
package com.welbefen.kit.internal.im.adapter;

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
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CmSendToAdapter extends BaseAdapter {

	private Context mContext;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private List<AppInfo> mAppInfos;

	public CmSendToAdapter(Context context, List<AppInfo> appInfos) {

		this.mContext = context;
		this.mAppInfos = appInfos;
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {

		return mAppInfos.size();
	}

	@Override
	public Object getItem(int position) {

		return mAppInfos.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Item ids are simply list positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AppInfo mAppInfo = mAppInfos.get(position);
		// convertView is not reused; each call inflates a fresh row from item_dialog_cm_saveto.
		convertView = inflater.inflate(R.layout.item_dialog_cm_saveto, parent, false);
		TextView name = (TextView) convertView.findViewById(R.id.tv_name_app);
		ImageView icon = (ImageView) convertView.findViewById(R.id.imv_icon_app);
		// Only a null URL falls back to the default image; any other value, including an empty
		// string, goes to the image loader.
		if (mAppInfo.getAvatar_url() != null) {
			imageLoader.displayImage(mAppInfo.getAvatar_url(), icon, MXKit.getInstance().getAppIconImageOptions(), Constant.animateFirstListener);
		} else {
			icon.setImageResource(R.drawable.mx_brand_default_head);
		}
		name.setText(mAppInfo.getName());
		return convertView;
	}
}
