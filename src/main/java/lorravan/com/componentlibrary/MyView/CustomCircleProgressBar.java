package lorravan.com.componentlibrary.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Round progress of an upload in the upload list.
 */
public class CustomCircleProgressBar extends ProgressBar {

    public CustomCircleProgressBar(Context context) {
        super(context);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
