/*
 * Popup menu for a long press, inflated from its own layout, focusable and dismissed by a touch
 * outside; callers reach its items through getView.
 */
package lorravan.com.componentlibrary.addressbook;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import lorravan.com.componentlibrary.R;

/**
 * 长按网页图片时弹出的菜单：查看图片、保存图片
 */
public class ItemLongClickedPopWindow extends PopupWindow {

    /**
     * @param type 长按的内容类型(图片为 5，即 WebView.HitTestResult.IMAGE_TYPE)
     */
    public ItemLongClickedPopWindow(Context context, int type, int width, int height) {
        // The last argument makes it focusable, so it takes touches and back presses while shown.
        super(LayoutInflater.from(context).inflate(R.layout.item_longclicked_img, null), width, height, true);
        // A transparent background; together with setOutsideTouchable, a tap outside closes the
        // popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public View getView(int viewId) {
        return getContentView().findViewById(viewId);
    }
}
