/*
 * Feeds a ViewPager one ready-made fragment per news category and takes each page's tab title from
 * the category at the same index.
 */
package com.welbefen.kit.ui.news.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welbefen.kit.ui.news.common.NewsCategories;

import java.util.List;

/**
 * One page per news category; the category titles are the tab titles.
 */
public class NewsCategoryAdapter extends FragmentPagerAdapter {

    private List<NewsCategories> categories;

    private List<Fragment> fragments;

    /**
     * categories and fragments must line up index by index: getCount follows fragments, so a
     * shorter categories list makes getPageTitle throw IndexOutOfBoundsException.
     */
    public NewsCategoryAdapter(FragmentManager fm, Context context, List<NewsCategories> categories, List<Fragment> fragments) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed; the
        // neighbouring pages the pager keeps stay merely started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.categories = categories;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getTitle();
    }
}
