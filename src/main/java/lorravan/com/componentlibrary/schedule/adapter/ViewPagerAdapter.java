/*
 * Adds page titles to the fragment pager: page n shows the nth string of the titles list given at
 * construction.
 */
package lorravan.com.componentlibrary.schedule.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import lorravan.com.componentlibrary.adapter.MyFragmentPagerAdapter;

import java.util.List;

/**
 * 每个 fragment 一页，页标题取 titles 里同一位置的
 */
public class ViewPagerAdapter extends MyFragmentPagerAdapter {
    private final List<String> titles;

    public ViewPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as there are pages. A shorter list makes get throw
        // IndexOutOfBoundsException.
        return titles.get(position);
    }
}
