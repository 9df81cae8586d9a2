/*
 * Holds the search results for the circle search list and binds each row to
 * mx_circle_search_result_item. A row shows the sender's name and avatar from the person cache,
 * the message body, a formatted time, a bracketed message-type label and the circle name from the
 * cached groups. The activity fills the list through clear, update (replace) and append (add to
 * the end), and each call triggers notifyDataSetChanged. Taps on the content text go to the
 * listener set with setContentClicklListener, along with the row's position.
 */
package com.welbefen.kit.ui.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.CircleSearchResult;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CircleSearchResultAdapter extends BaseAdapter {
	private android.content.Context mContext;

	public CircleSearchResultAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Null until set; while null, taps on the content text do nothing.
	 */
	private AdapterView.OnItemClickListener onContentClicklListener;

	/**
	 * Reassigned on every getView call, so it points at the holder of the row being bound.
	 */
	private ViewHolder holder;

	/**
	 * update and append copy elements into this list instead of keeping the caller's list.
	 */
	private List<CircleSearchResult> resultList = new ArrayList<CircleSearchResult>();

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the result's own id as the row id.
		CircleSearchResult circleSearchResult = (CircleSearchResult) getItem(position);
		return circleSearchResult.getId();
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		CircleSearchResult circleSearchResult = (CircleSearchResult) getItem(position);
		// Inflates only when there is no recycled view. The holder is stored in the view's tag so
		// recycled views skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mx_circle_search_result_item, null);
			holder.content = (SpannableTextView) convertView
					.findViewById(R.id.content);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.created_at = (TextView) convertView.findViewById(R.id.created_at);
			holder.message_type = (TextView) convertView.findViewById(R.id.message_type);
			holder.group_name = (TextView) convertView.findViewById(R.id.group_name);
			holder.group_bg = (LinearLayout) convertView.findViewById(R.id.layout_group_name_background);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 转化为一个虚拟人员对象
		CachePerson person = MXPersonCacheHolder.getInstance()
				.getCachePersonByID(mContext, circleSearchResult.getSender_id());

		// The listener is set again on every bind, so the captured position matches the row now
		// shown.
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onContentClicklListener != null)
					onContentClicklListener.onItemClick(null, view, position,
							0);
			}

		});
		// Maps the app type to a label. A task, for example, becomes "[" + task label + "]";
		// unmatched types get an empty label with no brackets.
		MessageType msgType = WBSysUtils.getMessageType(circleSearchResult.getApp_type());
		String messageType = "";
		switch (msgType) {
			case MESSAGE_TYPE_TEXT:
				messageType = mContext.getResources().getString(R.string.mx_message_type_text);
				break;
			case MESSAGE_TYPE_TASK:
				messageType = mContext.getResources().getString(R.string.mx_message_type_task);
				break;
			case MESSAGE_TYPE_ACTIVITY:
				messageType = mContext.getResources().getString(R.string.mx_message_type_event);
				break;
			case MESSAGE_TYPE_POLL:
				messageType = mContext.getResources().getString(R.string.mx_message_type_vote);
				break;
			case MESSAGE_TYPE_ANNOUCEMENT:
				messageType = mContext.getResources().getString(R.string.mx_message_type_annoucement);
				break;
			default:
				messageType = "";
		}
		if (!TextUtils.isEmpty(messageType)) {
			messageType = "[" + messageType + "]";
		}
		holder.message_type.setText(messageType);
		holder.content.setText(circleSearchResult.getBody());
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Loads the avatar only when the cached person has an avatar URL.
		if (person.getAvatar_url() != null) {
			imageLoader.displayImage(person.getAvatar_url(), holder.avatar,
					MXKit.getInstance().getAvatarDisplayImageOptions(),
					Constant.animateFirstListener);
		}
		holder.name.setText(person.getName());
		// Formats the ISO 8601 time as month, day and 24-hour time.
		String time = SystemDateUtils.iso8601ToCustomerDate(circleSearchResult.getCreated_at(), "M月d日 HH:mm");
		holder.created_at.setText(time);
		//加载圈子名称
		GroupPO group = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(circleSearchResult.getGroup_id()));
		if (group != null) {
			holder.group_name.setText(group.getName());
		}
		// Hides the circle-name banner only when the "mx_show_single_circle" setting is true and
		// the group is the all-members circle.
		if (ResourceUtil.getConfBoolean(mContext, "mx_show_single_circle", false) && group != null && group.getName().equals(mContext.getResources().getString(R.string.circle_all_members))) {
			holder.group_bg.setVisibility(View.GONE);
		} else {
			holder.group_bg.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Replaces all rows with the given results.
	 */
	public void update(ArrayList<CircleSearchResult> resultList) {
		this.resultList.clear();
		this.resultList.addAll(resultList);
		notifyDataSetChanged();
	}

	/**
	 * Adds results after the existing rows, keeping the order.
	 */
	public void append(ArrayList<CircleSearchResult> resultList) {
		this.resultList.addAll(resultList);
		notifyDataSetChanged();
	}

	public void clear() {
		resultList.clear();
		notifyDataSetChanged();
	}

	public void setContentClicklListener(
			AdapterView.OnItemClickListener OnContentClicklListener) {
		this.onContentClicklListener = OnContentClicklListener;
	}

	/**
	 * Caches the row's child views so recycled rows skip the lookups.
	 */
	private class ViewHolder {
		SpannableTextView content;
		ImageView avatar;
		TextView name;
		TextView created_at;
		TextView message_type;
		TextView group_name;
		LinearLayout group_bg;
	}
}
