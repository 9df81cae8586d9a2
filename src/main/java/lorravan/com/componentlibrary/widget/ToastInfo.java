/*
 * Keeps one application-wide Toast and lets callers change its text, position and content view
 * before showing it. getInstance creates it lazily, from the application context of the given
 * context, or from the application singleton when the context is null. A setView overload inflates
 * a layout with an icon and a text line and installs it as the Toast's view. After that, setText
 * writes into that layout instead of the Toast's own message. show cancels a visible toast before
 * showing it again.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.R;

public class ToastInfo {

	private Toast toast;
	private View view;
	/**
	 * Set by the private constructor itself, so getInstance only needs to construct.
	 */
	private static ToastInfo instance;

	/**
	 * Once a custom view is installed, the text goes to its content TextView, since Toast.setText
	 * works only on the standard message view.
	 */
	public void setText(String text) {
		if (view != null) {
			((TextView) view.findViewById(R.id.layout_toast_content))
					.setText(text);
		} else {
			toast.setText(text);
		}
	}

	public void setText(int strID) {
		if (view != null) {
			((TextView) view.findViewById(R.id.layout_toast_content))
					.setText(strID);
		} else {
			toast.setText(strID);
		}
	}

	/**
	 * 显示一个Toast
	 */
	public void show(int duration) {
		// The duration is reapplied on each call to the single shared Toast.
		if (toast.getView().isShown()) {
			cancel();
		}
		toast.setDuration(duration);
		toast.show();
	}

	/**
	 * 取消显示
	 */
	public void cancel() {
		if (toast.getView().isShown()) {
			toast.cancel();
		}
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		if (toast != null) {
			toast.setGravity(gravity, xOffset, yOffset);

		}
	}

	public void setView(LayoutInflater mInflater, int icon, int title) {
		// Each overload inflates a fresh layout and replaces view, so text set earlier is not
		// carried over.
		if (toast != null) {
			view = mInflater.inflate(R.layout.layout_toast, null);
			((ImageView) (view.findViewById(R.id.layout_toast_icon)))
					.setImageResource(icon);
			((TextView) view.findViewById(R.id.layout_toast_content))
					.setText(title);
			toast.setView(view);
		}
	}

	public void setView(LayoutInflater mInflater, BitmapDrawable icon,
			String title) {
		if (toast != null) {
			view = mInflater.inflate(R.layout.layout_toast, null);
			((ImageView) (view.findViewById(R.id.layout_toast_icon)))
					.setImageDrawable(icon);
			((TextView) view.findViewById(R.id.layout_toast_content))
					.setText(title);
			toast.setView(view);
		}
	}

	public void setView(LayoutInflater mInflater, int icon, String title) {
		if (toast != null) {
			view = mInflater.inflate(R.layout.layout_toast, null);
			((ImageView) (view.findViewById(R.id.layout_toast_icon)))
					.setImageResource(icon);
			((TextView) view.findViewById(R.id.layout_toast_content))
					.setText(title);
			toast.setView(view);
		}
	}

	/**
	 * Writes straight to the Toast's own message, without the custom-view branch that setText has.
	 */
	public void setToastText(String str) {
		if (toast != null) {
			toast.setText(str);
		}
	}

	public void setView(LayoutInflater mInflater, BitmapDrawable icon,
			int title) {
		if (toast != null) {
			view = mInflater.inflate(R.layout.layout_toast, null);
			((ImageView) (view.findViewById(R.id.layout_toast_icon)))
					.setImageDrawable(icon);
			((TextView) view.findViewById(R.id.layout_toast_content))
					.setText(title);
			toast.setView(view);
		}
	}

	/**
	 * Starts from an empty short toast; text and duration are set later.
	 */
	private ToastInfo(Context context) {
		instance = this;
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	/**
	 * 获得一个实例
	 */
	public static ToastInfo getInstance(Context context) {
		// Double-checked locking creates the instance once, and the application context keeps the
		// singleton from holding an Activity.
		if (instance == null) {
			synchronized (ToastInfo.class) {
				if (instance == null) {
					if (context != null) {
						new ToastInfo(context.getApplicationContext());
					} else {
						new ToastInfo(LorravanApplication.getInstance());
					}
				}
			}
		}
		return instance;
	}

}
