/*
 * Wraps one WorkFlowHaveDoneListFragment child in the container view and keeps the batch-selection
 * state in step with it. initViews attaches the child, creating it only when the child manager
 * holds none. It then installs a check callback that adds or removes each toggled Doc and
 * recomputes checkIndex. After a detail screen has handled documents, initDataForPrivew empties
 * the selection and asks the child to reload from its first page.
 */
package lorravan.com.componentlibrary.fragment;

import android.content.Context;
import android.os.Bundle;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.Doc;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程待办（或已办）页：参数里的 TodoFlag 为 "0" 时是待办、"1" 时是已办。列表由子页面
 * WorkFlowHaveDoneListFragment 显示；批量处理时记录勾选的公文，checkIndex 为勾选数。
 */
public class WorkFlowFormTodoListFragment extends MyBaseFragment {

    public int checkIndex = 0;
    private WorkFlowHaveDoneListFragment mHaveDoneListFragment;
    private final List<Doc> checkedDocs = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_workflow_container;
    }

    @Override
    protected void initViews() {
        // Looking the child up first reuses the instance that the child manager restores after
        // re-creation, so a second list is not stacked into the same container.
        mHaveDoneListFragment = (WorkFlowHaveDoneListFragment) getChildFragmentManager().findFragmentById(R.id.workflow_list_container);
        if (mHaveDoneListFragment == null) {
            mHaveDoneListFragment = new WorkFlowHaveDoneListFragment();
            // The arguments are copied, so putting listType into the bundle changes only the
            // child's bundle and not this fragment's arguments.
            Bundle bundle = getArguments() == null ? new Bundle() : new Bundle(getArguments());
            bundle.putString("listType", WorkFlowHaveDoneListFragment.LIST_TODO);
            mHaveDoneListFragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction().add(R.id.workflow_list_container, mHaveDoneListFragment).commitAllowingStateLoss();
        }
        // This is set on every initViews call, for a new child and for a restored one, because the
        // callback lives only in the child instance.
        mHaveDoneListFragment.setWorkFlowAdapterCheck(new WorkFlowHaveDoneListFragment.WorkFlowAdapterCheck() {
            @Override
            public void selectAdapterCheck(Doc doc) {
                if (doc.isCheck()) {
                    checkedDocs.add(doc);
                } else {
                    checkedDocs.remove(doc);
                }
                checkIndex = checkedDocs.size();
            }
        });
    }

    public WorkFlowHaveDoneListFragment getmHaveDoneListFragment() {
        return mHaveDoneListFragment;
    }

    /**
     * 详情页处理后刷新列表并清空勾选
     */
    public void initDataForPrivew(String app_id, Context context) {
        checkedDocs.clear();
        checkIndex = 0;
        if (getArguments() != null) {
            getArguments().putString("app_id", app_id);
        }
        // The child fills its request from fields set in its own initViews, so the refresh is
        // skipped while the child has no view yet.
        if (mHaveDoneListFragment != null && mHaveDoneListFragment.getView() != null) {
            mHaveDoneListFragment.pullDownRefresh();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
