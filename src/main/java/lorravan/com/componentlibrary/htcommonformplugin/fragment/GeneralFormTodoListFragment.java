package lorravan.com.componentlibrary.htcommonformplugin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshBase;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import lorravan.com.componentlibrary.htcommonformplugin.activity.GeneralFormChildActivity;
import lorravan.com.componentlibrary.htcommonformplugin.adapter.GeneralFormAdapter;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Listiteminfo;
import lorravan.com.componentlibrary.htcommonformplugin.model.GetCommonFormListModel;
import lorravan.com.componentlibrary.htcommonformplugin.task.GetCommonFormListTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 通用表单待办（参数 com_commonform_plugin_selector_paramter_todoflag 为 "0"）或已办（"1"）列表：
 * 下拉刷新、上拉分页，点击打开表单详情。本页即列表页，getmHaveDoneListFragment 返回自身供宿主刷新。
 */
public class GeneralFormTodoListFragment extends MyBaseFragment implements IBaseCallback {
    /**
     * Page size; together with pageNum it fixes the record window that each request asks for.
     */
    private static final int COUNT_PER_PAGE = 15;
    private PullToRefreshListView listView;
    private EmptyLayout emptyLayout;
    private GeneralFormAdapter adapter;
    private final Vector<Listiteminfo> items = new Vector<>();
    private String todoFlag;
    /**
     * Zero-based page index, reset to 0 on refresh and raised by one before each pull-up request.
     */
    private int pageNum = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yiban_list;
    }

    @Override
    protected void initViews() {
        // Without arguments an empty bundle is used, so the flag falls back to "0".
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        todoFlag = bundle.getString("com_commonform_plugin_selector_paramter_todoflag", "0");
        listView = (PullToRefreshListView) findViewById(R.id.listview_hasdo);
        emptyLayout = (EmptyLayout) findViewById(R.id.layout_search_no);
        // The adapter is told whether this is the done list, which is flag "1".
        adapter = new GeneralFormAdapter(getActivity(), "1".equals(todoFlag));
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pullDownRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Raised before the request so that the next window is asked for; for example,
                // after page 0 a pull-up asks for records 15 to 29.
                pageNum++;
                request(GetCommonFormListModel.TYPE_GET_MORE_LISTDATA);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of items: position 1 opens items.get(0), while
                // position 0 and positions past the end are ignored.
                if (position - 1 >= 0 && position - 1 < items.size()) {
                    Listiteminfo item = items.get(position - 1);
                    Intent intent = new Intent(getActivity(), GeneralFormChildActivity.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("app_id", getActivity().getIntent().getStringExtra("app_id"));
                    intent.putExtra("todoflag", todoFlag);
                    // Started from the host activity, so the result arrives in that activity's
                    // onActivityResult.
                    getActivity().startActivityForResult(intent, 0);
                }
            }
        });
        pullDownRefresh();
    }

    public GeneralFormTodoListFragment getmHaveDoneListFragment() {
        // Returns this same instance.
        return this;
    }

    public void pullDownRefresh() {
        pageNum = 0;
        request(GetCommonFormListModel.TYPE_GET_ZERO_LIST);
    }

    private void request(int type) {
        Map<String, Object> param = new HashMap<>();
        param.put("context", OAConText.getInstance(getActivity()));
        param.put("app_id", getActivity().getIntent().getStringExtra("app_id"));
        param.put("todoflag", todoFlag);
        // The window is inclusive: start = 15 × page and end = 15 × (page + 1) − 1, so page 1 asks
        // for records 15 to 29.
        param.put("recordStartIndex", COUNT_PER_PAGE * pageNum);
        param.put("recordEndIndex", COUNT_PER_PAGE * (pageNum + 1) - 1);
        new GetCommonFormListModel(this).getDataFromServerByType(type, param);
    }

    @Override
    public void onSuccess(int type, Object object) {
        // Ends the refresh indicator first, even when the reply is ignored below.
        listView.onRefreshComplete();
        if (!(object instanceof GetCommonFormListTask.CommonFormList)) {
            return;
        }
        // A first-page reply replaces the rows, while a more-data reply appends to them.
        if (type == GetCommonFormListModel.TYPE_GET_ZERO_LIST) {
            items.clear();
        }
        items.addAll(((GetCommonFormListTask.CommonFormList) object).Result.toJavaList(Listiteminfo.class));
        adapter.setData(true, items);
        if (items.isEmpty()) {
            emptyLayout.showEmpty();
        } else {
            emptyLayout.hide();
        }
    }

    @Override
    public void onFail(int type, int errorCode, String message, Object object) {
        listView.onRefreshComplete();
        // The error view is shown on any failure, including a failed pull-up after rows are
        // already listed.
        emptyLayout.showError();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
