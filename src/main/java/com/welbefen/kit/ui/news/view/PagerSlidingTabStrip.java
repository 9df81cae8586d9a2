/*
 * Shows one TextView tab per page title of a ViewPager's adapter, in a horizontal LinearLayout
 * that scrolls. setViewPager wires both directions: a tab click calls setCurrentItem, and the
 * pager's page-selected callback calls selectTab, which recolours every tab and scrolls the chosen
 * one toward the left edge. The tabs show the adapter's count and titles as they were when
 * setViewPager ran.
 */
package com.welbefen.kit.ui.news.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling row of tabs, one per page title of a ViewPager. Tapping a tab shows its page, and
 * the tab of the page shown is highlighted and scrolled into view.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int SELECTED_COLOR = Color.parseColor("#2F7BE5");

    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    private final LinearLayout tabsContainer;

    private ViewPager pager;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // When the tabs are narrower than the strip, fillViewport stretches the row to full width,
        // so the weight-1 tabs share the spare space.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set first.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The pager must already have an adapter; a null one throws NullPointerException at
        // getCount below.
        PagerAdapter adapter = pager.getAdapter();
        // Existing tabs are cleared first, so building the tabs again does not append a second
        // row.
        tabsContainer.removeAllViews();
        // 12 dp converted to pixels for the screen density, e.g. 36 px at density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i, because the anonymous click listener can only capture final
            // locals.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Colours the starting tab at once, because onPageSelected fires only on a later page
        // change.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        // Skips the scroll when the position has no tab, e.g. position 5 with 5 tabs; in that case
        // no tab is highlighted either.
        if (position < tabsContainer.getChildCount()) {
            // Scrolling to the tab's left edge brings it to the start of the visible row;
            // HorizontalScrollView clamps the scroll at the end of the content.
            smoothScrollTo(tabsContainer.getChildAt(position).getLeft(), 0);
        }
    }
}
