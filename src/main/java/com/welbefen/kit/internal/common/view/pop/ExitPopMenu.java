/*
 * Shows a full-width, content-height popup from the exit-menu layout that closes when its exit
 * item is tapped, when the MENU key is pressed while it is showing, or when the user touches
 * outside it. The constructor does all the wiring, so a caller only has to show the popup.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welbefen.kit.R;

public class ExitPopMenu extends PopupWindow {

    private Context mContext;

    private View menu_exit = null;

    public ExitPopMenu(Context context) {
        super(context);
        this.mContext = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.mx_system_exit_menu_layout, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.mx_popup_animation);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // An empty drawable is set as the background so that older platform releases let the popup
        // react to outside touches and dismiss itself.
        this.setBackgroundDrawable(new BitmapDrawable());

        // The content view has to be focusable in touch mode before it can receive key events,
        // which the MENU listener below depends on.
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
        // Tapping the exit item closes the popup and runs no further action of its own.
        menu_exit = contentView.findViewById(R.id.menu_exit);
        menu_exit.setClickable(true);
        menu_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
