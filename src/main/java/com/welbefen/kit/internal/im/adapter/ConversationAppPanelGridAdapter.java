/*
 * Feeds the conversation input panel grid, turning each ConversationMenuInfo into an icon and
 * label and reporting taps to a Handler set by the owner. The item's resId picks the branch: 0
 * means a remote item whose icon is loaded from avatar_url and whose tap sends message 10 with the
 * menu info, known panel drawables send fixed codes (11 expression, 12 image, 122 camera, 13
 * video, 133 record, 14 file, 123 secret chat), and any other resId sends 100 with the item's
 * type. Share and moment items get an icon and label but no tap listener.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ConversationAppPanelGridAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * Reassigned on every getView call, so it only refers to the row currently being bound.
	 */
	private ViewHolder holder;
	private List<ConversationMenuInfo> data = null;
	private Handler handler;
	private boolean isMultiUser;

	public ConversationAppPanelGridAdapter(Context ctx, List<ConversationMenuInfo> data, boolean isMultiUser) {

		this.ctx = ctx;
		this.data = data;
		this.isMultiUser = isMultiUser;
	}

	public void setHandler(Handler handler) {

		this.handler = handler;
	}

	/**
	 * get the number of GridView item
	 */
	public int getCount() {

		return data.size();
	}

	public Object getItem(int position) {

		return data.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			// New rows store their holder as the view tag; recycled rows take it back from the tag
			// instead of looking up their views again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.mx_app_grid_item, null);
				holder.app_grid_item_icon = (ImageView) convertView.findViewById(R.id.app_grid_item_icon);
				holder.app_grid_item_icon_mask = (ImageView) convertView.findViewById(R.id.app_grid_item_icon_mask);
				holder.app_grid_item_name = (TextView) convertView.findViewById(R.id.app_grid_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Clears the listener from a recycled row first, so a share or moment item, which sets
			// none, never keeps the previous item's tap action.
			holder.app_grid_item_icon_mask.setOnClickListener(null);
			int itemResId = data.get(position).getResId();
			// A resId of 0 marks a remote menu item described by its avatar URL and name rather
			// than a bundled drawable.
			if (itemResId == 0) {
				final ConversationMenuInfo ocuMenuInfo = data.get(position);
				String avatarUrl = ocuMenuInfo.getAvatar_url();
				ImageLoader.getInstance().displayImage(avatarUrl, holder.app_grid_item_icon, Constant.animateFirstListener);
				holder.app_grid_item_name.setText(ocuMenuInfo.getName());
				holder.app_grid_item_icon_mask.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Unlike the other branches this one does not check for null, so
						// setHandler must be called before such an item can be tapped.
						Message msg = handler.obtainMessage(10, ocuMenuInfo);
						handler.sendMessage(msg);
					}
				});
			} else if (itemResId == R.drawable.mx_icon_panel_expression_normal) {
				holder.app_grid_item_icon.setImageResource(R.drawable.mx_icon_panel_expression_normal);
				holder.app_grid_item_name.setText(R.string.mx_app_panel_item_expression);
				holder.app_grid_item_icon_mask.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (handler != null) {
							handler.sendEmptyMessage(11);
						}
					}
				});
			} else if (itemResId == R.drawable.mx_icon_panel_image_normal) {
				holder.app_grid_item_icon.setImageResource(R.drawable.mx_icon_panel_image_normal);
				holder.app_grid_item_name.setText(R.string.mx_app_panel_item_picture);
				holder.app_grid_item_icon_mask.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (handler != null) {
							handler.sendEmptyMessage(12);
						}
					}
				});
			} else if (itemResId == R.drawable.mx_icon_panel_camera_normal) {
				holder.app_grid_item_icon.setImageResource(R.drawable.mx_icon_panel_camera_normal);
				holder.app_grid_item_name.setText(R.string.mx_app_panel_item_camera);
				holder.app_grid_item_icon_mask.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (handler != null) {
							// Camera, record and secret chat use codes 122, 133 and 123, so the
							// receiving handler must tell them apart from 12 and 13.
							handler.sendEmptyMessage(122);
						}
					}
				});
			} else if (itemResId == R.drawable.mx_icon_panel_video_normal) {
				holder.app_grid_item_icon.setImageResource(R.drawable.mx_icon_panel_video_normal);
				holder.app_grid_item_name.setText(R.string.mx_app_panel_item_video);
				holder.app_grid_item_icon_mask.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (handler != null) {
							handler.sendEmptyMessage(13);
						}
					}
				});
			} else if (itemResId == R.drawable.mx_icon_panel_record_normal) {
				holder.app_grid_item_icon.setImageResource(R.drawable.mx_icon_panel_record_normal);
				holder.app_grid_item_name.setText(R.string.mx_app_panel_item_record);
				holder.app_grid_item_icon_mask.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (handler != null) {
							handler.sendEmptyMessage(133);
						}
					}
				});
			} else if (itemResId == R.drawable.mx_icon_panel_file_normal) {
				holder.app_grid_item_icon.setImageResource(R.drawable.mx_icon_panel_file_normal);
				holder.app_grid_item_name.setText(ctx.getString(R.string.mx_toast_file));
				holder.app_grid_item_icon_mask.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (handler != null) {
							handler.sendEmptyMessage(14);
						}
					}
				});
			} else if (itemResId == R.drawable.mx_as_share) {
				holder.app_grid_item_icon.setImageResource(R.drawable.mx_as_share);
				holder.app_grid_item_name.setText(R.string.mx_readerapp_menu_transmit);
			} else if (itemResId == R.drawable.mx_as_moment) {
				holder.app_grid_item_icon.setImageResource(R.drawable.mx_as_moment);
				holder.app_grid_item_name.setText(R.string.mx_readerapp_alert_share_to_timeline);
			} else if (itemResId == R.drawable.btn_chat_header_secret) {
				holder.app_grid_item_icon.setImageResource(R.drawable.btn_chat_header_secret);
				holder.app_grid_item_name.setText(R.string.mx_chat_secret_chat_title);
				holder.app_grid_item_icon_mask.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (handler != null) {
							handler.sendEmptyMessage(123);
						}
					}
				});
			} else {
				// Any other drawable id is shown as is, and the tap reports the item's type so the
				// receiver can act on it without knowing the drawable.
				final ConversationMenuInfo ocuMenuInfo = data.get(position);
				holder.app_grid_item_icon.setImageResource(ocuMenuInfo.getResId());
				holder.app_grid_item_name.setText(ocuMenuInfo.getName());
				holder.app_grid_item_icon_mask.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (handler != null) {
							Message msg = handler.obtainMessage(100, ocuMenuInfo.getType());
							handler.sendMessage(msg);
						}
					}
				});
			}
		} catch (OutOfMemoryError e) {
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {

		ImageView app_grid_item_icon;
		ImageView app_grid_item_icon_mask;
		TextView app_grid_item_name;
	}
}
