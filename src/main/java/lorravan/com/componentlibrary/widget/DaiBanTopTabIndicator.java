package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab bar of the to-do screens (待办 / 已办 / 我的) over their pager. Which tabs exist follows the
 * workflow tab style (3 or 5: to-do only, 4 or 6: done only, otherwise both) and whether the
 * "mine" page exists; a tab opens its page and follows the pager.
 */
public class DaiBanTopTabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final int SELECTED_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int NORMAL_COLOR = Color.DKGRAY;

    private int tabButtonStyle = 1;
    private int isStartValue;
    private ViewPager viewPager;

    public DaiBanTopTabIndicator(Context context) {
        this(context, null);
    }

    public DaiBanTopTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The workflow tab style (1 to 6); applied when isWorkflow is true.
     */
    public void setCom_workflow_mobileconfig_tabbutton_style(int style, boolean isWorkflow) {
        if (isWorkflow) {
            tabButtonStyle = style;
        }
    }

    /**
     * 1 when the "mine" page (my started or followed documents) exists.
     */
    public void setIsStartValue(int isStartValue) {
        this.isStartValue = isStartValue;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        removeAllViews();
        String[] titles;
        if (tabButtonStyle == 3 || tabButtonStyle == 5) {
            titles = isStartValue == 1 ? new String[]{"待办", "我的"} : new String[]{"待办"};
        } else if (tabButtonStyle == 4 || tabButtonStyle == 6) {
            titles = isStartValue == 1 ? new String[]{"已办", "我的"} : new String[]{"已办"};
        } else {
            titles = isStartValue == 1 ? new String[]{"待办", "已办", "我的"} : new String[]{"待办", "已办"};
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DaiBanTopTabIndicator.this.viewPager.setCurrentItem(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
