package lorravan.com.componentlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import lorravan.com.componentlibrary.entity.FieldItem;

/**
 * The read-only value of a form field: shows the value between the field's before- and
 * after-value texts.
 */
public class SuperTextView extends TextView {

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows value with the field's before- and after-value texts around it and returns the text
     * shown.
     */
    public String setTexts(String value, FieldItem item) {
        StringBuilder sb = new StringBuilder();
        if (item != null && item.getBeforeValueString() != null) {
            sb.append(item.getBeforeValueString());
        }
        if (value != null) {
            sb.append(value);
        }
        if (item != null && item.getEndValueString() != null) {
            sb.append(item.getEndValueString());
        }
        String text = sb.toString();
        setText(text);
        return text;
    }
}
