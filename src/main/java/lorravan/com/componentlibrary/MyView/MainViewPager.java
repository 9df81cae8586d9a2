/*
 * Lets a caller switch off the pager's own touch handling. While noScroll is set, both touch hooks
 * return false without asking ViewPager, so a swipe neither starts nor continues a drag. Page
 * changes made in code through the inherited setCurrentItem still work.
 */
package lorravan.com.componentlibrary.MyView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off, so that pages change only through the tabs.
 */
public class MainViewPager extends ViewPager {

    private boolean noScroll;

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
