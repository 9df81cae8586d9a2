/*
 * Puts the given view in one popup sized to its content. The show and dismiss calls check whether
 * it is showing first, so repeating either one has no effect.
 */
package lorravan.com.componentlibrary.media_unit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The overlay shown while recording: the given view in a popup the size of its content.
 */
public class PopupWindowFactory {

    private final PopupWindow popupWindow;

    public PopupWindowFactory(Context context, View view) {
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touches outside are not handed to the popup, so touching elsewhere does not close the
        // overlay; dismiss has to be called.
        popupWindow.setOutsideTouchable(false);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        // While it is showing, a second call neither moves nor re-shows it.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
