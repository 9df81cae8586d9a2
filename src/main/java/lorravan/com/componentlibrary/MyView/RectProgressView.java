/*
 * A horizontal ProgressBar: the constructor passes the platform's horizontal progress bar style
 * attribute as the default style, and setMaxProgress only forwards to setMax.
 */
package lorravan.com.componentlibrary.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar showing a download's progress.
 */
public class RectProgressView extends ProgressBar {

    public RectProgressView(Context context) {
        this(context, null);
    }

    public RectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setMaxProgress(int max) {
        setMax(max);
    }
}
