package lorravan.com.componentlibrary.ui.daiban;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import lorravan.com.componentlibrary.commonx.pulltorefresh.library.ILoadingLayout;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshBase;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.entity.Doc;
import lorravan.com.componentlibrary.entity.DocSearchParameters2;
import lorravan.com.componentlibrary.homepage.DocAdapter3;
import lorravan.com.componentlibrary.ui.daiban.data.getdoclist.GetDocListEntity;
import lorravan.com.componentlibrary.ui.daiban.model.task.GetDocListModel;
import lorravan.com.componentlibrary.ui.detail.DetailActivity;
import lorravan.com.componentlibrary.ui.main.IBottomItemSelectCallBack;

import java.util.ArrayList;
import java.util.Vector;

public class YiBanListFragment extends MyBaseFragment implements IBaseCallback, IBottomItemSelectCallBack, SearchView.OnQueryTextListener {
    private static final int REFRESH_DATA = 1;
    private static final int PULLDOWNTOREGRESH = 2;
    private static final String TAG = "YiBanListFragment";
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Backing list for the adapter: a first-page reply refills it, a load-more reply appends to
     * it, and item clicks index into it.
     */
    private Vector<Doc> docListEntity;
    private DocAdapter3 docAdapter;
    private SearchView sv_search;
    private RelativeLayout rv_serach;
    private ImageView iv_serach;
    private TextView tv_serach;
    private EmptyLayout layout_search_no;
    private boolean isHaveRead = true;
    /**
     * Zero-based index of the last page requested; getMoreData turns it into a record range of
     * countPerPage rows.
     */
    private int pageNum = 0;
    private int countPerPage = 15;
    /**
     * Cleared when a reply returns fewer than countPerPage rows; while false, pulling up only
     * shows a toast and sends nothing.
     */
    private boolean isHasMore = true;
    private boolean flag = true;
    /**
     * True while a non-empty search is active; an empty first page then shows the empty view
     * without its retry button.
     */
    private boolean isSoso = false;
    private String modelName = "";
    /**
     * Filter reused by getRefreshData and getMoreData, so paging and refreshes keep the current
     * search.
     */
    private String searchTitle = "";
    private String searchModelName = "";
    /**
     * Accumulator for addElement, which keeps the order items first arrive in and skips repeats.
     */
    private Vector<Doc> vectorDoc;
    private SimpleAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yiban_oa_list;
    }

    @Override
    protected void initViews() {
        // The cast requires the host to be a DaiBanFragmentActivity; several reads below depend on
        // the same cast.
        if (((DaiBanFragmentActivity) getActivity()).todoFlag == 1){
            modelName = ((DaiBanFragmentActivity) getActivity()).modelName;
        }
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_hasdo);

        sv_search = (SearchView) findViewById(R.id.sv_search);
        rv_serach = (RelativeLayout) findViewById(R.id.rv_serach);
        iv_serach = (ImageView) findViewById(R.id.iv_serach);
        tv_serach = (TextView) findViewById(R.id.tv_serach);
        layout_search_no = (EmptyLayout) findViewById(R.id.layout_search_no);

        // Looks up the framework's internal SearchView ids by name at runtime, to swap the
        // magnifier icon and shrink the query text to 14.
        int id = sv_search.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchViewIcon = (ImageView) sv_search.findViewById(id);
        searchViewIcon.setImageResource(R.drawable.mx_search_bar_icon_normal);
        int editTextId = sv_search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView editText = (TextView) sv_search.findViewById(editTextId);
        editText.setTextSize(14);
        rv_serach.clearFocus();
        sv_search.setQueryHint(Html.fromHtml("<font color = #999999>请输入标题关键字</font>"));
        // With a preset model name the search field is shown at once with that name as its query;
        // passing false fills the text without submitting it.
        if (!modelName.equals("")){
            iv_serach.setVisibility(View.GONE);
            tv_serach.setVisibility(View.GONE);
            sv_search.setVisibility(View.VISIBLE);
            sv_search.setQuery(modelName,false);
        }
        // Tapping the placeholder bar hides its icon and label, marks search mode and expands the
        // real SearchView in their place.
        rv_serach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSoso = true;
                iv_serach.setVisibility(View.GONE);
                tv_serach.setVisibility(View.GONE);
                sv_search.setVisibility(View.VISIBLE);
                sv_search.onActionViewExpanded();
            }
        });
        sv_search.setOnQueryTextListener(this);
        // Returning true consumes the close event, so the SearchView keeps its default close
        // behaviour from running.
        sv_search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return true;
            }
        });

        sv_search.setIconifiedByDefault(false);
        // BOTH turns on both gestures: pulling down runs pullDownRefresh and pulling up runs
        // pullUpLoadMore.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 下拉 刷新
        ILoadingLayout startLabels = mPullToRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示的提示
        // 上拉 加载更多
        ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载");// 加载时
        endLabels.setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示

        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 下拉刷新
                        pullDownRefresh();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 上拉加载更多
                        pullUpLoadMore();
                    }
                });

        ((EmptyLayout) getRootView()).setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullDownRefresh();
            }});

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Opens the detail screen only while flag is set.
                if (flag) {
                    Doc doc = null;
                    if (docListEntity != null) {
                        // List positions are offset by one from docListEntity, so position 1 opens
                        // element 0.
                        doc = docListEntity.get(position - 1);
                        Log.i(TAG, "doc.getDocID():" + doc.getDocID());
                    }
                    // Passes the document's own fields plus the host activity's settings through
                    // to DetailActivity.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DetailActivity.class);
                    intent.putExtra("DocId", doc.getDocID());
                    intent.putExtra("DocType", doc.getDocType());
                    intent.putExtra("DocTitle", doc.getDocTitle());
                    intent.putExtra("Kind", doc.getKind());
                    intent.putExtra("TodoFlag", doc.getTodoFlag());
                    intent.putExtra("sendFrom", doc.getSendFrom());
                    intent.putExtra("sendDate", doc.getSendDate());
                    intent.putExtra("app_id", ((DaiBanFragmentActivity) getActivity()).app_id);
                    intent.putExtra("actionButtonStyle", ((DaiBanFragmentActivity) getActivity()).actionButtonStyle);
                    intent.putExtra("com_workflow_mobileconfig_IM_enabled", ((DaiBanFragmentActivity) getActivity()).com_workflow_mobileconfig_IM_enabled);
                    intent.putExtra("isShare", ((DaiBanFragmentActivity) getActivity()).isShare);
                    intent.putExtra("isTextUrl", ((DaiBanFragmentActivity) getActivity()).isTextUrl);
                    intent.putExtra("app_version_id", ((DaiBanFragmentActivity) getActivity()).app_version_id);
                    intent.putExtra("isWaterSecurity", ((DaiBanFragmentActivity) getActivity()).isWaterSecurity);

                    //IconId屏蔽icon
                    if (doc.getIconId() != null && !"".equals(doc.getIconId()) && (doc.getIconId().endsWith(".png") || doc.getIconId().endsWith(".jpg"))) {
                        // IconId is forwarded only when it ends in .png or .jpg; any other value,
                        // including null, is sent as an empty string.
                        intent.putExtra("IconId", doc.getIconId());

                    } else {
                        intent.putExtra("IconId", "");
                    }
                    startActivityForResult(intent, 0);
                }
            }

        });


        docAdapter = new DocAdapter3(getActivity(), isHaveRead);
        mPullToRefreshListView.setAdapter(docAdapter);

        // First request covers records 0 to countPerPage - 1, which is 0 to 14. It also seeds
        // searchTitle and searchModelName, so a later pull-down repeats the same model filter.
        DocSearchParameters2 docSearchParameters = new DocSearchParameters2();
        docSearchParameters.context = OAConText
                .getInstance(getActivity());
        docSearchParameters.TodoFlag = "1";
        docSearchParameters.RecordStartIndex = 0;
        docSearchParameters.Title = "" ;
        docSearchParameters.ModelName = modelName ;
        searchTitle = docSearchParameters.Title;
        searchModelName = docSearchParameters.ModelName;
        docSearchParameters.RecordEndIndex = countPerPage - 1;
        docSearchParameters.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
        new GetDocListModel(this).getDataFromServerByType(GetDocListModel.TYPE_GET_ZERO_LIST, docSearchParameters);
        Log.d(TAG, "发起获取已办列表请求");
        layout_search_no.hide();

    }

    public void addElement(Doc[] newregitems) {

        // Created on first use; later calls append to the same Vector.
        if (vectorDoc == null) {
            vectorDoc = new Vector<Doc>();
        }

        int len = newregitems.length;
        for (int i = 0; i < len; i++) {
            // An item is added only if it is non-null and not already present, with presence
            // decided by contains and therefore by Doc's equals.
            if (!vectorDoc.contains(newregitems[i]) && newregitems[i] != null) {
                vectorDoc.addElement(newregitems[i]);
            }
        }

        // docListEntity then points to the same Vector, so later appends show up in both.
        docListEntity = vectorDoc;
    }


    // 下拉刷新
    public void pullDownRefresh() {
        // Also runs from the error, empty and no-network retry buttons, so each retry restarts
        // from page 0 with the saved filter.
        pageNum = 0;
        getRefreshData(GetDocListModel.TYPE_GET_ZERO_LIST);
    }

    // 上拉加载更多
    private void pullUpLoadMore() {
        // Nothing more to fetch: onRefreshComplete is posted 100 ms later to close the pull-up
        // indicator, and no request is sent.
        if (!isHasMore) {
            Utils.toast(getActivity(), "已经是最后一页了！", Toast.LENGTH_SHORT);
            mPullToRefreshListView.postDelayed(new Runnable() {
                public void run() {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }, 100);
            return;
        }
        // pageNum is advanced before the request is sent. Every first page resets it to 0.
        pageNum++;
        getMoreData(pageNum, GetDocListModel.TYPE_GET_MORE_LISTDATA);
    }

    // 刷新
    public void getRefreshData(int requestType) {
        // Always asks for the first range 0 to countPerPage - 1, whatever pageNum holds, using the
        // saved title and model filter.
        DocSearchParameters2 docSearchParameters = new DocSearchParameters2();
        docSearchParameters.context = OAConText
                .getInstance(getActivity());
        docSearchParameters.TodoFlag = "1";
        docSearchParameters.RecordStartIndex = 0;
        docSearchParameters.RecordEndIndex = countPerPage - 1;
        docSearchParameters.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
        docSearchParameters.Title = searchTitle;
        docSearchParameters.ModelName = searchModelName;
        new GetDocListModel(this).getDataFromServerByType(requestType, docSearchParameters);
        Log.d(TAG, "发起获取待办列表请求:getRefreshData");
    }

    // 加载
    public void getMoreData(int newIndex, int requestType) {

        DocSearchParameters2 docSearchParameters = new DocSearchParameters2();
        docSearchParameters.context = OAConText
                .getInstance(getActivity());
        docSearchParameters.TodoFlag = "1";
        // Range for page n is countPerPage*n to countPerPage*(n+1)-1; for n = 2 and 15 per page
        // that is records 30 to 44.
        docSearchParameters.RecordStartIndex = countPerPage * newIndex;
        docSearchParameters.RecordEndIndex = countPerPage * (newIndex + 1) - 1;
        docSearchParameters.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
        docSearchParameters.Title = searchTitle;
        docSearchParameters.ModelName = searchModelName;
        new GetDocListModel(this).getDataFromServerByType(requestType, docSearchParameters);
        Log.d(TAG, "发起获取待办列表请求:getMoreData");
    }


    @Override
    public void onSuccess(int requestTypeId, Object result) {
        Log.d(TAG, "返回获取待办列表请求");
        // Stops the pull indicator first, so it closes whichever branch follows.
        mPullToRefreshListView.onRefreshComplete();
        if (requestTypeId == GetDocListModel.TYPE_GET_ZERO_LIST) { //刷新
            if (null != result) {
                GetDocListEntity getDocListEntity = (GetDocListEntity) result;
                Log.d(TAG, "取得了" + getDocListEntity.getResult().length + "条已办信息");
                if(docListEntity == null){
                    docListEntity = new Vector<Doc>();
                }
                // Reuses the existing Vector and clears it in place, so the first page replaces
                // rather than extends the list.
                docListEntity.removeAllElements();
                for (int a = 0; a < getDocListEntity.getResult().length; a++) {
                    docListEntity.add(getDocListEntity.getResult()[a]);
                }
                // An empty reply picks the empty view: during a search it has no button; otherwise
                // its button reloads through pullDownRefresh.
                if (getDocListEntity.getResult().length == 0){
                    if(isSoso){
                        layout_search_no.setShowEmptyButton(false);
                        layout_search_no.showEmpty();
                    }else {
                        layout_search_no.setEmptyButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pullDownRefresh();
                            }
                        });
                        layout_search_no.setShowEmptyButton(true);
                        layout_search_no.showEmpty();
                        layout_search_no.setShowEmptyButton(true);
                    }
                }else {
                    layout_search_no.hide();
                }
            }
            else {
                // A null first-page reply leaves an empty list, which the size check below turns
                // into isHasMore = false.
                docListEntity = new Vector<Doc>();
            }
            pageNum = 0;
            // A short first page means there is nothing after it. Example: 9 rows are fewer than
            // 15, so isHasMore becomes false; exactly 15 rows allow another pull-up.
            if (docListEntity.size() < countPerPage) {
                isHasMore = false;
            } else {
                isHasMore = true;
            }

            setData();

        } else if (requestTypeId == GetDocListModel.TYPE_GET_MORE_LISTDATA) { //加载更多
            if (result != null) {
                GetDocListEntity getDocListEntity = (GetDocListEntity) result;
                Log.d(TAG, "取得了更多：" + getDocListEntity.getResult().length + "条待办信息");
                if(docListEntity == null){
                    docListEntity = new Vector<Doc>();
                }
                // Load-more rows are appended without a duplicate check.
                for (int a = 0; a < getDocListEntity.getResult().length; a++) {
                    docListEntity.add(getDocListEntity.getResult()[a]);
                }

                // Only a short page clears isHasMore; a full page of 15 leaves the current value
                // in place.
                if (getDocListEntity.getResult().length < countPerPage) {
                    isHasMore = false;
                }
                setData();

            }
        }
        ((EmptyLayout) getRootView()).hide();
    }

    /**
     * Returns a new ArrayList copy of the vector, or an empty list when the vector is null.
     */
    public ArrayList<Doc> getData(Vector<Doc> vector) {
        if (vector == null) {
            return new ArrayList<Doc>();
        }
        return new ArrayList<Doc>(vector);

    }

    public void setData() {
        // Hands the adapter the live docListEntity Vector rather than a copy.
        docAdapter.setData(true, docListEntity);
    }


    @Override
    public void onFail(int requestTypeId, int statusCode, String content, Object result) {
        Log.d(TAG, "返回获取已办列表请求：错误");
        mPullToRefreshListView.onRefreshComplete();
        // Undoes the increment made in pullUpLoadMore, so the next pull-up asks for the same page
        // again.
        if (requestTypeId == GetDocListModel.TYPE_GET_MORE_LISTDATA) {
            pageNum--;
        }
        // With no network the no-wifi view retries through pullDownRefresh; any other failure
        // shows the error view, whose button finishes the host activity.
        if (!Utils.isNetworkAvailable()) {
            layout_search_no.setNoWifiButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pullDownRefresh();
                }
            });
            layout_search_no.showNowifi();
        } else {
            layout_search_no.setErrorButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            layout_search_no.showError();
        }
    }

    @Override
    public void onFragmentTabClick(int position) {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Sends a first-page request filtered by the typed title. The saved filter is updated so
        // later refreshes and load-more keep this query, and searchModelName takes the fresh
        // parameter object's ModelName instead of modelName.
        DocSearchParameters2 docSearchParameters = new DocSearchParameters2();
        docSearchParameters.context = OAConText
                .getInstance(getActivity());
        docSearchParameters.TodoFlag = "1";
        docSearchParameters.RecordStartIndex = 0;
        docSearchParameters.Title = query+"" ;
        searchTitle = docSearchParameters.Title;
        searchModelName = docSearchParameters.ModelName;
        docSearchParameters.RecordEndIndex = countPerPage - 1;
        docSearchParameters.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
        new GetDocListModel(this).getDataFromServerByType(GetDocListModel.TYPE_GET_ZERO_LIST, docSearchParameters);
        sv_search.clearFocus();
        // An empty submission counts as leaving search mode, so an empty result then shows the
        // retry button.
        if (query.toString().equals("")){
            isSoso = false ;
        }else {
            isSoso = true ;

        }

        // Returning false leaves the SearchView's own submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only a cleared field triggers a request: the first page is fetched with a fresh
        // parameter object, and its Title and ModelName become the saved filter.
        if (newText.equals("")) {
            DocSearchParameters2 docSearchParameters = new DocSearchParameters2();
            docSearchParameters.context = OAConText
                    .getInstance(getActivity());
            docSearchParameters.TodoFlag = "1";
            docSearchParameters.RecordStartIndex = 0;
            docSearchParameters.RecordEndIndex = countPerPage - 1;
            docSearchParameters.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
            searchTitle = docSearchParameters.Title;
            searchModelName = docSearchParameters.ModelName;
            new GetDocListModel(this).getDataFromServerByType(GetDocListModel.TYPE_GET_ZERO_LIST, docSearchParameters);
            sv_search.clearFocus();

        }
        // Any text change leaves search mode; submitting non-empty text sets it again.
        isSoso = false ;
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sv_search != null) {
            // Guards against onResume running before initViews has assigned sv_search.
            sv_search.clearFocus();

        }
    }
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
