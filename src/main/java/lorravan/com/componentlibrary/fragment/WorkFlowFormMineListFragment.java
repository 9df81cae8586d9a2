/*
 * Switches between two WorkFlowHaveDoneListFragment lists in a child container. initViews shows
 * each title only when its flag argument is 1 and puts the first list in place. Each title click
 * builds a new list fragment and replaces the current one. The list receives a copy of this
 * fragment's arguments plus a listType key.
 */
package lorravan.com.componentlibrary.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.MyBaseFragment;

/**
 * 流程“我的”页：“我发起的”（参数 com_workflow_mobileconfig_include_mystart 为 1 时）和
 * “我关注的”（com_workflow_mobileconfig_include_myfav 为 1 时）两个列表，点击标题切换。
 */
public class WorkFlowFormMineListFragment extends MyBaseFragment implements View.OnClickListener {

    private TextView tvStart;
    private TextView tvFav;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_workflow_mine;
    }

    @Override
    protected void initViews() {
        // Missing arguments behave as if both flags were 0.
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        tvStart = (TextView) findViewById(R.id.tv_mine_start);
        tvFav = (TextView) findViewById(R.id.tv_mine_fav);
        tvStart.setOnClickListener(this);
        tvFav.setOnClickListener(this);
        boolean hasStart = bundle.getInt("com_workflow_mobileconfig_include_mystart", 0) == 1;
        boolean hasFav = bundle.getInt("com_workflow_mobileconfig_include_myfav", 0) == 1;
        tvStart.setVisibility(hasStart ? View.VISIBLE : View.GONE);
        tvFav.setVisibility(hasFav ? View.VISIBLE : View.GONE);
        // Skipped when the child manager already holds a fragment here, for example after a
        // restore, so the existing list stays.
        if (getChildFragmentManager().findFragmentById(R.id.workflow_list_container) == null) {
            // The start list is the default. Only start 0 with fav 1 opens the favourites list,
            // while start 0 with fav 0 still opens the start list.
            showList(hasStart || !hasFav ? WorkFlowHaveDoneListFragment.LIST_MYSTART : WorkFlowHaveDoneListFragment.LIST_MYFAV);
        }
    }

    private void showList(String listType) {
        // The selected state marks which title belongs to the list being shown.
        tvStart.setSelected(WorkFlowHaveDoneListFragment.LIST_MYSTART.equals(listType));
        tvFav.setSelected(WorkFlowHaveDoneListFragment.LIST_MYFAV.equals(listType));
        WorkFlowHaveDoneListFragment listFragment = new WorkFlowHaveDoneListFragment();
        // Copying the bundle keeps listType out of this fragment's own arguments.
        Bundle bundle = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        bundle.putString("listType", listType);
        listFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.workflow_list_container, listFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Any click that does not come from tv_mine_fav shows the start list.
        showList(v.getId() == R.id.tv_mine_fav ? WorkFlowHaveDoneListFragment.LIST_MYFAV : WorkFlowHaveDoneListFragment.LIST_MYSTART);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
