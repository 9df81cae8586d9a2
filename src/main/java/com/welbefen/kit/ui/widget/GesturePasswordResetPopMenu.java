/*
 * Popup menu for the gesture password screen with a re-login action and a cancel action. The
 * constructor inflates the layout and makes the window focusable. The window is dismissed by an
 * outside touch, a tap on its content, or the menu key. The relogin button calls
 * GesturePasswordActivity.reset(false, true) and then dismisses the menu.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;

public class GesturePasswordResetPopMenu extends PopupWindow {
	private View contentView = null;
	private Context mContext;
	private TextView relogin_btn = null;
	private TextView cancel_btn = null;

	public GesturePasswordResetPopMenu(Context context) {
		super(context);
		mContext = context;
		LayoutInflater factory = LayoutInflater.from(context);
		contentView = factory.inflate(R.layout.mx_gesture_password_reset_menu_layout, null);
		relogin_btn = (TextView) contentView.findViewById(R.id.relogin_btn);
		cancel_btn = (TextView) contentView.findViewById(R.id.cancel_btn);
		setContentView(contentView);
		setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popup_animation);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		// A non-null background is what lets PopupWindow dismiss on outside touches and on the
		// back key.
		setBackgroundDrawable(new BitmapDrawable());
		contentView.setClickable(true);
		contentView.setOnClickListener(new DismissClickListener());
		// The content view must be focusable in touch mode to take focus and receive the menu key
		// events handled below.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		// The context is cast to GesturePasswordActivity on click, so the menu must be built with
		// that activity.
		relogin_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((GesturePasswordActivity) mContext).reset(false, true);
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

	private class DismissClickListener implements View.OnClickListener {
		public void onClick(View v) {
			dismiss();
		}
	}
}
