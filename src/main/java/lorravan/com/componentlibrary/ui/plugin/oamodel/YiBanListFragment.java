package lorravan.com.componentlibrary.ui.plugin.oamodel;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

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
import lorravan.com.componentlibrary.ui.daiban.DocAdapter;
import lorravan.com.componentlibrary.ui.daiban.data.getdoclist.GetDocListEntity;
import lorravan.com.componentlibrary.ui.daiban.model.task.GetDocListModel;
import lorravan.com.componentlibrary.ui.detail.DetailActivity;
import lorravan.com.componentlibrary.ui.main.IBottomItemSelectCallBack;

import java.util.Vector;

public class YiBanListFragment extends MyBaseFragment implements IBaseCallback, IBottomItemSelectCallBack {
    private static final String TAG = "YiBanListFragment";
    private static final int REFRESH_DATA = 1;
    private static final int PULLDOWNTOREGRESH = REFRESH_DATA + 1;
    private Vector<Doc> vectorDoc;
    DocAdapter docAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Holds every row currently shown, in server order. It stays null until the first successful
     * response creates it, and it is later indexed directly by the item click handler.
     */
    private Vector<Doc> docListEntity;
    /**
     * When true, an empty first page shows the empty view without a retry button; otherwise the
     * empty view offers a button that reloads.
     */
    private boolean isSoso = false;
    private boolean isHaveRead = true;
    /**
     * Index of the last page requested, where 0 is the first page. It is incremented before a
     * load-more request and decremented again if that request fails, so a retry asks for the same
     * page.
     */
    private int pageNum = 0;
    private int countPerPage = 15;
    /**
     * Cleared when a response returns fewer than countPerPage rows; pull-up loading is refused
     * while it is false.
     */
    private boolean isHasMore = true;
    /**
     * Item taps open the detail screen only while this is true.
     */
    private boolean flag = true;
    public EmptyLayout layout_search_no;
    private SimpleAdapter adapter;
    private String modelName;//所在模块名

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        // A null module name is stored as an empty string, so requests built afterwards never
        // carry a null ModelName.
        if (modelName == null) {
            this.modelName = "";
        } else {
            this.modelName = modelName;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yiban_list;
    }

    @Override
    protected void initViews() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_hasdo);
        layout_search_no = (EmptyLayout) findViewById(R.id.layout_search_no);
        // 设置刷新模式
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
        // The adapter is attached empty here and only receives rows through setData once a
        // response arrives.
        docAdapter = new DocAdapter(getActivity(), isHaveRead);
        mPullToRefreshListView.setAdapter(docAdapter);

        //加载已办列表
        DocSearchParameters2 docSearchParameters = new DocSearchParameters2();
        docSearchParameters.context = OAConText.getInstance(getActivity());
        docSearchParameters.app_id = ((OAModelFragmentActivity) getActivity()).app_id;
        docSearchParameters.TodoFlag = "1";
        docSearchParameters.RecordStartIndex = 0;
        // The record range is inclusive, so with countPerPage 15 the first page is records 0 to
        // 14.
        docSearchParameters.RecordEndIndex = countPerPage - 1;
        docSearchParameters.ModelName = modelName;
        new GetDocListModel(this).getDataFromServerByType(GetDocListModel.TYPE_GET_ZERO_LIST, docSearchParameters);
        Log.d(TAG, "发起获取已办列表请求");
    }

    public void pullDownRefresh() {
        pageNum = 0;
        getRefreshData(GetDocListModel.TYPE_GET_ZERO_LIST);
    }

    /**
     * When no pages remain, no request is sent and so no callback will end the refresh.
     * onRefreshComplete is therefore posted after 100 ms to close the refreshing indicator.
     */
    private void pullUpLoadMore() {
        if (!isHasMore) {
            Utils.toast(getActivity(), "已经是最后一页了！", Toast.LENGTH_SHORT);
            mPullToRefreshListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }, 100);
            return;
        }
        // Pre-increment: from pageNum 0 this requests page 1, which is records 15 to 29.
        getMoreData(++pageNum, GetDocListModel.TYPE_GET_MORE_LISTDATA);
    }

    public void getRefreshData(int interfaceId) {
        DocSearchParameters2 docSearchParameters = new DocSearchParameters2();
        docSearchParameters.context = OAConText.getInstance(getActivity());
        docSearchParameters.app_id = ((OAModelFragmentActivity) getActivity()).app_id;
        docSearchParameters.TodoFlag = "1";
        docSearchParameters.RecordStartIndex = 0;
        // Always the first page, 0 to countPerPage - 1, whichever request type is passed in.
        docSearchParameters.RecordEndIndex = countPerPage * (1) - 1;
        docSearchParameters.ModelName = modelName;
        new GetDocListModel(this).getDataFromServerByType(interfaceId, docSearchParameters);
        Log.d(TAG, "发起获取待办列表请求:getRefreshData");

    }

    public void getMoreData(int pageNum, int interfaceId) {
        DocSearchParameters2 docSearchParameters = new DocSearchParameters2();
        docSearchParameters.context = OAConText.getInstance(getActivity());
        docSearchParameters.app_id = ((OAModelFragmentActivity) getActivity()).app_id;
        docSearchParameters.TodoFlag = "1";
        // For pageNum 2 this gives records 30 to 44.
        docSearchParameters.RecordStartIndex = countPerPage * (pageNum);
        docSearchParameters.RecordEndIndex = countPerPage * (pageNum + 1) - 1;
        docSearchParameters.ModelName = modelName;
        new GetDocListModel(this).getDataFromServerByType(interfaceId, docSearchParameters);
        Log.d(TAG, "发起获取待办列表请求:getMoreData");
    }

    @Override
    public void onSuccess(int requestTypeId, Object result) {
        Log.d(TAG, "返回获取待办列表请求");
        // The refresh indicator is closed before the result is examined, so it closes even when
        // the result is null or of an unknown type.
        mPullToRefreshListView.onRefreshComplete();
        if (requestTypeId == GetDocListModel.TYPE_GET_ZERO_LIST) {
            if (result != null) {
                GetDocListEntity doclist = (GetDocListEntity) result;
                Log.d(TAG, "取得了" + doclist.getResult().length + "条已办信息");
                if (docListEntity == null) {
                    docListEntity = new Vector<>();
                }
                // A first-page result replaces the whole list rather than appending, which keeps a
                // pull-down refresh from duplicating rows.
                docListEntity.removeAllElements();
                for (int i = 0; i < (doclist.getResult().length); i++) {
                    docListEntity.add(doclist.getResult()[i]);
                }
                // An empty first page shows the empty view. Outside search mode its button repeats
                // the pull-down refresh.
                if (doclist.getResult().length == 0) {
                    if (isSoso) {
                        layout_search_no.setShowEmptyButton(false);
                        layout_search_no.showEmpty();
                    } else {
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
                } else {
                    layout_search_no.hide();
                }
            } else {
                // A null first-page result leaves an empty list, which the size check below turns
                // into isHasMore false.
                docListEntity = new Vector<>();
            }
            // A full page means more may exist. For example, 15 rows keeps isHasMore true, while 9
            // rows sets it false and stops further pull-up loads.
            if (docListEntity.size() < countPerPage) {
                isHasMore = false;
            } else {
                isHasMore = true;
            }
            setData();
        } else if (requestTypeId == GetDocListModel.TYPE_GET_MORE_LISTDATA) {
            // A null load-more result appends nothing and leaves pageNum advanced.
            if (result != null) {
                GetDocListEntity doclist = (GetDocListEntity) result;
                Log.d(TAG, "取得了更多：" + doclist.getResult().length + "条待办信息");
                if (docListEntity == null) {
                    docListEntity = new Vector<>();
                }
                for (int i = 0; i < doclist.getResult().length; i++) {
                    docListEntity.add(doclist.getResult()[i]);
                }
                // This path only ever clears isHasMore. A full page leaves it as it was, which is
                // true, because pull-up requests are sent only while it is true.
                if (doclist.getResult().length < countPerPage) {
                    isHasMore = false;
                }
                setData();

            }
        }
    }

    /**
     * Gives the adapter the whole accumulated list and installs the click listener again on each
     * call, so the handler always reads the current docListEntity.
     */
    public void setData() {
        docAdapter.setData(true,docListEntity);
        // 点击监听
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                System.out.println("position:" + position);
                if (flag == true) {
                    Doc doc = null;
                    if (docListEntity != null) {
                        // Click positions are one ahead of list indices: position 1 maps to
                        // docListEntity element 0.
                        doc = docListEntity.get(position - 1);
                        Log.i(TAG, "doc.getDocID():" + doc.getDocID());
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DetailActivity.class);
                    // The extras pass the tapped document's identity together with the host
                    // activity's display options to the detail screen.
                    intent.putExtra("app_id", ((OAModelFragmentActivity) getActivity()).app_id);
                    intent.putExtra("DocId", doc.getDocID());
                    intent.putExtra("DocType", doc.getDocType());
                    intent.putExtra("DocTitle", doc.getDocTitle());
                    intent.putExtra("IconId", doc.getIconId());
                    intent.putExtra("TodoFlag", doc.getTodoFlag());
                    intent.putExtra("actionButtonStyle", ((OAModelFragmentActivity) getActivity()).actionButtonStyle);
                    intent.putExtra("com_workflow_mobileconfig_IM_enabled", ((OAModelFragmentActivity) getActivity()).com_workflow_mobileconfig_IM_enabled);
                    intent.putExtra("isShare", ((OAModelFragmentActivity) getActivity()).isShare);
                    intent.putExtra("isWaterSecurity", ((OAModelFragmentActivity) getActivity()).isWaterSecurity);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    @Override
    public void onFail(int requestTypeId, int statusCode, String errorMsg, Object result) {
        Log.d(TAG, "返回获取已办列表请求：错误");
        mPullToRefreshListView.onRefreshComplete();
        // Undoes the pre-increment from pullUpLoadMore so the next pull-up asks for the same page
        // again.
        if (requestTypeId == GetDocListModel.TYPE_GET_MORE_LISTDATA) {
            pageNum--;
        }
        // Without a network, the retry button reloads the first page. For any other failure, the
        // error button closes the host activity.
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
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onFragmentTabClick(int position) {

    }
}
