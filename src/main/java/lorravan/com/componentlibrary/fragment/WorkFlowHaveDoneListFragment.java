package lorravan.com.componentlibrary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshBase;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.InitWorkFlowFormActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.adapter.WorkFlowFormAdapter;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.Doc;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.DocSearchParameters;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.List;
import java.util.Vector;

/**
 * 流程公文列表（待办、已办、我发起的、我关注的）：按参数 listType 选择接口，下拉刷新、上拉分页、
 * 按标题搜索，点击打开流程详情。返回的 result 为公文数组，各列表的字段相同。
 */
public class WorkFlowHaveDoneListFragment extends MyBaseFragment implements ObserverCallBackType, SearchView.OnQueryTextListener {
    public static final String LIST_TODO = "todo";
    public static final String LIST_MYSTART = "mystart";
    public static final String LIST_MYFAV = "myfav";
    private static final String REQUEST_LIST = "workflowDocList";
    /**
     * This is the page size: request asks for this many records per page, and a shorter reply
     * marks the last page.
     */
    private static final int COUNT_PER_PAGE = 15;

    /**
     * 批量处理时勾选或取消一条公文的回调
     */
    public interface WorkFlowAdapterCheck {
        void selectAdapterCheck(Doc doc);
    }

    private PullToRefreshListView mPullToRefreshListView;
    private EmptyLayout layout_search_no;
    private SearchView sv_search;
    private WorkFlowFormAdapter mAdapter;
    /**
     * Backs both the adapter and the item-click lookup; a refresh replaces its contents and a
     * load-more appends to them.
     */
    private final Vector<Doc> docList = new Vector<>();
    private DocSearchParameters mParameters;
    private String listUrl;
    private String listType = LIST_TODO;
    private String app_id;
    private String todoFlag;
    private String keyWord = "";
    /**
     * Zero-based page index; page n covers records 15n to 15n+14.
     */
    private int pageNum = 0;
    /**
     * Becomes false once a page returns fewer than COUNT_PER_PAGE rows, which makes pull-up show a
     * toast instead of sending a request.
     */
    private boolean isHasMore = true;
    /**
     * Tells success whether to append the reply to docList or to replace docList with it.
     */
    private boolean isLoadMore = false;
    private WorkFlowAdapterCheck mWorkFlowAdapterCheck;

    /**
     * This may be called before or after initViews: the callback is kept in the field for an
     * adapter created later, and it is also pushed into an adapter that already exists.
     */
    public void setWorkFlowAdapterCheck(WorkFlowAdapterCheck workFlowAdapterCheck) {
        mWorkFlowAdapterCheck = workFlowAdapterCheck;
        if (mAdapter != null) {
            mAdapter.setmWorkFlowAdapterCheck(workFlowAdapterCheck);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yiban_oa_list;
    }

    @Override
    protected void initViews() {
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        listType = bundle.getString("listType", LIST_TODO);
        app_id = bundle.getString("app_id");
        // 宿主未放入参数时取流程入口的应用id
        if (app_id == null && getActivity() instanceof InitWorkFlowFormActivity) {
            app_id = ((InitWorkFlowFormActivity) getActivity()).app_id;
        }
        todoFlag = bundle.getString("com_workflow_plugin_selector_paramter_TodoFlag", "0");
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_hasdo);
        layout_search_no = (EmptyLayout) findViewById(R.id.layout_search_no);
        sv_search = (SearchView) findViewById(R.id.sv_search);
        final RelativeLayout rv_serach = (RelativeLayout) findViewById(R.id.rv_serach);
        final ImageView iv_serach = (ImageView) findViewById(R.id.iv_serach);
        final TextView tv_serach = (TextView) findViewById(R.id.tv_serach);
        // The search box stays hidden behind the placeholder row until that row is tapped; the tap
        // hides the icon and text and expands the SearchView.
        rv_serach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_serach.setVisibility(View.GONE);
                tv_serach.setVisibility(View.GONE);
                sv_search.setVisibility(View.VISIBLE);
                sv_search.onActionViewExpanded();
            }
        });
        sv_search.setOnQueryTextListener(this);

        mAdapter = new WorkFlowFormAdapter(getActivity(), "1".equals(todoFlag) || !LIST_TODO.equals(listType),
                bundle.getInt("com_workflow_mobileconfig_tabbutton_style", 1));
        mAdapter.IS_GYL = bundle.getBoolean("IS_GYL", false);
        if (mWorkFlowAdapterCheck != null) {
            mAdapter.setmWorkFlowAdapterCheck(mWorkFlowAdapterCheck);
        }
        // BOTH enables pull-down refresh and pull-up paging.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pullDownRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                pullUpLoadMore();
            }
        });
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 位置 0 为下拉刷新的头部
                if (position - 1 >= 0 && position - 1 < docList.size()) {
                    // Position 1 maps to docList[0]; the upper bound skips any click whose index
                    // falls past docList.
                    openDoc(docList.get(position - 1));
                }
            }
        });
        // Loads the first page as soon as the views exist.
        pullDownRefresh();
    }

    /**
     * 打开流程详情，详情页关闭时宿主按返回码刷新列表
     */
    private void openDoc(Doc doc) {
        // Display options are forwarded from this fragment's arguments, and each defaults to 0
        // when absent.
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        Intent intent = new Intent(getActivity(), WorkFlowFormDetalActivity.class);
        intent.putExtra("DocId", doc.getDocId());
        intent.putExtra("flowId", doc.getFlowId());
        intent.putExtra("DocType", doc.getSystemCode());
        intent.putExtra("DocTitle", doc.getDocTitle());
        intent.putExtra("IconId", doc.getIconUrl());
        intent.putExtra("TodoFlag", doc.getTodoFlag() == null ? todoFlag : doc.getTodoFlag());
        intent.putExtra("app_id", app_id);
        if (getActivity() instanceof InitWorkFlowFormActivity) {
            intent.putExtra("app_version_id", ((InitWorkFlowFormActivity) getActivity()).app_version_id);
        }
        intent.putExtra("actionButtonStyle", bundle.getInt("com_workflow_mobileconfig_actionbutton_style", 0));
        intent.putExtra("com_workflow_mobileconfig_IM_enabled", bundle.getInt("com_workflow_mobileconfig_IM_enabled", 0));
        intent.putExtra("isShare", bundle.getInt("com_workflow_mobileconfig_include_share", 0));
        intent.putExtra("isTextUrl", bundle.getInt("com_workflow_mobileconfig_docview_style", 0));
        intent.putExtra("isWaterSecurity", bundle.getInt("com_workflow_mobileconfig_include_security", 0));
        intent.putExtra("com_workflow_mobileconfig_include_options", bundle.getInt("com_workflow_mobileconfig_include_options", 0));
        intent.putExtra("com_workflow_mobileconfig_opinion_style", bundle.getInt("com_workflow_mobileconfig_opinion_style", 0));
        // The detail screen is started from the activity, not the fragment, so the result code
        // arrives in the host activity's onActivityResult.
        getActivity().startActivityForResult(intent, 0);
    }

    /**
     * This is public so the container can reload the list after a detail screen. Resetting
     * isHasMore lets paging start again after an earlier last page.
     */
    public void pullDownRefresh() {
        pageNum = 0;
        isHasMore = true;
        isLoadMore = false;
        request();
    }

    private void pullUpLoadMore() {
        if (!isHasMore) {
            Utils.toast(getActivity(), "已经是最后一页了！", Toast.LENGTH_SHORT);
            // Ends the pull animation 100 ms later, after this listener has returned, since no
            // request will complete it.
            mPullToRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }, 100);
            return;
        }
        // The page index advances before the request, so the first pull-up asks for records 15 to
        // 29.
        pageNum++;
        isLoadMore = true;
        request();
    }

    private void request() {
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        mParameters = new DocSearchParameters();
        mParameters.userId = OAConText.getInstance(getActivity()).UserID;
        mParameters.appId = app_id;
        mParameters.todoFlag = todoFlag;
        mParameters.modelName = bundle.getString("modelName", "");
        mParameters.importance = bundle.getString("com_workflow_mobileconfig_importance_workas_toreadflag", "");
        mParameters.title = keyWord;
        // The range is inclusive: pageNum 2 gives records 30 to 44.
        mParameters.recordStartIndex = COUNT_PER_PAGE * pageNum;
        mParameters.recordEndIndex = COUNT_PER_PAGE * (pageNum + 1) - 1;
        mParameters.setOthers(bundle.getString("com_workflow_mobileconfig_other_conditions"));
        String path = LIST_MYSTART.equals(listType) ? "getMySendList" : LIST_MYFAV.equals(listType) ? "getMyAttentionList" : "getDocList";
        // listUrl and mParameters are kept in fields because success passes them to
        // getFinalRequestValue together with the raw reply.
        listUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "gateway/flowClawController/transmit/" + path;
        AnsynHttpRequest.requestByPostWithToken(getActivity(), mParameters, listUrl, CHTTP.POSTWITHTOKEN, this, REQUEST_LIST,
                LogManagerEnum.GGENERAL.functionCode);
    }

    @Override
    public void success(String reqResult, int method, String requestName) {
        // Replies with another request name are ignored, and so are replies that arrive after the
        // fragment has left its activity.
        if (!REQUEST_LIST.equals(requestName) || getActivity() == null) {
            return;
        }
        String json = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(getActivity(), reqResult, method, listUrl,
                mParameters, this, requestName, LogManagerEnum.GGENERAL.functionCode);
        // An empty value ends handling here, before the pull view is completed or the list is
        // touched.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        mPullToRefreshListView.onRefreshComplete();
        JSONObject object = JSONObject.parseObject(json);
        // Any code other than 200 shows the error view and leaves docList unchanged.
        if (object.getIntValue("code") != 200) {
            layout_search_no.showError();
            return;
        }
        JSONArray array = object.getJSONArray("result");
        // A missing result array counts as an empty page.
        List<Doc> docs = array == null ? new Vector<Doc>() : array.toJavaList(Doc.class);
        if (!isLoadMore) {
            docList.clear();
        }
        docList.addAll(docs);
        // A full page of 15 keeps paging open even if it was the last page; the next pull-up then
        // returns 0 rows and closes paging.
        isHasMore = docs.size() >= COUNT_PER_PAGE;
        mAdapter.setData(true, docList);
        // The empty view depends on the whole list, so an empty load-more page after earlier pages
        // still shows the earlier rows.
        if (docList.isEmpty()) {
            layout_search_no.showEmpty();
        } else {
            layout_search_no.hide();
        }
    }

    @Override
    public void fail(String reqResult, int method, String requestName) {
        if (getActivity() == null) {
            return;
        }
        mPullToRefreshListView.onRefreshComplete();
        // The retry button restarts from page 0 with the current keyword.
        layout_search_no.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullDownRefresh();
            }
        });
        layout_search_no.showError();
    }

    @Override
    public void notNetwork() {
        if (getActivity() == null) {
            return;
        }
        mPullToRefreshListView.onRefreshComplete();
        // Works the same way as fail but uses the no-network view; retry reloads the first page.
        layout_search_no.setNoWifiButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullDownRefresh();
            }
        });
        layout_search_no.showNowifi();
    }

    @Override
    public void callbackMainUI(String jsonString) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submitted query becomes the title filter and reloads from the first page. Returning
        // false leaves the SearchView's default submit handling in place.
        keyWord = query == null ? "" : query;
        pullDownRefresh();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only clearing the box while a keyword is active reloads the unfiltered list; typing on
        // its own sends no request.
        if (TextUtils.isEmpty(newText) && !TextUtils.isEmpty(keyWord)) {
            keyWord = "";
            pullDownRefresh();
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
