package lorravan.com.componentlibrary.MyView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewPager whose swiping can be switched off (see MainViewPager).
 */
public class NoScrollViewPager extends MainViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
