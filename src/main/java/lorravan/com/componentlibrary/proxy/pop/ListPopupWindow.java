/*
 * Builds a full-width, content-height popup around a white ListView fed by the given adapter. A
 * tap writes the chosen row's label into the target TextView, reports the row index and the
 * caller's type to the callback, and closes the popup.
 */
package lorravan.com.componentlibrary.proxy.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import lorravan.com.componentlibrary.proxy.adapter.ListPopupWindowAdapter;
import lorravan.com.componentlibrary.proxy.interfaces.CallBackSchedulePosition;

/**
 * 从底部弹出的选项列表：选中后写到目标文本，并把位置报给回调
 */
public class ListPopupWindow extends PopupWindow {

    public ListPopupWindow(Context context, final ListPopupWindowAdapter adapter, final TextView target, int position,
                           final int type, final CallBackSchedulePosition callBack) {
        super(context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        // Marks the row at the caller's current position as checked so the existing choice can be
        // shown.
        listView.setItemChecked(position, true);
        listView.setOnItemClickListener((parent, view, which, id) -> {
            target.setText(ListPopupWindowAdapter.label(adapter.getItem(which)));
            // The constructor's type is passed back with the index, so one callback can tell apart
            // several popups built with different type values.
            callBack.getPosition(which, type);
            dismiss();
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup receive key events such as back. Setting a non-null
        // transparent background lets the window handle touches outside its content.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
