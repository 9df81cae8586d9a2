/*
 * Shows a drop-down popup with two lists of named entries, a fixed list and a group list, plus a
 * link that opens the group activity. The caller passes the content view and size to the
 * constructor. setContext must be called before addFix, addGroup, setOnTouch or a tap on the link,
 * because each of them uses that context. show places the popup below an anchor according to the
 * gravity and then tells the optional listener that it is visible.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GroupActivity;
import com.welbefen.kit.internal.common.bean.PopCenterEntity;

import java.util.ArrayList;

public class PopCenter extends PopupWindow {

	LinearLayout fix_layout;
	protected TextView mygroup_label;
	protected LinearLayout groups_layout;
	protected TextView view_group_list;
	Context context;

	VioletPopupwindowListener listener;

	/**
	 * The content view must contain fix_layout, mygroup_label, groups_layout and view_group_list.
	 * b is passed to PopupWindow as its focusable flag.
	 */
	public PopCenter(View conentView, int w, int h, boolean b) {

		super(conentView, w, h, b);

		fix_layout = (LinearLayout) conentView.findViewById(R.id.fix_layout);
		mygroup_label = (TextView) conentView.findViewById(R.id.mygroup_label);
		groups_layout = (LinearLayout) conentView.findViewById(R.id.groups_layout);

		view_group_list = (TextView) conentView.findViewById(R.id.view_group_list);
		setFocusable(true);
		setOutsideTouchable(true);

		setBackgroundDrawable(new BitmapDrawable());

		view_group_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupActivity.class);
				context.startActivity(intent);
			}
		});
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void addVioletPopupwindowListener(VioletPopupwindowListener lis) {
		listener = lis;
	}

	public void addFix(ArrayList<PopCenterEntity> list) {
		// The list is rebuilt on every call, so passing an empty list clears the fixed section.
		fix_layout.removeAllViews();
		for (int j = 0; j < list.size(); j++) {
			final PopCenterEntity pojo = list.get(j);
			View myGroup = LayoutInflater.from(context).inflate(R.layout.mx_pop_center_item, null);
			TextView active_name = (TextView) myGroup.findViewById(R.id.name);
			active_name.setText(pojo.getName());
			active_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each entity must carry a click listener, and that listener receives the
					// tapped name view.
					pojo.getClickListener().onClick(v);
				}
			});
			fix_layout.addView(myGroup);
		}
	}

	public void setOnTouch(View myGroup) {
		myGroup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A row turns light blue on press and clears on release. Returning false
						// lets the click listener still fire.
						v.setBackgroundColor(context.getResources().getColor(R.color.mx_lightblue));
						break;
					case MotionEvent.ACTION_UP: {
						v.setBackgroundColor(context.getResources().getColor(R.color.mx_no_color));
						break;
					}
				}
				return false;
			}
		});
	}

	public void addGroup(ArrayList<PopCenterEntity> list) {
		groups_layout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {

			View myGroup = LayoutInflater.from(context).inflate(R.layout.mx_pop_center_item, null);
			TextView active_name = (TextView) myGroup.findViewById(R.id.name);
			active_name.setText(list.get(i).getName());

			setOnTouch(myGroup);

			// Unlike addFix, the entity's listener is attached directly here, and group rows also
			// get the press highlight.
			active_name.setOnClickListener(list.get(i).getClickListener());
			groups_layout.addView(myGroup);
		}
	}

	public void show(View v, VioletPopupLayoutGravity gravity) {

		switch (gravity) {
			case CENTER: {
				// Centers the popup under the anchor. For example, a popup 300 wide over an anchor
				// 100 wide gets an x offset of -(300-100)/2 = -100.
				if (getWidth() > v.getWidth())
					showAsDropDown(v, -(getWidth() - v.getWidth()) / 2, 0);
				else
					showAsDropDown(v, (v.getWidth() - getWidth()) / 2, 0);
				break;
			}
			case RIGHT: {
				// Lines up the right edges. For example, a popup 300 wide over an anchor 100 wide
				// gets an offset of -200.
				if (getWidth() > v.getWidth())
					showAsDropDown(v, -(getWidth() - v.getWidth()), 0);
				else
					showAsDropDown(v, (v.getWidth() - getWidth()), 0);

				break;
			}
			case LEFT:
				showAsDropDown(v);
				break;
			default:
				break;
		}
		// The listener is called after every call to show, whatever the gravity.
		if (listener != null) {
			listener.popupWindowIsVisiable(true);
		}
	}
}
