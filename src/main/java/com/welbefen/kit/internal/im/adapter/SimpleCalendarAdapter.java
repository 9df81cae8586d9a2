/*
 * Adapter that shows one SimpleMonthView per Calendar in the list and passes each view the
 * conversation ID. getView builds a new month view on every call, so the ID only reaches views
 * created after setConversationID. Until then the ID is 0.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.im.view.SimpleMonthView;

import java.util.Calendar;
import java.util.List;

public class SimpleCalendarAdapter extends BaseAdapter {
	private Context mContext;
	private List<Calendar> list;
	private int conversationID;

	public SimpleCalendarAdapter(Context con, List<Calendar> list) {
		this.mContext = con;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is always replaced, so no recycled view state carries over between
		// positions.
		convertView = new SimpleMonthView(mContext, list.get(position),conversationID);
		convertView.invalidate();
		return convertView;
	
	}


	public void setConversationID(int conversationID) {
		this.conversationID = conversationID;
	}

}
