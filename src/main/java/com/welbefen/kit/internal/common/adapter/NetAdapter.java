/*
 * Lists external networks, each with a name, a thumbnail, a lock when its permission is 0, and one
 * button whose look follows the network's joined value: quit for "true", request to join for
 * "false", and a disabled pending state for "pending". A button click asks WBNetworkService to
 * flip the membership and writes the resulting joined value back into the same ExternalNetworkPO
 * held in the list. It then reloads the user's identities through WBUserService, and only after
 * that shows a success toast and redraws the list.
 */
package com.welbefen.kit.internal.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.ExternalNetworkPO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBNetworkService;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NetAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<ExternalNetworkPO> nets;

	public NetAdapter(Context mContext, ArrayList<ExternalNetworkPO> nets) {
		this.mContext = mContext;
		// A null list becomes an empty one, so getCount and getView never meet null.
		this.nets = nets == null ? new ArrayList<ExternalNetworkPO>() : nets;
	}

	@Override
	public int getCount() {
		return nets.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return nets.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ExternalNetworkPO net = nets.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_net_item, null);
			holder.net_thumbnail = (ImageView) convertView.findViewById(R.id.net_thumbnail);
			holder.net_name = (TextView) convertView.findViewById(R.id.net_name);
			holder.join_or_quit = (Button) convertView.findViewById(R.id.join_or_quit);
			holder.lock = (ImageView) convertView.findViewById(R.id.lock);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.net_name.setText(net.getName());
		if (net.getPermission() == 0) {
			holder.lock.setVisibility(View.VISIBLE);
		} else {
			holder.lock.setVisibility(View.GONE);
		}
		// The default icon is set before the asynchronous load, so a recycled row does not show
		// the previous network's image while loading.
		holder.net_thumbnail.setImageResource(R.drawable.mx_default_icon_avatar);
		ImageLoader.getInstance().displayImage(net.getAvatar_url(), holder.net_thumbnail, null, Constant.animateFirstListener);
		// The joined value is compared as text; a value other than the three handled below leaves
		// the button as the recycled row last drew it.
		String joined = String.valueOf(net.getJoined());

		if (joined.equals("true")) {
			holder.join_or_quit.setBackgroundResource(R.drawable.mx_comm_red_button);
			holder.join_or_quit.setText(R.string.mx_quit);
			holder.join_or_quit.setEnabled(true);
		}
		if (joined.equals("false")) {
			holder.join_or_quit.setBackgroundResource(R.drawable.mx_comm_blue_button);
			holder.join_or_quit.setText(R.string.mx_request_in);
			holder.join_or_quit.setEnabled(true);
		}
		if (joined.equals("pending")) {
			holder.join_or_quit.setBackgroundResource(R.drawable.mx_bg_button_disabled);
			holder.join_or_quit.setText(R.string.mx_pending);
			holder.join_or_quit.setEnabled(false);
		}

		holder.join_or_quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WBNetworkService networkservice = new WBNetworkService();
				// Boolean.valueOf gives true only for "true" in any case, so "false" or a null
				// value both lead to a join request; the pending state never reaches here because
				// its button is disabled.
				final boolean currentjoined = Boolean.valueOf(net.getJoined());
				// The second argument is the wanted state: false, a quit, for a joined network;
				// otherwise true, a join.
				networkservice.joinNetwork(String.valueOf(net.getId()), !currentjoined,
						new WBViewCallBack(mContext, true, mContext.getResources().getString(R.string.mx_warning_dialog_title), mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)
						) {

							@Override
							public void success(Object response) {
								// With no response the row keeps its old joined value and nothing
								// is refreshed.
								if (response == null) {

									return;
								}
								ExternalNetworkPO joinnet = (ExternalNetworkPO) response;
								// A missing or empty joined value from the server is taken as
								// what was asked: "true" after a join, "false" after a quit.
								if (joinnet.getJoined() != null && !"".equals(joinnet.getJoined())) {
									net.setJoined(joinnet.getJoined());
								} else {
									net.setJoined(String.valueOf(!currentjoined));
								}
								WBUserService userservice = new WBUserService();
								// The identity list is fetched again after a membership change;
								// the toast and the redraw wait for that call to succeed.
								userservice.getUserAllIdentify(new WBViewCallBack(mContext) {
									@Override
									public void success(Object response) {
										WBSysUtils.toast(mContext, mContext.getResources().getString(R.string.mx_tip_handle_success), Toast.LENGTH_SHORT);
										// The redraw applies the joined value written into net
										// above to this row's button.
										notifyDataSetChanged();
									}

									@Override
									public void failure(MXError error) {
										super.failure(error);
									}
								});

							}

						});
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView net_thumbnail;
		ImageView lock;
		TextView net_name;
		Button join_or_quit;
	}
}
