/*
 * Centres a platform spinner in a frame that is shown or hidden as loading starts and stops.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Spinner over a screen while its data loads.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void startLoading() {
        setVisibility(VISIBLE);
    }

    public void stopLoading() {
        // GONE rather than INVISIBLE, so the frame also gives up its layout space.
        setVisibility(GONE);
    }
}
