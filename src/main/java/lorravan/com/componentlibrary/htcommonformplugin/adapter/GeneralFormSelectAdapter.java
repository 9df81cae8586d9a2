/*
 * Shows AppInfo entries in a grid cell layout with an image, a name and a check box, through a
 * ViewHolder kept on the recycled cell view. Each bind attaches a new click listener to the check
 * box that writes the app's selection flag through the AppliationCenterDao given to the
 * constructor. Unchecking also changes the in-memory AppInfo.
 */
package lorravan.com.componentlibrary.htcommonformplugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.MyBaseAdapter;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.unit.BitmapUtils;

import java.util.List;

public class GeneralFormSelectAdapter extends MyBaseAdapter<AppInfo> {

	private LayoutInflater lInflater;

	private AppliationCenterDao mAppliationCenterDao;

	/**
	 * The list and context go to MyBaseAdapter. The DAO is kept for the check box listeners, which
	 * use it on every click.
	 */
	public GeneralFormSelectAdapter(List<AppInfo> datas, Context context,AppliationCenterDao appCenterDao) {
		super(datas, context);
		lInflater = LayoutInflater.from(context);
		mAppliationCenterDao = appCenterDao;
	}

	@Override
	public View getView(final int position, View convertView,
						ViewGroup arg2) {
		ViewHolder holder = null;
		AppInfo appInfo = this.getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = lInflater.inflate(R.layout.center_gridview_item,
					null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textview_griditem);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview_griditem);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox_griditem);
			holder.imageView.setTag(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or empty picture URL shows the pictures_no drawable; any other value is loaded by
		// BitmapUtils.
		String url = appInfo.getPicture_normal();
		if (url != null && !"".equals(url)) {
			BitmapUtils.instance().display(holder.imageView, url);
		} else {
			holder.imageView.setImageResource(R.drawable.pictures_no);
		}
		holder.textView.setText(appInfo.getApp_name());
		// A new listener is set on every bind, so a recycled check box always acts on the app now
		// shown in that cell.
		holder.checkBox.setOnClickListener(new CheckChildOnClick(appInfo,
				holder.checkBox));
		return convertView;
	}

	class ViewHolder {
		TextView textView;
		ImageView imageView;
		CheckBox checkBox;
	}

	/**
	 * Holds the app and check box of one bind and, on click, writes "1" or "0" for that app id.
	 */
	public class CheckChildOnClick implements View.OnClickListener {
		public AppInfo appInfo;
		public CheckBox checkBox;

		public CheckChildOnClick(AppInfo appInfo, CheckBox checkBox) {
			this.appInfo = appInfo;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View view) {

			checkBox.setChecked(checkBox.isChecked());
			if (checkBox.isChecked()) {
				mAppliationCenterDao.updateChildTypeFlag(appInfo.getApp_id()
						+ "", "1");
			} else {
				mAppliationCenterDao.updateChildTypeFlag(appInfo.getApp_id()
						+ "", "0");
				// On uncheck, apk_flag on the in-memory AppInfo is also set to -1, besides the DAO
				// write.
				appInfo.setApk_flag(-1);
			}
		}

	}

}
