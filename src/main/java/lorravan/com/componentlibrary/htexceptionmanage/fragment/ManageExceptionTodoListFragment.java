/*
 * Hosts the alert list as a child fragment in the shared container layout, passing its own
 * arguments through unchanged.
 */
package lorravan.com.componentlibrary.htexceptionmanage.fragment;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.MyBaseFragment;

/**
 * 提醒中心首页：以子页面显示提醒列表（ManageExceptionHaveDoneListFragment），参数原样交给列表页
 */
public class ManageExceptionTodoListFragment extends MyBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_workflow_container;
    }

    @Override
    protected void initViews() {
        // The list is added only when the container is empty, so a recreated view whose child
        // fragment was restored does not get a second list stacked on it. commitAllowingStateLoss
        // lets the add go through even after state has been saved.
        if (getChildFragmentManager().findFragmentById(R.id.workflow_list_container) == null) {
            ManageExceptionHaveDoneListFragment listFragment = new ManageExceptionHaveDoneListFragment();
            listFragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.workflow_list_container, listFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
