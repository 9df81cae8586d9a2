/*
 * Shows a submenu view in a popup that opens upward from an anchor view. setMenu must run first:
 * it adds a view holding the submenu ListView to the popup's LinearLayout container. showAsPullUp
 * then reads that list's ConversationMessageSubMenuAdapter to find the total list height and
 * whether the anchor is the last entry, and uses both to place the popup.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.adapter.ConversationMessageSubMenuAdapter;

public class OcuMenuPopWindow extends PopupWindow {

    private LinearLayout subMenuContainer;

    public OcuMenuPopWindow(Context cxt) {
        super(cxt);
        subMenuContainer = new LinearLayout(cxt);
        subMenuContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setContentView(subMenuContainer);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the popup close it, and focus also
        // lets the back key close it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(cxt.getResources().getDrawable(R.drawable.mx_white));
    }

    public void showAsPullUp(View anchor, int index) {


        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // This only works after setMenu has added a view with this list id that uses this adapter
        // type; otherwise list is null here, or the cast fails.
        ListView list = (ListView) subMenuContainer.findViewById(R.id.conversation_footer_submenu_lv);
        ConversationMessageSubMenuAdapter adapter = (ConversationMessageSubMenuAdapter) list.getAdapter();

        int x = 0;
        if (adapter.isLastItem(index)) {
            //最后一个
            x = -3;
        }
        // The popup's top edge sits above the anchor by the list's total height plus 2 pixels, so
        // it grows upward; e.g. anchor at (100, 800), height 300, last item: shown at (97, 498).
        super.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + x, location[1] - (adapter.getTotalHeightofListView()) - 2);
    }

    public void setMenu(View view) {
        subMenuContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Measuring with 0, 0 (an unspecified spec) gives the container its natural size as soon
        // as the menu is added.
        subMenuContainer.measure(0, 0);
    }

    public void setSubMenuWidth(int width) {
        this.setWidth(width);
    }
}
