/*
 * Shows the documents the user follows as a pull-to-refresh list. initViews reads the app id from
 * the DaiBanFragmentActivity host, sets up the list and starts the first load. Each load sends one
 * request through a throwaway BaseModel, and both onSuccess and onFail end the refresh indicator.
 * The results list is shared by the adapter and the callbacks: each successful reply replaces it
 * whole. Tapping a row opens the detail screen with that row's fields plus display settings taken
 * from the host.
 */
package lorravan.com.componentlibrary.ui.daiban;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshBase;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import lorravan.com.componentlibrary.db.BaseModel;
import lorravan.com.componentlibrary.db.BaseTaskBody;
import lorravan.com.componentlibrary.ui.daiban.MineMode.FaQiRequestBean;
import lorravan.com.componentlibrary.ui.daiban.MineMode.PrevenanceResultBean;
import lorravan.com.componentlibrary.ui.daiban.MineMode.Result;
import lorravan.com.componentlibrary.ui.daiban.model.task.GetGuanZhuTask;
import lorravan.com.componentlibrary.ui.detail.DetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的公文（GetMobileData/GetMyAttentionFlowList）：下拉刷新，点击打开公文详情。
 * 宿主须为 DaiBanFragmentActivity。
 */
public class MinePrevenanceFragment extends MyBaseFragment implements IBaseCallback {
    /**
     * Page size; one load asks for indexes 0 to COUNT - 1, that is 0 to 29.
     */
    private static final int COUNT = 30;
    private PullToRefreshListView listView;
    /**
     * Final and reused, so the adapter, built once, keeps pointing at current data after each
     * reply.
     */
    private final List<Result> results = new ArrayList<>();
    private BaseAdapter adapter;
    private String app_id;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_faqi_fragment;
    }

    @Override
    protected void initViews() {
        // The cast requires the host activity to be DaiBanFragmentActivity; the app id is read
        // once, when the views are set up.
        app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
        // The search box is hidden, and this list always sends an empty title.
        findViewById(R.id.faqi_rv_serach).setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.faqi_listview);
        // Only pulling down from the top triggers a reload; the pull-up handler is empty, so there
        // is no paging.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                load();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return results.size();
            }

            @Override
            public Object getItem(int position) {
                return results.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when one is given; otherwise it inflates a new row
                // without a parent.
                View view = convertView != null ? convertView : LayoutInflater.from(getActivity()).inflate(R.layout.listview_faqi_item, null);
                Result result = results.get(position);
                ((TextView) view.findViewById(R.id.tv_faqi_title)).setText(result.DocTitle);
                ((TextView) view.findViewById(R.id.tv_faqi_committer)).setText(result.SendFrom);
                ((TextView) view.findViewById(R.id.tv_faqi_time)).setText(result.SendDate);
                ((TextView) view.findViewById(R.id.tv_faqi_type)).setText(result.DocType);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked positions sit one ahead of the results indexes, so position 1 is
                // results[0]; position 0 and positions past the end do nothing.
                if (position - 1 < 0 || position - 1 >= results.size()) {
                    return;
                }
                Result result = results.get(position - 1);
                DaiBanFragmentActivity host = (DaiBanFragmentActivity) getActivity();
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("DocId", result.DocID);
                intent.putExtra("DocType", result.DocType);
                intent.putExtra("DocTitle", result.DocTitle);
                // Kind and IconId are sent empty from this list.
                intent.putExtra("Kind", "");
                intent.putExtra("TodoFlag", result.TodoFlag);
                intent.putExtra("IconId", "");
                intent.putExtra("sendFrom", result.SendFrom);
                intent.putExtra("sendDate", result.SendDate);
                intent.putExtra("app_id", app_id);
                // Display settings come from the host's public fields, which were filled from its
                // launch extras.
                intent.putExtra("actionButtonStyle", host.actionButtonStyle);
                intent.putExtra("com_workflow_mobileconfig_IM_enabled", host.com_workflow_mobileconfig_IM_enabled);
                intent.putExtra("isShare", host.isShare);
                intent.putExtra("isTextUrl", host.isTextUrl);
                intent.putExtra("app_version_id", host.app_version_id);
                intent.putExtra("isWaterSecurity", host.isWaterSecurity);
                startActivityForResult(intent, 0);
            }
        });
        load();
    }

    private void load() {
        FaQiRequestBean request = new FaQiRequestBean();
        request.context = OAConText.getInstance(getActivity());
        request.Title = "";
        request.TodoFlag = "0";
        request.recordStartIndex = "0";
        // The end index is sent as a string; with COUNT at 30 it is "29", so the range 0 to 29
        // covers thirty records.
        request.recordEndIndex = "" + (COUNT - 1);
        request.app_id = app_id;
        // A new model is made for each load. Its createTask ignores the type and always builds a
        // GetGuanZhuTask, and the results come back to this fragment as the callback.
        new BaseModel(this) {
            @Override
            protected BaseTaskBody createTask(int taskType, Object paramObject) {
                GetGuanZhuTask task = new GetGuanZhuTask();
                task.buildRequestParam(paramObject);
                return task;
            }
        }.getDataFromServerByType(0, request);
    }

    @Override
    public void onSuccess(int type, Object object) {
        listView.onRefreshComplete();
        // Old rows are dropped before new ones are added, so a reply replaces the list. An
        // unexpected object type or a null Result leaves the list empty.
        results.clear();
        if (object instanceof PrevenanceResultBean && ((PrevenanceResultBean) object).Result != null) {
            results.addAll(((PrevenanceResultBean) object).Result);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFail(int type, int errorCode, String message, Object object) {
        // On failure the refresh indicator stops and the old rows stay in place.
        listView.onRefreshComplete();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
