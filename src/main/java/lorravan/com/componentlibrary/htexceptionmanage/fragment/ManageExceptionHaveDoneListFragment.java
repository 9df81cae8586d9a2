/*
 * Shows a paged, pull-to-refresh list of alert records fetched by POST from the server, with a
 * search bar and filter entry points. Each onResume calls httpData, which calls getRefreshData;
 * that resets paging and builds a page-one parameter object, and getNeedParse posts it with this
 * fragment as the callback. success parses the JSON with Gson, replaces or extends
 * manageExcInfoList, and rebuilds the adapter; pulling up calls getMoreData, which requests the
 * next page. The filter fields start from the fragment arguments and can be replaced through the
 * searchQuery overloads or searchQueryAll, each of which reloads from page one.
 */
package lorravan.com.componentlibrary.htexceptionmanage.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.ILoadingLayout;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshBase;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.AppVersionConfig;
import lorravan.com.componentlibrary.htexceptionmanage.activity.ManageExceptionDetalActivity;
import lorravan.com.componentlibrary.htexceptionmanage.adapter.ManageExceptionAdapter;
import lorravan.com.componentlibrary.htexceptionmanage.entity.ManageExcInfo;
import lorravan.com.componentlibrary.htexceptionmanage.entity.ManageExceptionEntity;
import lorravan.com.componentlibrary.htexceptionmanage.entity.ManageExceptionparameter;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.interfaces.CallBackOpen;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.thread.Network;
import lorravan.com.componentlibrary.ui.main.IBottomItemSelectCallBack;
import lorravan.com.componentlibrary.unit.HTActivityUnit;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.HashMap;
import java.util.List;

/**
 * 系统异常监控信息 已办任务
 *
 */
public class ManageExceptionHaveDoneListFragment extends
        MyBaseFragment implements IBottomItemSelectCallBack,
        SearchView.OnQueryTextListener, ObserverCallBackType {


    /**
     * Request name sent with every list request and checked in success, so responses under any
     * other name are ignored.
     */
    private static final String EXCEPTIONLIST = "exceptionlist";
    private static final String TAG = "ManageExceptionHaveDoneListFragment";


    /**
     * Forwarded unchanged, together with isWaterSecurity, to the detail screen when a row is
     * tapped.
     */
    private String app_id = "";


    private int isWaterSecurity;
    /**
     * Rows behind the adapter; null until the first successful response, then extended page by
     * page.
     */
    private List<ManageExcInfo> manageExcInfoList;
    /**
     * Filter values sent with each request; when missing they default to "0" days, empty source
     * type and empty keyword, both in initViews and in searchQueryAll.
     */
    private String filterDays;
    private String sourceType;
    private String keyWord;


    private ManageExceptionAdapter adapter;
    private String manegeExceptionListUrl;
    private PullToRefreshListView mPullToRefreshListView;
    private SearchView sv_search;
    private RelativeLayout rv_serach;
    private ImageView iv_serach;
    private TextView tv_serach;
    private TextView tv_top;
    /**
     * Parameters of the latest request; success hands them to the token helper again, and the
     * searchQuery overloads treat null as no request made yet.
     */
    private ManageExceptionparameter manageExceptionparameter;
    private ManageExceptionEntity manageExceptionEntity;


    private EmptyLayout layout_search_no; // 加载样式
    /**
     * One-based page index; getRefreshData resets it to 1 and getMoreData pre-increments it.
     */
    private int pageNum = 1;
    private int pageSize = 10;


    /**
     * Cleared when a response has fewer than pageSize rows; getMoreData then stops requesting.
     */
    private boolean isHasMore = true;
    private boolean flag = true;
    private boolean isSoso = false;
    private CallBackOpen mCallBackOpen;
    /**
     * Read only in initViews, so hideSearch(true) must be called before the views are built to
     * have any effect.
     */
    private boolean hideSearch = false;
    /**
     * When true, the error view's button is left without the listener that would finish the
     * activity.
     */
    private boolean isHome = false;

    private Gson mGson = new Gson();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exception_havedown_list;

    }


    @Override
    protected void initViews() {
        // getArguments must be non-null here, or the getString calls below throw.
        Bundle bundle = getArguments();

        app_id = bundle.getString("app_id");

        isWaterSecurity = bundle.getInt("com_alert_mobileconfig_include_security");
        filterDays = bundle.getString("com_alert_plugin_selector_paramter_days") == null ? "0" : bundle.getString("com_alert_plugin_selector_paramter_days");
        sourceType = bundle.getString("com_alert_plugin_selector_paramter_sourcetype") == null ? "" : bundle.getString("com_alert_plugin_selector_paramter_sourcetype");
        keyWord = bundle.getString("com_alert_plugin_selector_paramter_title_keyword") != null ? bundle.getString("com_alert_plugin_selector_paramter_title_keyword") : "";
        //判断是否主页进来的入口
        isHome = getActivity().getIntent().getBooleanExtra("isHome", false);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_hasdo);
        sv_search = (SearchView) findViewById(R.id.sv_search);
        rv_serach = (RelativeLayout) findViewById(R.id.rv_serach);
        iv_serach = (ImageView) findViewById(R.id.iv_serach);
        tv_serach = (TextView) findViewById(R.id.tv_serach);
        tv_top = (TextView) findViewById(R.id.tv_top);
        layout_search_no = (EmptyLayout) findViewById(R.id.layout_search_no);

        // Looks up the SearchView's internal magnifier icon and text field by resource name so
        // they can be restyled; this relies on those platform ids being found.
        int searchImgId = sv_search.getContext().getResources()
                .getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon = (ImageView) sv_search.findViewById(searchImgId);
        searchIcon.setImageResource(R.drawable.mx_search_bar_icon_normal);

        int id = sv_search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) sv_search.findViewById(id);
        textView.setTextSize(14);

        rv_serach.clearFocus();
        sv_search.setQueryHint(Html.fromHtml("<font color = #999999>" + "请输入标题关键字" + "</font>"));
        // Tapping the placeholder bar hides its icon and label and expands the SearchView so it
        // takes focus.
        rv_serach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isSoso = true;
                iv_serach.setVisibility(View.GONE);
                tv_serach.setVisibility(View.GONE);

                sv_search.setVisibility(View.VISIBLE);
                //这里可以自动获取焦点
                sv_search.onActionViewExpanded();
            }
        });
        sv_search.setOnQueryTextListener(this);
        sv_search.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                return true;
            }
        });
        sv_search.setIconifiedByDefault(false);
        // BOTH enables pull-down, which calls getRefreshData, and pull-up, which calls
        // getMoreData.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置下拉刷新文本
        ILoadingLayout startLabels = mPullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示的提示

        // 设置上拉刷新文本
        ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载");// 刷新时
        endLabels.setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示

        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

                    /**
                     * 刷新
                     */
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                        getRefreshData();
                    }

                    /**
                     * 加载
                     */
                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                        getMoreData();
                    }

                });
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0,
                                    View arg1, int position, long id) {
                if (flag) {
                    // The position counts the list view's header row ahead of the data, so tapping
                    // the first record gives position 1 and index 0.
                    final ManageExcInfo item = manageExcInfoList.get(position - 1);
                    // Passed as extras to the detail activity so it can load the chosen alert.
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("app_id", app_id);
                    params.put("alertId", item.getAlertId());
                    params.put("alertTitle", item.getAlertTitle());
                    params.put("com_alert_mobileconfig_include_security", isWaterSecurity);
                    HTActivityUnit.switchTo(getActivity(), ManageExceptionDetalActivity.class,
                            params);
                }
            }
        });

        // Drops the title and search controls and lets the list fill the parent with 20-pixel side
        // margins.
        if (hideSearch) {
            tv_top.setVisibility(View.GONE);
            sv_search.setVisibility(View.GONE);
            rv_serach.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(20, 0, 20, 0);
            mPullToRefreshListView.setLayoutParams(params);

        }

    }

    /**
     * Called on every onResume, so returning to the screen always reloads from page one.
     */
    public void httpData() {
        getRefreshData();
    }

    /**
     * 下拉刷新的请求
     */
    public void getRefreshData() {
        // Emptying the list makes success replace it with the new first page instead of appending
        // to old rows.
        if (manageExcInfoList != null) {
            manageExcInfoList.clear();
        }
        isHasMore = true;
        pageNum = 1;

        // A new parameter object per request; the token helper in success receives the one for the
        // current page.
        manageExceptionparameter = new ManageExceptionparameter();
        manageExceptionparameter.setPageNum(pageNum + "");
        manageExceptionparameter.setPageSize(pageSize + "");
        manageExceptionparameter.setUserId(OAConText.getInstance(LorravanApplication.instance()).UserID);
        manageExceptionparameter.setFilterDays(filterDays);
        manageExceptionparameter.setSourceType(sourceType);


        manageExceptionparameter.setKeyWord(keyWord);

        getNeedParse();
    }

    public void getNeedParse() {
        // The URL is stored in a field because success passes it to the token helper.
        manegeExceptionListUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "sysalertinfo/getListInformation";
        // Asynchronous POST; the reply arrives in success, fail or notNetwork, tagged
        // EXCEPTIONLIST.
        AnsynHttpRequest.requestByPostWithToken(
                getActivity(), manageExceptionparameter, manegeExceptionListUrl, CHTTP.POSTWITHTOKEN, this, EXCEPTIONLIST,
                LogManagerEnum.GGENERAL.functionCode);
    }

    public void getMoreData() {

        // With no further pages it only shows a toast and ends the pull-up indicator 100 ms later,
        // sending no request.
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

        manageExceptionparameter = new ManageExceptionparameter();
        // Pre-increment: after page 1 has loaded, the first pull-up requests page 2, the next one
        // page 3.
        manageExceptionparameter.setPageNum((++pageNum) + "");
        manageExceptionparameter.setPageSize(pageSize + "");
        // Takes the user id from the activity context, while getRefreshData takes it from the
        // application instance.
        manageExceptionparameter.setUserId(OAConText.getInstance(getActivity()).UserID);
        manageExceptionparameter.setFilterDays(filterDays);
        manageExceptionparameter.setSourceType(sourceType);


        manageExceptionparameter.setKeyWord(keyWord);


        getNeedParse();
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
        // Returning false leaves submission to the SearchView; typed text never reaches keyWord
        // here, since keyword searches arrive through searchQuery(String).
        return false;
    }

    @Override
    public boolean onQueryTextChange(String arg0) {
        if (arg0.equals("")) {

        }
        // Clears the flag that a tap on the search bar set; no request is made while typing.
        isSoso = false;
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops search focus so the field does not grab input when the screen returns.
        if (sv_search != null) {
            sv_search.clearFocus();
        }
        httpData();

    }


    @Override
    public void onFragmentTabClick(int index) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Ignored until a first request has built manageExceptionparameter; otherwise replaces only
     * the keyword and reloads page one with the other filters unchanged.
     */
    public void searchQuery(String query) {
        hideSearch = false;
        if (manageExceptionparameter == null) {
            return;
        }
        this.keyWord = query;
        getRefreshData();
    }

    /**
     * Copies the values of the three known config codes into the filters; a code not present
     * leaves that filter as it was, and a null appInfo reloads with the current filters.
     */
    public void searchQuery(AppInfo appInfo) {
        hideSearch = false;
        if (manageExceptionparameter == null) {
            return;
        }
        if (appInfo != null && appInfo.getmAppVersion() != null && appInfo.getmAppVersion().getAppVersionConfigArrayList() != null) {
            List<AppVersionConfig> mList = appInfo.getmAppVersion().getAppVersionConfigArrayList();
            for (AppVersionConfig config : mList) {
                if (config.getConfig_code().equals("com_alert_plugin_selector_paramter_days")) {
                    filterDays = config.getConfig_value();
                }
                if (config.getConfig_code().equals("com_alert_plugin_selector_paramter_sourcetype")) {
                    sourceType = config.getConfig_value();
                }
                if (config.getConfig_code().equals("com_alert_plugin_selector_paramter_title_keyword")) {
                    keyWord = config.getConfig_value();
                }
            }
        }
        getRefreshData();
    }

    /**
     * Restores the same defaults initViews uses for missing arguments, then reloads page one.
     */
    public void searchQueryAll() {
        hideSearch = false;
        keyWord = "";
        sourceType = "";
        filterDays = "0";
        getRefreshData();
    }

    public void hideSearch(boolean isHide) {
        hideSearch = isHide;
    }

    public void setCallBackOpen(CallBackOpen callBackOpen) {
        mCallBackOpen = callBackOpen;
    }

    @Override
    public void success(String reqResult, int method, String requestName) {
        if (EXCEPTIONLIST.equals(requestName)) {
            // The helper yields the final response body; a null or empty result ends handling
            // here, leaving the list and the refresh indicator untouched.
            String refreshTokenJson = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(getActivity(),
                    reqResult, method, manegeExceptionListUrl, manageExceptionparameter, this, requestName,
                    LogManagerEnum.GGENERAL.functionCode);
            if (refreshTokenJson == null || refreshTokenJson.equals("")) {
                return;
            }
            reqResult = refreshTokenJson;
            layout_search_no.hide();
            mPullToRefreshListView.onRefreshComplete();
            manageExceptionEntity = mGson.fromJson(reqResult.toString(), ManageExceptionEntity.class);

            // Shows the empty view when the parsed page has no rows.
            if (manageExceptionEntity.getResult() == null || manageExceptionEntity.getResult().size() == 0)
                layout_search_no.showEmpty();
            // A page with fewer than pageSize rows, or no result, is taken as the last page.
            if (manageExceptionEntity.getResult() == null || manageExceptionEntity.getResult().size() < pageSize) {
                isHasMore = false;
            }
            // Appends when rows are already held; otherwise the list becomes the response's result
            // list, e.g. after a refresh has cleared it page 1 replaces it and page 2 is appended.
            if (manageExcInfoList != null && manageExcInfoList.size() > 0) {
                if (manageExceptionEntity.getResult() != null) {
                    manageExcInfoList.addAll(manageExceptionEntity.getResult());
                }
            } else {
                manageExcInfoList = manageExceptionEntity.getResult();
            }
            // A new adapter over the same list is set on every success instead of notifying the
            // old one.
            adapter = new ManageExceptionAdapter(manageExcInfoList, getActivity());
            mPullToRefreshListView.setAdapter(adapter);
            // The optional listener set through setCallBackOpen is told after each successful list
            // response.
            if (mCallBackOpen != null)
                mCallBackOpen.callBackOpen();
        }
    }

    @Override
    public void fail(String reqResult, int method, String requestName) {
        mPullToRefreshListView.onRefreshComplete();
        // Without a connection the no-Wi-Fi view offers a retry that shows a dialog and reloads
        // page one; with a connection the error view is shown.
        if (!Network.checkNetWork(LorravanApplication.instance().getApplicationContext())) {
            layout_search_no.setNoWifiButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                    getRefreshData();
                }

            });
            layout_search_no.showNowifi();
        } else {
            // Outside the home entry point the error button finishes the hosting activity.
            if (!isHome) {
                layout_search_no.setErrorButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
            layout_search_no.showError();
        }
    }

    @Override
    public void notNetwork() {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void callbackMainUI(String jsonString) {

    }
}
