package lorravan.com.componentlibrary.MyView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Banner pager that wraps around: a page number past the last page continues from the first,
 * so an auto-advance counter can simply keep counting.
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count > 0) {
            super.setCurrentItem(((item % count) + count) % count);
        } else {
            super.setCurrentItem(item);
        }
    }
}
