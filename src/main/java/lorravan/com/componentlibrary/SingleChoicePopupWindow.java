/*
 * Shows a dropdown list of strings under a view and reports the one tapped. setCheckForm supplies
 * the strings, and the click handler reads the same items array the adapter shows. show sizes the
 * window to the anchor and opens it. A tap reports the item and then dismisses the window.
 */
package lorravan.com.componentlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A list of choices dropped below a form field; tapping one hands it to the OK listener and
 * closes the list.
 */
public class SingleChoicePopupWindow extends PopupWindow {

    private final Context context;
    private final ListView listView;
    /**
     * Starts empty, so the array is never null before setCheckForm.
     */
    private String[] items = new String[0];
    private OnClickOkListener onClickOkListener;

    /** Receives the chosen text. */
    public interface OnClickOkListener {
        void onClickOk(String text);
    }

    public SingleChoicePopupWindow(Context context) {
        super(context);
        this.context = context;
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onClickOkListener != null) {
                    // position indexes items directly because the adapter was built from that same
                    // array.
                    onClickOkListener.onClickOk(items[position]);
                }
                // Dismisses even when no listener is set.
                dismiss();
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, touchable outside and given a background, so a tap outside or the back key
        // closes the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setCheckForm(String[] items) {
        this.items = items;
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
    }

    public void setOnClickOkListener(OnClickOkListener onClickOkListener) {
        this.onClickOkListener = onClickOkListener;
    }

    /** Shows the list below anchor, as wide as it. */
    public void show(View anchor) {
        // Matches the anchor's width; an anchor not yet laid out (width 0) falls back to
        // MATCH_PARENT.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
        showAsDropDown(anchor);
    }
}
