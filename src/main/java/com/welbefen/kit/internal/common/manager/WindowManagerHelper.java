/*
 * Adds floating overlay views through the system WindowManager, keeps a list of them and makes
 * each one draggable. getWindowManager must be called with a context first, because the add and
 * remove methods use the cached manager directly. createView builds layout params anchored at the
 * top left, and the touch listener moves a view by rewriting those same params. The add, remove
 * and clear methods share one lock around the tracked list.
 */
package com.welbefen.kit.internal.common.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.welbefen.kit.internal.common.util.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class WindowManagerHelper {
	private List<View> addedViewList = new ArrayList<View>();
	private WindowManager wm;
	private float x;
	private float y;
	private static WindowManagerHelper windowManagerHelp;
	/**
	 * Guards addedViewList for removal and clearing as well as adding.
	 */
	private final Object object = new Object();// 添加浮动窗口布局时使用
	private boolean isSurfaceViewClick = false;// 判断surfaceView被点击
	private long startTime = 0;
	private long endTime = 0;
	private float mTouchStartX = 0;
	private float mTouchStartY = 0;

	public WindowManagerHelper() {
	}

	public static WindowManagerHelper getInstance() {
		if (windowManagerHelp == null) {
			windowManagerHelp = new WindowManagerHelper();
		}
		return windowManagerHelp;
	}

	public WindowManager getWindowManager(Context context) {
		if (wm == null) {
			wm = (WindowManager) (context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE));
		}
		return wm;
	}

	public void windowManagerAddView(final View view,
			final WindowManager.LayoutParams params) {
		synchronized (object) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Raw coordinates are relative to the screen, and y is shifted up by 25 pixels
					// before any positioning.
					x = event.getRawX();
					y = event.getRawY() - 25;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The offset of the touch inside the view is kept so the view's corner
						// follows the finger without jumping. For example, a press at (30,40)
						// inside the view with raw point (200,300) places params at (170,235).
						mTouchStartX = event.getX();
						mTouchStartY = event.getY();
						isSurfaceViewClick = false;
						startTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_MOVE:
						params.x = (int) (x - mTouchStartX);
						params.y = (int) (y - mTouchStartY);
						wm.updateViewLayout(v, params);
						break;
					case MotionEvent.ACTION_UP:
						params.x = (int) (x - mTouchStartX);
						params.y = (int) (y - mTouchStartY);
						wm.updateViewLayout(v, params);
						mTouchStartX = mTouchStartY = 0;
						endTime = System.currentTimeMillis();
						// The flag is reset on DOWN, so DOWN and MOVE return false; UP returns
						// true, consuming the event, only if the press lasted more than 100 ms.
						isSurfaceViewClick = (endTime - startTime) > 100 ? true
								: false;
						break;
					}
					return isSurfaceViewClick;
				}
			});
			// The contains check keeps a re-added view from appearing twice in the list.
			if (!addedViewList.contains(view)) {
				addedViewList.add(view);
			}
			wm.addView(view, params);
		}
	}

	public void clearView() {
		synchronized (object) {
			// A failed removal is logged and skipped so the remaining views are still removed; the
			// list is then emptied either way.
			for (int i = 0; i < addedViewList.size(); i++) {
				try {
					wm.removeView(addedViewList.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			addedViewList.clear();
		}
	}

	public void removeView(View view) {
		synchronized (object) {
			try {
				// If removeView throws, the list removal is skipped and the view stays tracked.
				wm.removeView(view);
				addedViewList.remove(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean checkExistConference() {
		// True while at least one tracked view remains.
		if (addedViewList != null && addedViewList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public WindowManager.LayoutParams createView(Context context,
			int windowWidth, int windowHeight) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.width = WindowUtils.dip2px(context, windowWidth);
		params.height = WindowUtils.dip2px(context, windowHeight);
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 不获取焦点，不影响后面的事件
		// With top-left gravity, params.x and params.y are offsets from the screen's top-left
		// corner, which the drag handler rewrites.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 0;
		return params;
	}
}
