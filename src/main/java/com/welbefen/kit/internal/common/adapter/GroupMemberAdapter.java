/*
 * Backs a grid of conversation members in which two sentinel entries, matched by person id against
 * constants of ConversationSettingActivity, draw as add and remove buttons instead of people.
 * Clicks are not handled here but forwarded as messages to the Handler given through setHandler:
 * what 0 for the add button, what 1 with the member's id as a string for an avatar, and what 2
 * with that id for a delete badge. Pressing the remove entry toggles a delete mode shared by all
 * rows and redraws the grid, so member cells show or hide their delete badge.
 */
package com.welbefen.kit.internal.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.im.ConversationSettingActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

	private Context ctx;
	private List<ContactPeople> data = null;
	/**
	 * True while the grid is in delete mode; flipped by the remove entry, cleared by the add
	 * entry, and read in getView to decide which member cells show a delete badge.
	 */
	private boolean isDeleteStatus = false;// when click the delete button,status
											// as true
	private Handler handler;
	/**
	 * Reused across getView calls; it only ever holds the holder of the cell currently being
	 * bound.
	 */
	private ViewHolder holder;

	public GroupMemberAdapter(Context ctx, List<ContactPeople> data) {
		this.ctx = ctx;
		this.data = data;
	}

	/**
	 * Must be called before any cell is clicked, since every click listener sends through this
	 * handler.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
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
	public int getViewTypeCount() {
		// Three types match getItemViewType: 0 for a member, 1 for the add entry and 2 for the
		// remove entry, so a recycled cell comes from the same kind of entry.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		ContactPeople people = data.get(position);
		if (people.getPerson_id() == ConversationSettingActivity.CONVERSATION_SETTING_PEOPLE_ADD_BUTTON) {
			return 1;
		}
		if (people.getPerson_id() == ConversationSettingActivity.CONVERSATION_SETTING_PEOPLE_DEL_BUTTON) {
			return 2;
		}
		return 0;
	}

	private class ViewHolder {
		ImageView person_avatar;
		TextView person_name;
		TextView person_del;
		LinearLayout admin_flag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final ContactPeople person = data.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.mx_conversation_message_setting_people_grid_item, null);
				holder.person_avatar = (ImageView) convertView.findViewById(R.id.person_avatar);
				holder.person_del = (TextView) convertView.findViewById(R.id.person_del);
				holder.person_name = (TextView) convertView.findViewById(R.id.person_name);
				holder.admin_flag = (LinearLayout) convertView.findViewById(R.id.admin_flag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int person_id = person.getPerson_id();
			int currentIdentityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
			// Hidden first because a recycled cell may still show the flag of the member it drew
			// before; only admins turn it back on below.
			holder.admin_flag.setVisibility(View.GONE);
			if (person_id == ConversationSettingActivity.CONVERSATION_SETTING_PEOPLE_ADD_BUTTON) {
				holder.person_avatar.setImageResource(R.drawable.mx_btn_bg_grid_add_selector);
				holder.person_name.setVisibility(View.GONE);
				holder.person_del.setVisibility(View.GONE);
				holder.person_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Adding ends delete mode before the add request goes out as message 0.
						if (isDeleteStatus) {
							isDeleteStatus = false;
						}
						handler.sendEmptyMessage(0);
					}
				});
			} else {
				if (person_id == ConversationSettingActivity.CONVERSATION_SETTING_PEOPLE_DEL_BUTTON) {
					holder.person_avatar.setImageResource(R.drawable.mx_btn_bg_grid_remove_selector);
					holder.person_del.setVisibility(View.GONE);
					holder.person_name.setVisibility(View.GONE);
					holder.person_avatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isDeleteStatus = !isDeleteStatus;
							// Redraws so every member cell reads isDeleteStatus again and shows or
							// hides its badge.
							notifyDataSetChanged();
						}
					});

				} else {
					ImageLoader imageloader = ImageLoader.getInstance();
					// A null URL falls back to the default head image; otherwise the image loader
					// fills the view with the kit's avatar options.
					if (person.getAvatar_url() != null) {
						imageloader.displayImage(person.getAvatar_url(), holder.person_avatar, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
					} else {
						holder.person_avatar.setImageResource(R.drawable.mx_brand_default_head);
					}
					holder.person_avatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Message msg = handler.obtainMessage(1, String.valueOf(person.getPerson_id()));
							handler.sendMessage(msg);
						}
					});
					// Made visible again, since a cell recycled from a button entry had its name
					// hidden.
					holder.person_name.setVisibility(View.VISIBLE);
					holder.person_name.setText(person.getPerson_name());
					if (person.isAdmin()) {
						holder.admin_flag.setVisibility(View.VISIBLE);
					}
					// The current identity never gets a delete badge; e.g. with current id 7, the
					// entry for person 7 stays without a badge in delete mode.
					if (isDeleteStatus && person_id != currentIdentityId) {
						holder.person_del.setVisibility(View.VISIBLE);
						holder.person_del.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Message msg = handler.obtainMessage(2, String.valueOf(person.getPerson_id()));
								handler.sendMessage(msg);
							}
						});
					} else {
						holder.person_del.setVisibility(View.GONE);
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// On out of memory a collection is requested and the cell is returned as far as it was
			// bound.
			Runtime.getRuntime().gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;
	}
}
