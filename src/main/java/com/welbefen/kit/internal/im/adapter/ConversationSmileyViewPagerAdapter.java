/*
 * Serves pre-built page views to a ViewPager. instantiateItem adds the page's own view to the
 * container and returns it as the page key. isViewFromObject matches by identity, and destroyItem
 * takes the view out again.
 */
package com.welbefen.kit.internal.im.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of a panel (smiley grids, app grids), one prepared view per page.
 */
public class ConversationSmileyViewPagerAdapter extends PagerAdapter {

    private List<View> pageViews;

    public ConversationSmileyViewPagerAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removal pairs with the add in instantiateItem, since a View has one parent at a time and
        // the same view is added again when its page returns.
        container.removeView((View) object);
    }
}
