/*
 * Shows a paged list of to-do documents inside an OAModelFragmentActivity, with pull-down refresh,
 * pull-up paging and a title search box. Each request builds a DocSearchParameters2 from the host
 * activity's settings and hands it to a GetDocListModel, which reports back through onSuccess or
 * onFail on this fragment. A first-page reply replaces docListEntity and a more-data reply appends
 * to it; setData then pushes the list to the adapter. pageNum, isHasMore and the saved query are
 * shared by the refresh, load-more and search paths, so each search resets paging and stores its
 * keyword for later pages.
 */
package lorravan.com.componentlibrary.ui.plugin.oamodel;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshBase;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.entity.Doc;
import lorravan.com.componentlibrary.entity.DocSearchParameters2;
import lorravan.com.componentlibrary.ui.appcenter.model.task.AppCenterModel;
import lorravan.com.componentlibrary.ui.daiban.DocAdapter;
import lorravan.com.componentlibrary.ui.daiban.data.getdoclist.GetDocListEntity;
import lorravan.com.componentlibrary.ui.daiban.model.task.GetDocListModel;
import lorravan.com.componentlibrary.ui.detail.DetailActivity;
import lorravan.com.componentlibrary.ui.main.IBottomItemSelectCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DaiBanListFragment extends MyBaseFragment implements IBaseCallback, IBottomItemSelectCallBack,View.OnClickListener,SearchView.OnQueryTextListener {
    private SimpleAdapter adapter;
    private PullToRefreshListView mPullToRefreshListView;
    private static final String TAG = "DaiBanListFragment";

    private String modelName;// 模块名

    public String getModelName() {
        return modelName;
    }

    /**
     * A null module name is stored as an empty string, so the ModelName sent with each request is
     * never null.
     */
    public void setModelName(String modelName) {
        if (modelName == null) {
            this.modelName = "";
        } else {
            this.modelName = modelName;
        }
    }

    private Vector<Doc> vectorDoc;// 文档列表
    private int pageNum = 0;
    /**
     * Page size used for every request range and for deciding whether more pages exist.
     */
    private int countPerPage = 15;
    private boolean isHasMore = true;

    private Vector<Doc> docListEntity;
    private static final int REFRESH_DATA = 1;
    private static final int PULLDOWNTOREGRESH = 2;
    /**
     * Adapter behind the list; setData hands it the current docListEntity.
     */
    DocAdapter docAdapter;

    private boolean flag = true;
    private boolean isHaveRead;
    private boolean golink_flag;

    private SearchView sv_search;
     private RelativeLayout rv_serach;
    private ImageView iv_serach;
    private TextView tv_serach;
    private EmptyLayout layout_search_no;

    /**
     * True while a search is in progress; onSuccess uses it to decide whether an empty reply shows
     * the empty view or hides it.
     */
    private boolean isSoso=false;//标识该页面是不是为搜索页面
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_oamodel_daiban_list;
    }

    @Override
    protected void initViews() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_todo);
        layout_search_no=(EmptyLayout) findViewById(R.id.layout_search_no);
        // BOTH lets the user pull down to reload and pull up for the next page, routed to
        // pullDownRefresh and pullUpLoadMore.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        pullDownRefresh();

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        pullUpLoadMore();
                    }
                });

        // isHaveRead has not been assigned anywhere before this point, so it is still false here.
        docAdapter = new DocAdapter(getActivity(), isHaveRead);
        mPullToRefreshListView.setAdapter(docAdapter);
// 获取待办列表
        DocSearchParameters2 searchParameters = new DocSearchParameters2();

        searchParameters.context = OAConText.getInstance(getActivity());
        // The casts to OAModelFragmentActivity here and elsewhere require the fragment to be
        // hosted by that activity; any other host throws ClassCastException.
        searchParameters.app_id = ((OAModelFragmentActivity) getActivity()).app_id;
        searchParameters.TodoFlag = ((OAModelFragmentActivity) getActivity()).com_workflow_plugin_selector_paramter_TodoFlag;
        // The first page covers records 0 to countPerPage - 1 inclusive, so 0 to 14 for a page
        // size of 15.
        searchParameters.RecordStartIndex = 0;
        searchParameters.RecordEndIndex = countPerPage - 1;
        searchParameters.ModelName = modelName;
        GetDocListModel getDocListModel = new GetDocListModel(this);
        // The initial load sets no Title, so it is unfiltered; the reply arrives in onSuccess as
        // TYPE_GET_ZERO_LIST.
        getDocListModel.getDataFromServerByType(GetDocListModel.TYPE_GET_ZERO_LIST, searchParameters);
        Log.d(TAG,"发起获取待办列表请求");

        layout_search_no.hide();

        //搜索框
        sv_search=(SearchView) findViewById(R.id.sv_search);

        rv_serach=(RelativeLayout) findViewById(R.id.rv_serach);
        iv_serach=(ImageView) findViewById(R.id.iv_serach);
        tv_serach=(TextView) findViewById(R.id.tv_serach);
        // SearchView's own magnifier and text-field views have no public accessors, so their
        // framework ids are looked up by name to restyle them.
        int searchSourceTextViewId = sv_search.getContext().getResources()
                .getIdentifier("android:id/search_mag_icon", null, null);
        // 获取搜索图标，改为自己的
        ImageView icon_search = (ImageView) sv_search.findViewById(searchSourceTextViewId);
        icon_search.setImageResource(R.drawable.mx_search_bar_icon_normal);

        //获取搜索输入框
        int searchViewId = sv_search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // 获取搜索区域
        TextView textView = (TextView) sv_search.findViewById(searchViewId);
       //设置输入字体大小
        textView.setTextSize(14);
        rv_serach.clearFocus();
        sv_search.setQueryHint(Html.fromHtml("<font color = #999999>请输入标题关键字</font>"));

        // When the host activity supplies a preset title, the search box is shown at once with
        // that text; passing false to setQuery fills it without firing onQueryTextSubmit.
        if(!(((OAModelFragmentActivity) getActivity()).com_workflow_plugin_selector_paramter_Title.equals(""))){
            iv_serach.setVisibility(View.GONE);
            tv_serach.setVisibility(View.GONE);
            sv_search.setVisibility(View.VISIBLE);
            sv_search.setQuery(((OAModelFragmentActivity) getActivity()).com_workflow_plugin_selector_paramter_Title,false);
        }
//        设置点击打开输入框
        rv_serach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the search bar marks the page as a search and swaps the icon and label
                // for an expanded SearchView.
                isSoso = true;
              iv_serach.setVisibility(View.GONE);
               tv_serach.setVisibility(View.GONE);
               sv_search.setVisibility(View.VISIBLE);
                sv_search.onActionViewExpanded();

            }
        });
//        输入框文字变化事件
        sv_search.setOnQueryTextListener(this);
//        输入框关闭监听事件，拦截关闭
        sv_search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true consumes the close event, so SearchView's default behaviour of
                // clearing and collapsing does not run and the box stays open.
                return true;
            }
        });
//       搜索框默认展开
        sv_search.setIconifiedByDefault(false);

    }

    /**
     * Asks AppCenterModel for the current-user list keyed by the stored UserID, reporting back to
     * this fragment; onSuccess only acts on the two GetDocListModel request types.
     */
    public void refreshOcuData() {

        AppCenterModel getAppVerCodeModel = new AppCenterModel(DaiBanListFragment.this);
        getAppVerCodeModel.getDataFromServerByType(AppCenterModel.TYPE_GET_CURRENTOCU_LIST, OAConText.getInstance(LorravanApplication.getInstance()).UserID);
    }

    @Override
    public void onSuccess(int requestTypeId, Object result) {
        Log.d(TAG,"返回获取待办列表请求");
        // The refresh indicator is stopped before checking the type, so it ends for every reply,
        // including a null result.
        mPullToRefreshListView.onRefreshComplete();
        if (requestTypeId == GetDocListModel.TYPE_GET_ZERO_LIST) {
            if (result != null) {
                GetDocListEntity getDocListEntity = (GetDocListEntity) result;
                Log.d(TAG,"取得了"+ getDocListEntity.getResult().length +"条待办信息");

                if (docListEntity == null) {
                    docListEntity = new Vector<Doc>();
                }
                // A first-page reply replaces the list: it is cleared before the new records are
                // copied in, so a reload after scrolling through several pages starts again from
                // one page.
                docListEntity.removeAllElements();
                for (int i = 0; i < getDocListEntity.getResult().length; i++) {
                    docListEntity.add(getDocListEntity.getResult()[i]);
                }

                if(getDocListEntity.getResult().length==0){
                    // An empty result during a search shows the empty view with no button; outside
                    // a search the empty view is hidden and the list simply shows nothing.
                    if (isSoso){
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
                    }else {
                        layout_search_no.hide();
                    }
                }


                // Right after the clear, size equals the reply length, so fewer than countPerPage
                // records (say 9 of 15) means no further page is requested.
                if (docListEntity.size() < countPerPage) {
                    isHasMore = false;
                }
                setData();
            }
        } else if (requestTypeId == GetDocListModel.TYPE_GET_MORE_LISTDATA) {// 加载更多的待办信息

            if (result != null) {
                GetDocListEntity getDocListEntity = (GetDocListEntity) result;
                Log.d(TAG,"取得了更多："+ getDocListEntity.getResult().length +"条待办信息");
                if (docListEntity == null) {
                    docListEntity = new Vector<Doc>();
                }
                // A more-data reply is appended behind the pages already shown, keeping the list
                // in page order.
                for (int i = 0; i < getDocListEntity.getResult().length; i++) {
                    docListEntity.add(getDocListEntity.getResult()[i]);
                }
                if (getDocListEntity.getResult().length < countPerPage) {
                    isHasMore = false;
                }
                setData();
            }
        }
    }

    @Override
    public void onFail(int requestTypeId, int statusCode, String errorMsg, Object result) {
        Log.d(TAG,"返回获取待办列表请求：错误");
        mPullToRefreshListView.onRefreshComplete();
        if (requestTypeId == GetDocListModel.TYPE_GET_MORE_LISTDATA) {
            // A failed page load undoes the increment made in pullUpLoadMore, so the next pull-up
            // asks for the same page again.
            pageNum--;
        }
        // Without a network the no-wifi view offers a retry that reloads from the first page; for
        // other failures the error button closes the host activity instead.
        if(!Utils.isNetworkAvailable()){
            layout_search_no.setNoWifiButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pullDownRefresh();
                }
            });
            layout_search_no.showNowifi();
        }else{
            layout_search_no.setErrorButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            layout_search_no.showError();
        }
    }

    public void setData() {
        // The click listener is set again on every data update; it reads docListEntity when
        // clicked, so it always sees the current list.
        docAdapter.setData(true, docListEntity);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {

                System.out.println("position:" + position);
                if (flag) {
                    Doc doc = null;
                    if (docListEntity != null) {
                        // The listener's positions are offset by one from the data index, so row
                        // position 1 opens element 0 of docListEntity.
                        doc = docListEntity.get(position - 1);
                        Log.i("DaiBanListFragment", "doc.getDocID():" + doc.getDocID());
                    }
// 进入详情页面
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DetailActivity.class);
                    // The detail screen receives the document's identity plus display flags copied
                    // from the host activity.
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

    /**
     * Converts documents into title, type, send-date and icon maps for a SimpleAdapter; a null
     * vector yields an empty list, and every row gets the same icon, chosen by isHaveRead.
     */
    public List<Map<String, Object>> getData(Vector<Doc> vectorDoc) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        if (vectorDoc == null) {
            return list;
        }
        int length = vectorDoc.size();

        for (int i = 0; i < length; i++) {

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", vectorDoc.get(i).getDocTitle());
            map.put("info", vectorDoc.get(i).getDocType());
            map.put("time", vectorDoc.get(i).getSendDate());
            if (isHaveRead) {
                map.put("img", R.drawable.icon_email_taken);
            } else {
                map.put("img", R.drawable.icon_email);
            }
            list.add(map);
        }

        return list;
    }

    /**
     * 下拉刷新
     */
    public void pullDownRefresh() {

        // Resetting pageNum and isHasMore before the request means a later pull-up starts again
        // from page 1 after this reload.
        pageNum = 0;
        isHasMore = true;
        getRefreshData(GetDocListModel.TYPE_GET_ZERO_LIST);
    }

    /**
     * 上拉加载更多
     */
    private void pullUpLoadMore() {
        // When the last reply was short, no request is made; the refresh indicator is stopped 100
        // ms later by a posted runnable rather than directly inside the refresh callback.
        if (!isHasMore) {
            Utils.toast(getActivity(), "已经是最后一页了！", Toast.LENGTH_SHORT);
            mPullToRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.onRefreshComplete();
                }

            }, 100);
        } else {
            // The page number is advanced before the request, and onFail rolls it back if the
            // request fails.
            pageNum++;
            getMoreData(pageNum, GetDocListModel.TYPE_GET_MORE_LISTDATA);
        }
    }

    /**
     * Rebuilds the first-page request with the saved search keyword, so a pull-down during a
     * search reloads the filtered results rather than the full list.
     */
    public void getRefreshData(int requestType) {
        // 获取待办信息

        DocSearchParameters2 searchParameters = new DocSearchParameters2();

        searchParameters.context = OAConText.getInstance(getActivity());
        searchParameters.app_id = ((OAModelFragmentActivity) getActivity()).app_id;
        searchParameters.TodoFlag = ((OAModelFragmentActivity) getActivity()).com_workflow_plugin_selector_paramter_TodoFlag;
        searchParameters.RecordStartIndex = 0;
        searchParameters.RecordEndIndex = countPerPage - 1;
        searchParameters.ModelName = modelName;
        searchParameters.Title=query;
        GetDocListModel getDocListModel = new GetDocListModel(this);
        getDocListModel.getDataFromServerByType(requestType, searchParameters);
        Log.d(TAG,"发起获取待办列表请求:getRefreshData");
    }

    public void getMoreData(int pageNum, int requestType) {
        DocSearchParameters2 searchParameters = new DocSearchParameters2();
        searchParameters.context = OAConText.getInstance(getActivity());
        searchParameters.app_id = ((OAModelFragmentActivity) getActivity()).app_id;
        searchParameters.TodoFlag = ((OAModelFragmentActivity) getActivity()).com_workflow_plugin_selector_paramter_TodoFlag;
        // Page ranges are inclusive: with 15 per page, pageNum 2 requests records 30 to 44.
        searchParameters.RecordStartIndex = countPerPage * pageNum;
        searchParameters.RecordEndIndex = countPerPage * (pageNum + 1) - 1;
        searchParameters.ModelName = modelName;
        searchParameters.Title=query;
        GetDocListModel getDocListModel = new GetDocListModel(this);
        getDocListModel.getDataFromServerByType(requestType, searchParameters);
        Log.d(TAG,"发起获取待办列表请求:getMoreData");
    }

    @Override
    public void onFragmentTabClick(int index) {
    }

    public void open(int start, int end) {
        OvershootInterpolator interpolator = new OvershootInterpolator(1.2F);
        RotateAnimation animation = new RotateAnimation(start, end,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);

        animation.setFillBefore(true);
        animation.setFillAfter(true);
        animation.setDuration(1000L);
        animation.setInterpolator(interpolator);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void onScroll(int scrollY) {
    }

    @Override
    public void onClick(View arg0) {
    }


    /**
     * Starts a fresh first-page search for the given title keyword, resetting paging so later
     * pull-ups continue from page 1 of the results.
     */
    public void onSearchClick(String query) {
        // 获取待办信息

        DocSearchParameters2 searchParameters = new DocSearchParameters2();
        searchParameters.context = OAConText.getInstance(getActivity());
        searchParameters.app_id = ((OAModelFragmentActivity) getActivity()).app_id;
        searchParameters.TodoFlag = ((OAModelFragmentActivity) getActivity()).com_workflow_plugin_selector_paramter_TodoFlag;
        searchParameters.RecordStartIndex = 0;
        searchParameters.RecordEndIndex = countPerPage - 1;
        searchParameters.ModelName = modelName;
        searchParameters.Title = query;
        GetDocListModel getDocListModel = new GetDocListModel(this);
        pageNum = 0;
        isHasMore = true;
        getDocListModel.getDataFromServerByType(GetDocListModel.TYPE_GET_ZERO_LIST, searchParameters);
        sv_search.clearFocus();
//        保存关键字，供刷新和加载更多使用
        this.query=query;
    }
    /**
     * Current search keyword, empty when no search is active, sent as Title with refresh and
     * load-more requests.
     */
    public String query="";
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Runs the search and then sets isSoso from whether the submitted text is empty; returning
        // false leaves SearchView's default submit handling in place.
        onSearchClick(query);
        if(query.toString().equals("")){
            isSoso = false;
        }else{
            isSoso = true;
        }

        return false;
    }
//    输入框变化事件
    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the box reloads the unfiltered first page, because an empty keyword is sent as
        // the Title; other edits only reset the search flag until the text is submitted.
        if(newText.equals("")){
            onSearchClick(newText);
        }
        isSoso = false;
        return false;
    }

}
