package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box of a row in the organisation picker; the row, not the box, handles the tap.
 */
public class MyCheckBox extends CheckBox {

    public MyCheckBox(Context context) {
        super(context);
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        setFocusable(false);
    }
}
