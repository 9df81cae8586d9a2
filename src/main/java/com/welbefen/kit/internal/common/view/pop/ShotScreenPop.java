/*
 * Popup that shows a caller-supplied view at a given width and height; it is focusable and closes
 * on outside touches.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出截屏分享窗口类
 */
public class ShotScreenPop extends PopupWindow {
    public ShotScreenPop(View v, int wh, int ht) {
        super(v, wh, ht);
        setContentView(v);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }
}
