/*
 * Pager adapter that serves one prebuilt news-list fragment per page. The page count comes from
 * the fragment list, and each tab title is the title at the same index.
 */
package lorravan.com.componentlibrary.client.cms.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import lorravan.com.componentlibrary.client.cms.NewsItemFragment;

import java.util.List;

/**
 * 每个订阅栏目一页新闻列表，页标题为栏目名
 */
public class NewsPagerAdapter extends FragmentPagerAdapter {
    private final List<NewsItemFragment> fragments;
    private final List<String> titles;

    public NewsPagerAdapter(FragmentManager fm, List<NewsItemFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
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
        // titles must line up with fragments and be at least as long, or this throws
        // IndexOutOfBoundsException.
        return titles.get(position);
    }
}
