/*
 * Renders location rows for the nearby and search lists over the list it is given, without copying
 * it. Row 0 shows only its name, and later rows show their name and address. showMap decides which
 * positions show the selected image; it starts as {0=true}, and setShowMap replaces it whole.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXLocationData;

import java.util.HashMap;
import java.util.List;

public class LocationListAdapter extends BaseAdapter {
	private Context context;
	private List<MXLocationData> mlist;
	public HashMap<Integer, Boolean> showMap = new HashMap<Integer, Boolean>();

	public LocationListAdapter(Context context, List<MXLocationData> mlist) {
		this.context = context;
		this.mlist = mlist;
		// A new adapter marks the first row as selected.
		showMap.put(0, true);
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is passed in. Otherwise its ViewHolder
		// comes back from the view's tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.location_details, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.details = (TextView) view.findViewById(R.id.details);
			holder.selectedImage = (ImageView) view.findViewById(R.id.selected_img);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Both branches hide selectedImage first, so a recycled row never keeps an old check mark.
		// The showMap lookup below shows it again only where it is set.
		if (position == 0) {
			holder.selectedImage.setVisibility(View.GONE);
			holder.details.setVisibility(View.GONE);
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(mlist.get(position).getMXLocationName());
		} else {
			holder.details.setVisibility(View.VISIBLE);
			holder.title.setVisibility(View.VISIBLE);
			holder.selectedImage.setVisibility(View.GONE);
			holder.title.setText(mlist.get(position).getMXLocationName());
			holder.details.setText(mlist.get(position).getMXLocationAddress());
		}
		if (showMap.containsKey(position)) {
			// For example, with showMap {2=true}, only row 2 shows the image. A false entry, or a
			// missing one, leaves the image hidden.
			if (showMap.get(position)) {
				holder.selectedImage.setVisibility(View.VISIBLE);
			} else {
				holder.selectedImage.setVisibility(View.GONE);
			}
		}
		return view;
	}

	public HashMap<Integer, Boolean> getShowMap() {
		return showMap;
	}

	/**
	 * The map is replaced, not merged, so passing {i=true} clears every other mark.
	 */
	public void setShowMap(HashMap<Integer, Boolean> showMap) {
		this.showMap = showMap;
	}

	private class ViewHolder {
		TextView title;
		TextView details;
		ImageView selectedImage;
	}
}
