/*
 * Serves ViewPager pages from a caller-owned list: page n is fragment n, and the page count is the
 * list size.
 */
package lorravan.com.componentlibrary.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one per fragment of the list.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Stored by reference, so the list must already hold a page before the pager asks for it.
     */
    private final List<? extends Fragment> fragmentList;

    public MyFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
