/*
 * Shows a full-width popup with a delete action and a cancel button. The constructor inflates the
 * layout and wires each view. A delete tap notifies the DataChangedListener registered through
 * setDataChangedListener and then dismisses. Cancel, a tap on the content background, and the MENU
 * key also dismiss it.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;

public class WorkCirclePopMenu extends PopupWindow {

	private View contentView = null;
	private Context mContext = null;
	/**
	 * Checked at click time; while it is null, delete only dismisses the popup.
	 */
	private DataChangedListener listener = null;

	private TextView delete_btn = null;

	private TextView cancel_btn = null;

	public WorkCirclePopMenu(Context context) {
		super(context);
		mContext = context;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.mx_work_circle_menu_layout, null);

		delete_btn = (TextView) contentView.findViewById(R.id.delete_btn);

		cancel_btn = (TextView) contentView.findViewById(R.id.cancel_btn);

		setContentView(contentView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.mx_popup_animation); // 设置加载动画

		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());

		contentView.setClickable(true);

		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Lets the content view take focus in touch mode, so its key listener sees the MENU key.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		// The listener runs before dismiss, so it acts while the popup is still showing.
		delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.updateDataAfterChange();
				}
				dismiss();
			}

		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
	}

	/**
	 * Takes a string resource ID and sets it as the delete button's label.
	 */
	public void setTitle(int text) {
		delete_btn.setText(text);
	}

	public void setDataChangedListener(DataChangedListener listener) {
		this.listener = listener;
	}

	public interface DataChangedListener {
		public void updateDataAfterChange();
	}

}
