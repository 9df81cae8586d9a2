/*
 * Shows a full-width share menu with two share actions and a cancel button. The constructor
 * inflates the layout, wires each view and sets the popup flags. A caller registers a
 * ShareDataListener through setShareDataListener, and each of the two share taps calls into it and
 * then dismisses. A tap on the content background, on cancel, or the MENU key also closes it.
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

public class SharePopMenu extends PopupWindow {

	private View contentView = null;
	private Context mContext = null;
	/**
	 * Read at click time, so the listener may be set or replaced after construction; while it is
	 * null, share taps only dismiss the popup.
	 */
	private ShareDataListener mListener = null;

	private TextView share_to_chat = null;
	private TextView share_to_circle = null;

	private TextView cancel_btn = null;

	public SharePopMenu(Context context) {
		super(context);
		mContext = context;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.mx_share_menu_layout, null);

		share_to_chat = (TextView) contentView
				.findViewById(R.id.share_to_chat);

		share_to_circle = (TextView) contentView
				.findViewById(R.id.share_to_circle);

		cancel_btn = (TextView) contentView.findViewById(R.id.cancel_btn);

		setContentView(contentView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.mx_popup_animation); // 设置加载动画

		// Focus lets the popup's content receive key events, which the MENU key handler below
		// depends on.
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		// PopupWindow needs a non-null background before outside touches can dismiss it.
		setBackgroundDrawable(new BitmapDrawable());

		contentView.setClickable(true);

		// Each button handles its own click, so this fires only for taps on the rest of the
		// content area.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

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

		share_to_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.shareToChat();
				}
				dismiss();
			}

		});

		share_to_circle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.shareToCircle();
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

	public void setShareDataListener(ShareDataListener listener) {
		this.mListener = listener;
	}

	public interface ShareDataListener {
		public void shareToChat();

		public void shareToCircle();
	}

}
