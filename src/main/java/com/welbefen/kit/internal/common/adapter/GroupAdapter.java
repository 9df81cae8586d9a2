/*
 * Shows groups, each with an avatar, a name, a lock icon when the group is not public, and a join
 * or quit button whose label and action follow the group's join state. A button tap calls
 * joneOrQuit, which asks WBGroupService to join or leave. On a non-null result it updates the
 * GroupPO's join state and reports through handler, with message codes that depend on list type
 * and action. type is read on every success and handler on most outcomes, so both setters must run
 * before any tap.
 */
package com.welbefen.kit.internal.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.GroupActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBGroupService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
	private Context mContext;
	private List<GroupPO> groups;
	/**
	 * Receives what 1 with the group after joining a public group, an empty 0 after a join request
	 * for a private group, 2 with the group after leaving from ALL_GROUP, and 3 with the group
	 * after leaving from JOINED_GROUP.
	 */
	private Handler handler;
	private GroupActivity.GroupListType type;

	/**
	 * Held by reference; joneOrQuit changes the GroupPO objects in this list directly.
	 */
	public GroupAdapter(Context context, List<GroupPO> groups) {
		mContext = context;
		this.groups = groups;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setType(GroupActivity.GroupListType type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final GroupPO group = groups.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_group_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.join_or_quit = (Button) convertView.findViewById(R.id.join_or_quit);
			holder.lock = (ImageView) convertView.findViewById(R.id.lock);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(group.getName());
		// The default avatar is set before the async load so a reused row does not keep the
		// previous group's picture.
		holder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
		// The server host and avatar_url are joined directly, so any separator has to be part of
		// one of them.
		ImageLoader.getInstance().displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + group.getAvatar_url(), holder.avatar,
				MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);

		String has_joined_by = group.getHas_joined_by();
		String has_joined = group.getHas_joined();
		// The join or quit button appears only for groups with isFree_leave; for the rest it is
		// hidden.
		if (group.isFree_leave()) {
			holder.join_or_quit.setVisibility(View.VISIBLE);
			// "true" in either field gives quit, "pending" in has_joined_by gives a disabled
			// button, and anything else, including null, gives a join request. The literal-first
			// equals keeps null fields from throwing.
			if (("true").equals(has_joined_by) || ("true").equals(has_joined)) {
				holder.join_or_quit.setBackgroundResource(R.drawable.mx_comm_red_button);
				holder.join_or_quit.setText(R.string.mx_quit);
				holder.join_or_quit.setEnabled(true);
				// The listener is bound on every pass so a reused row acts on the group it now
				// shows.
				holder.join_or_quit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						joneOrQuit(group, false);
					}
				});
			} else if (("pending").equals(has_joined_by)) {
				holder.join_or_quit.setBackgroundResource(R.drawable.mx_comm_gray_button2);
				holder.join_or_quit.setText(R.string.mx_pending);
				holder.join_or_quit.setEnabled(false);
			} else {
				holder.join_or_quit.setBackgroundResource(R.drawable.mx_comm_blue_button);
				holder.join_or_quit.setText(R.string.mx_request_in);
				holder.join_or_quit.setEnabled(true);
				holder.join_or_quit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						joneOrQuit(group, true);
					}
				});
			}
		} else {
			holder.join_or_quit.setVisibility(View.GONE);
		}

		if (!group.isPublic_group()) {
			holder.lock.setVisibility(View.VISIBLE);
		} else {
			holder.lock.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;

		TextView name;

		ImageView lock;

		Button join_or_quit;
	}

	/**
	 * isJoin true asks to join and false asks to leave; the group id is sent as its string value.
	 */
	public void joneOrQuit(final GroupPO group, final boolean isJoin) {
		new WBGroupService().joinGroup(String.valueOf(group.getId()), isJoin,
				new WBViewCallBack(this.mContext, true, this.mContext.getResources().getString(R.string.mx_warning_dialog_title), this.mContext.getResources().getString(
						R.string.mx_warning_dialog_in_progress)) {
					@Override
					public void success(Object obj) {
						// A null result ends here with no state change and no toast.
						if (obj == null) {
							return;
						}
						switch (type) {
							case ALL_GROUP:
								if (isJoin) {
									// A public join is marked "true" at once; a private one is
									// marked "pending" and reported with an empty message.
									if (group.isPublic_group()) {
										group.setHas_joined_by("true");
										Message message = handler.obtainMessage(1, group);
										handler.sendMessage(message);
									} else {
										group.setHas_joined_by("pending");
										handler.sendEmptyMessage(0);
									}
								} else {
									group.setHas_joined_by("false");
									Message message = handler.obtainMessage(2, group);
									handler.sendMessage(message);
								}
								break;
							// In JOINED_GROUP only a leave is reported, and the group's join
							// fields are not changed in this branch.
							case JOINED_GROUP:
								if (!isJoin) {
									Message message = handler.obtainMessage(3, group);
									handler.sendMessage(message);
								}
								break;
							default:
								break;
						}
						// The success toast follows every non-null result, whatever the list type.
						WBSysUtils.toast(mContext, mContext.getResources().getString(R.string.mx_tip_handle_success), Toast.LENGTH_SHORT);
					}

					@Override
					public void failure(MXError error) {
						super.failure(error);
					}
				});

	}

}
