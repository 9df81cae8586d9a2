/*
 * Hosts one child fragment inside a FrameLayout whose id is generated at runtime. initView picks
 * up a child already attached to that container. initData creates and adds a child only when none
 * was found, passing it a copy of this fragment's arguments, or an empty Bundle. Refresh and
 * back-press requests are forwarded only while the child has a view.
 */
package lorravan.com.componentlibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 通讯录首页：以子页面承载组织机构树（UpdateUserDetailsChildFragment），并把宿主给的参数原样交给它。
 * 通讯录同步完成的广播到达时（callBoradcastReceiver），子页面重新读取本地组织机构数据。
 */
public class AddressFragment extends BaseFragment {

    private FrameLayout content;
    private UpdateUserDetailsChildFragment mChildFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = new FrameLayout(inflater.getContext());
        content.setId(View.generateViewId());
        return content;
    }

    @Override
    protected void initView() {
        mChildFragment = (UpdateUserDetailsChildFragment) getChildFragmentManager().findFragmentById(content.getId());
    }

    @Override
    protected void initData() {
        if (mChildFragment == null) {
            mChildFragment = new UpdateUserDetailsChildFragment();
            // A copy, so the child's changes do not alter this fragment's arguments.
            mChildFragment.setArguments(getArguments() == null ? new Bundle() : new Bundle(getArguments()));
            // Allows the add even after state has been saved, at the risk of it not being
            // restored.
            getChildFragmentManager().beginTransaction().add(content.getId(), mChildFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 通讯录数据同步完成后刷新组织机构树
     */
    public void callBoradcastReceiver() {
        if (mChildFragment != null && mChildFragment.getView() != null) {
            mChildFragment.initData();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when no child or child view exists, leaving the back press to the caller.
        return mChildFragment != null && mChildFragment.getView() != null && mChildFragment.onBackPressed();
    }
}
