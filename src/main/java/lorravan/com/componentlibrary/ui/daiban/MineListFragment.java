package lorravan.com.componentlibrary.ui.daiban;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import lorravan.com.componentlibrary.MyView.MainViewPager;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.widget.NewTopTabIndicator;

import java.util.ArrayList;

public class MineListFragment extends MyBaseFragment {

    private MainViewPager viewPagerMine;
    private NewTopTabIndicator tabIndicatorMine;
    private ArrayList<Fragment> pages;
    private MyAdapter mAdapter;
    private String[] titleArray;
    private ImageView mineDivider;
    private int isFavValue;
    private int isStartValue;
    private int todoFlag;
    public String modelName;


    @Override
    protected int getLayoutId() {
        return R.layout.mine_list_fragment;
    }

    @Override
    protected void initViews() {
        mineDivider = ((ImageView) findViewById(R.id.imageview_mine_divider));
        tabIndicatorMine = ((NewTopTabIndicator) findViewById(R.id.topTabIndicator_mine));
        viewPagerMine = ((MainViewPager) findViewById(R.id.viewPager_mine));
        // An offscreen limit of 2 keeps both pages alive when the user switches tabs.
        viewPagerMine.setOffscreenPageLimit(2);
        viewPagerMine.setNoScroll(true);
        if (pages == null) {
            pages = new ArrayList<>();
        }
        MineFaQiFragment mineFaQiFragment = new MineFaQiFragment();
        MinePrevenanceFragment minePrevenanceFragment = new MinePrevenanceFragment();
        // Without arguments, all three ints stay 0 and modelName stays null, which falls through
        // to showing both tabs.
        if (getArguments() != null) {
            isFavValue = getArguments().getInt("isFavValue");
            isStartValue = getArguments().getInt("isStartValue");
            todoFlag = getArguments().getInt("todoFlag");
            modelName = getArguments().getString("modelName");
        }
        // The same Bundle instance is handed to both child fragments.
        Bundle bundle = new Bundle();
        bundle.putInt("todoFlag", todoFlag);
        bundle.putString("modelName", modelName);
        mineFaQiFragment.setArguments(bundle);
        minePrevenanceFragment.setArguments(bundle);

        // Only isStartValue 1 with isFavValue not 1 shows the first page alone, and the reverse
        // shows the second alone; any other pair, such as both 0 or both 1, shows both.
        if (isStartValue == 1 && isFavValue != 1) {
            pages.add(mineFaQiFragment);
            titleArray = new String[]{"我发起的"};
        } else if (isStartValue != 1 && isFavValue == 1) {
            pages.add(minePrevenanceFragment);
            titleArray = new String[]{"我关注的"};
        } else {
            pages.add(mineFaQiFragment);
            pages.add(minePrevenanceFragment);
            titleArray = new String[]{"我发起的", "我关注的"};
        }

        // Titles are bound after the pages are chosen, so the tab count matches the adapter's page
        // count.
        inittitles();
        // The child fragment manager makes the pages owned by this fragment rather than by the
        // activity.
        mAdapter = new MyAdapter(getChildFragmentManager());
        viewPagerMine.setAdapter(mAdapter);


    }


    public void inittitles() {
        tabIndicatorMine.setCommonData2(viewPagerMine, titleArray, R.color.color_title, R.color.color_ff888888);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Serves the fragments in the order they were added to pages.
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return pages.get(i);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

    }
}
