/*
 * Shows a paged list of to-do documents inside a sliding drawer, with a grid of shortcut tiles
 * above it and a search box. initViews wires the views and listeners and sends the first
 * TYPE_GET_ZERO_LIST request through GetDocListModel. It then calls initData, which builds the
 * tiles on a background thread and posts REFRESH_DATA to the handler; the handler binds the grid
 * and asks the server for a count badge for some tiles through setAngleNumber. Server replies
 * arrive in onSuccess or onFail, which fill the static docListEntity vector and update the list
 * adapter, the empty layout and the tab marker. modelName and searchTitle hold the current filter
 * so that refresh and load-more requests repeat it, and pageNum and isHasMore track paging.
 */
package lorravan.com.componentlibrary.ui.daiban;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.ILoadingLayout;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshBase;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;

import lorravan.com.componentlibrary.ApplicationCenter.ProxyDealApplicationPlugin;
import lorravan.com.componentlibrary.MyView.EmptyLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.MyBaseFragment;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.AppVersionConfig;
import lorravan.com.componentlibrary.entity.Doc;
import lorravan.com.componentlibrary.entity.DocSearchParameters2;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.homepage.BinnerBitmapMessage;
import lorravan.com.componentlibrary.homepage.DocAdapter3;
import lorravan.com.componentlibrary.ui.appcenter.AppCenterSelectActivity;
import lorravan.com.componentlibrary.listener.ObserverCallBack;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.ui.applicationcenter.ApplicationDown;
import lorravan.com.componentlibrary.ui.daiban.data.getdoclist.GetDocListEntity;
import lorravan.com.componentlibrary.ui.daiban.model.task.GetDocListModel;
import lorravan.com.componentlibrary.ui.detail.DetailActivity;
import lorravan.com.componentlibrary.ui.main.IBottomItemSelectCallBack;
import lorravan.com.componentlibrary.unit.ActivityUnit;
import lorravan.com.componentlibrary.unit.BitmapLoader;
import lorravan.com.componentlibrary.unit.DeviceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.widget.AlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 待办列表Fragment
 */
public class DaiBanListFragment extends MyBaseFragment implements IBaseCallback, IBottomItemSelectCallBack, View.OnClickListener, IScrollListener, SearchView.OnQueryTextListener {
    private static final String TAG = "DaiBanListFragment";
    private GridView mGridView;
    private GridViewAdapter mGridviewHandleAdapter;
    private SlidingDrawer mDrawer;
    private ImageView mHandle;

    private SimpleAdapter adapter;

    private SearchView sv_search;
    private RelativeLayout rv_serach;
    private ImageView iv_serach;
    private TextView tv_serach;
    private boolean golink_flag;
    /**
     * Zero-based index of the last page asked for by load-more. It is reset to 0 on every
     * first-page load, raised before a load-more request and lowered again by onFail.
     */
    private int pageNum = 0;
    /**
     * Page size used for every request range: page n covers records 15n through 15n+14, so page 2
     * asks for 30 to 44.
     */
    private int countPerPage = 15;
    private PullToRefreshListView mPullToRefreshListView;
    private DocAdapter3 docAdapter;
    /**
     * Cleared once a response returns fewer than countPerPage records, and set again when a first
     * page is loaded. While cleared, pull-up only shows the last-page toast.
     */
    private boolean isHasMore = true;
    /**
     * Gates the list item click handler; it starts true and no code in this class changes it.
     */
    private boolean flag = true;
    /**
     * Accumulator used only by addElement, which keeps adding to it across calls and then points
     * docListEntity at this same vector.
     */
    private Vector<Doc> vectorDoc;
    /**
     * Static, so it is shared by every instance of this fragment and read by getItemtCount. It
     * holds the documents in display order, and list positions are offset by one against it.
     */
    public static Vector<Doc> docListEntity;
    /**
     * Passed to DocAdapter3 when the adapter is built; nothing in this class assigns it, so the
     * adapter receives false.
     */
    private boolean isHaveRead;
    /**
     * Counts taps on the search area and query-text changes; onQueryTextChange skips its reload
     * when the count is exactly 1.
     */
    private int i = 0;
    /**
     * Message code posted by initData once the tile list is complete.
     */
    private static final int REFRESH_DATA = 1;
    private static final int PULLDOWNTOREGRESH = 2;
    /**
     * Tile list for the grid. It is filled on initData's worker thread and only handed to a
     * GridViewAdapter after the REFRESH_DATA message reaches the handler.
     */
    private ArrayList<BinnerBitmapMessage> currentOcuList = new ArrayList<BinnerBitmapMessage>(); // 存放界面中显示的项


    /**
     * True while the list is meant to show a search result; onSuccess uses it to decide whether
     * the empty view offers a retry button.
     */
    private boolean isSoso = false;
    /**
     * Keyword sent as Title by getRefreshData and getMoreData, so pull-down and pull-up repeat the
     * current search.
     */
    private String searchTitle = "";
    private EmptyLayout layout_search_no;
    private EmptyLayout el_layout;

    public String modelName = "";

    //用于处理应用中心的插件代理
    public ProxyDealApplicationPlugin mProxyDealApplication;

    //AppInfo的集合
    public ArrayList<AppInfo> mcurrentOcuList;

    //用于展示AppInfo的数据层
    public AppliationCenterDao appliationCenterDao;

    @Override
    protected int getLayoutId() {
        // Layout that must contain the drawer, grid, search views, empty layouts and the
        // listview_todo list looked up in initViews.
        return R.layout.fragment_daiban_oa_list;
    }

    @Override
    protected void initViews() {
        // Views are looked up first, then listeners are attached, then the first page is
        // requested, and initData runs last, so both network replies arrive after every view and
        // the list adapter exist.
        Log.d("initViews", "initViews ------------------------------------>");
        mDrawer = (SlidingDrawer) findViewById(R.id.daiban_slidingDrawer_daiban_list);
        mHandle = (ImageView) findViewById(R.id.daiban_imageviewHandle_daiban_list);
        layout_search_no = (EmptyLayout) findViewById(R.id.layout_search_no);
        el_layout = (EmptyLayout) findViewById(R.id.el_layout);
        if (((DaiBanFragmentActivity) getActivity()).todoFlag == 0) {
            modelName = ((DaiBanFragmentActivity) getActivity()).modelName;
        }

        //滑动按钮
        mHandle.setOnClickListener(this);

        mGridView = (GridView) findViewById(R.id.daiban_gridview_daibanlist);
        sv_search = (SearchView) findViewById(R.id.daiban_sv_search);
        rv_serach = (RelativeLayout) findViewById(R.id.daiban_rv_serach);
        iv_serach = (ImageView) findViewById(R.id.daiban_iv_serach);
        tv_serach = (TextView) findViewById(R.id.daiban_tv_serach);

        // Values 0 and 1 both make the grid visible; any other value leaves the visibility set in
        // the layout.
        if (((DaiBanFragmentActivity) getActivity()).customerShortcuts == 0) {
            mGridView.setVisibility(View.VISIBLE);
        } else if (((DaiBanFragmentActivity) getActivity()).customerShortcuts == 1) {
            mGridView.setVisibility(View.VISIBLE);
        }
        // 设置查询控件SearchView 调用控件后 进行输入是不填充焦点的
        int id = sv_search.getContext().getResources().getIdentifier(
                "android:id/search_mag_icon", null, null);
        // The magnifier icon and the text field are internal SearchView children, so their ids are
        // resolved by name at runtime before they can be restyled.
        ImageView mv = (ImageView) sv_search.findViewById(id);
        mv.setImageResource(R.drawable.mx_search_bar_icon_normal); // 更换图标
        sv_search.setQueryHint(Html.fromHtml("<font color = #999999>" + "请输入标题关键字" + "</font>"));
        // 获取到TextView的ID
        int textViewID = sv_search.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // Same runtime id lookup, here for the query text field so its font size can be set.
        TextView textView = (TextView) sv_search.findViewById(textViewID);
        // 设置输入框字体大小
        textView.setTextSize(14);

        rv_serach.setVisibility(View.VISIBLE);
        // A preset module name shows the search box filled with it. The query listener is attached
        // only later, so this setQuery does not reach onQueryTextChange, and passing false means
        // no submit is fired.
        if (!modelName.equals("")) {
            iv_serach.setVisibility(View.GONE);
            tv_serach.setVisibility(View.GONE);
            sv_search.setVisibility(View.VISIBLE);
            sv_search.setQuery(modelName, false);
        }
        // Tapping the collapsed search area swaps the icon and label for the expanded SearchView,
        // marks the screen as searching, raises the tap counter and opens the soft keyboard on it.
        rv_serach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                i++;
                isSoso = true;
                iv_serach.setVisibility(View.GONE);
                tv_serach.setVisibility(View.GONE);
                sv_search.setVisibility(View.VISIBLE);
                sv_search.onActionViewExpanded();

                InputMethodManager imm = (InputMethodManager) sv_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(sv_search, 0);
            }
        });
        sv_search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true consumes the close event, so the SearchView does not run its own
                // close handling.
                return true;
            }
        });
        // 去除输入框下划线
        if (sv_search != null) {
            // Reaches the private mSearchPlate field by reflection to make the underline
            // background transparent; if the field cannot be read, the exception is logged and the
            // default background stays.
            try {
                Field field = sv_search.getClass().getDeclaredField("mSearchPlate");
                field.setAccessible(true);
                View mView = (View) field.get(sv_search);
                mView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sv_search.setOnQueryTextListener(this);
        sv_search.setIconifiedByDefault(false); // 设为true会默认显示一个搜索图标，点击后再显示搜索框
        // The drawer starts closed; onSuccess opens it with animateOpen once a reply arrives.
        mDrawer.close();

        // 设置监听器
        // 设置抽屉导航打开时的动画
        mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                // Rotation from 180 to 0 degrees when the drawer opens; the close listener uses
                // the reverse range.
                open(180, 0);
            }
        });
        // 设置抽屉导航关闭时的动画
        mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                open(0, 180);
            }
        });

        //点击菜单按钮
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,final View view,final  int position, long id) {
                // Tile 0 is the unfiltered entry: it clears both filters and reloads the first
                // page with an empty ModelName.
                if (position == 0) {
                    modelName = "";
                    searchTitle = "";
                    DocSearchParameters2 model = new DocSearchParameters2();
                    model.context = OAConText.getInstance(getActivity());
                    model.TodoFlag = "0";
                    model.RecordStartIndex = 0;
                    model.RecordEndIndex = countPerPage - 1;
                    model.ModelName = "";
                    model.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
                    GetDocListModel dbModel = new GetDocListModel(DaiBanListFragment.this);
                    dbModel.getDataFromServerByType(GetDocListModel.TYPE_GET_ZERO_LIST, model);
                    mDrawer.close();
                } else if (position == currentOcuList.size() - 1 &&
                        ((DaiBanFragmentActivity) getActivity()).customerShortcuts == 1) {
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("app_id", ((DaiBanFragmentActivity) getActivity()).app_id);
                    maps.put("todoFlag", "0");
                    ActivityUnit.switchTo(getActivity(), AppCenterSelectActivity.class, 19, maps);
                } else {
                    // Other tiles are read from the adapter's own list at the tapped position, not
                    // from currentOcuList.
                    GridViewAdapter mGridviewUswalMostAdapter = (GridViewAdapter) mGridView.getAdapter();
                    BinnerBitmapMessage mBinnerBitmapMessage = mGridviewUswalMostAdapter.getCurrentOcuList().get(position);


                    // Tiles whose app has one of these three workflow plugin codes are handed to
                    // the plugin proxy. Any other tile only reloads the list, and only when both
                    // its appid and Caption are non-null.
                    if (mBinnerBitmapMessage.appInfo != null && (mBinnerBitmapMessage.appInfo.getPlugin_code().equals("com_workflow_plugin_startor") || mBinnerBitmapMessage.appInfo.getPlugin_code().equals("com_workflow_plugin_H5_startor") || mBinnerBitmapMessage.appInfo.getPlugin_code().equals("com_workflow_plugin_opinions"))) {
                        mProxyDealApplication = new ProxyDealApplicationPlugin(getActivity());
                        try {
                            // The app is taken from the tapped tile itself.
                            int applicationCenterResult = mProxyDealApplication.applicationCenterProxy(mBinnerBitmapMessage.appInfo);

                            final AppInfo mAppInfo = mBinnerBitmapMessage.appInfo;

                            // The proxy result picks the follow-up. OPENED does nothing more,
                            // DOWNLOAD offers a download, and UPGRADE offers a download or "暂不升级".
                            switch (applicationCenterResult) {
                                case ProxyDealApplicationPlugin.OPENED:
                                    break;
                                case ProxyDealApplicationPlugin.DOWNLOAD:
                                    // The dialog shows the app name and package size; the positive
                                    // button starts ApplicationDown with the tapped grid cell and
                                    // its position.
                                    new AlertDialog(getActivity()).builder().setTitle("下载").setMsg("应用名称：" + mAppInfo.getApp_name() + "\n" + "大小：" + mAppInfo.getmAppVersion().getApp_filesize())
                                            .setPositiveButton("下载", new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    ApplicationDown mApplicationDown = new ApplicationDown(getActivity(), view, mAppInfo, position);
                                                    mApplicationDown.initView();
                                                }
                                            })
                                            .show();
                                    break;
                                case ProxyDealApplicationPlugin.UPGRADE:
                                    new AlertDialog(getActivity()).builder().setTitle("下载").setMsg("应用名称：" + mAppInfo.getApp_name() + "\n" + "大小：" + mAppInfo.getmAppVersion().getApp_filesize())
                                            .setPositiveButton("下载", new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    ApplicationDown mApplicationDown = new ApplicationDown(getActivity(), view, mAppInfo, position);
                                                    mApplicationDown.initView();
                                                }
                                            })
                                            .setNegativeButton("暂不升级", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        // Declining the upgrade sets the app's update flag
                                                        // and runs the proxy again with the same app; a
                                                        // NotApplicationException there is only logged.
                                                        mAppInfo.setIsUpdate(true);
                                                        mProxyDealApplication.applicationCenterProxy(mAppInfo);
                                                    } catch (NotApplicationException e) {
                                                        e.printStackTrace();
                                                    }


                                                }
                                            })
                                            .show();
                                    break;
                            }

                        } catch (NotApplicationException e) {
                            e.printStackTrace();
                        }
                    } else if (mBinnerBitmapMessage.appid != null && mBinnerBitmapMessage.Caption != null) {
                        // A module tile keeps its module name as the filter, so later pull-down
                        // and pull-up requests repeat it; any search keyword is dropped.
                        modelName = mBinnerBitmapMessage.modleName;
                        searchTitle = "";
                        DocSearchParameters2 model = new DocSearchParameters2();
                        model.context = OAConText.getInstance(getActivity());
                        model.TodoFlag = "0";
                        model.RecordStartIndex = 0;
                        model.RecordEndIndex = countPerPage - 1;
                        model.ModelName = mBinnerBitmapMessage.modleName;
                        model.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
                        GetDocListModel dbModel = new GetDocListModel(DaiBanListFragment.this);
                        dbModel.getDataFromServerByType(GetDocListModel.TYPE_GET_ZERO_LIST, model);
                        Log.d("DaiBanListFragment", "显示所有待办");
                        mDrawer.close();
                    }

                }
            }
        });

        // The list lives inside the drawer's content view, not directly in the fragment layout.
        mPullToRefreshListView = (PullToRefreshListView) mDrawer.getContent().findViewById(R.id.listview_todo);
        // 设置模式，刷新和加载
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                pullDownRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullUpLoadMore();
            }
        });
        // 设置Item的监听事件
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long id) {
                System.out.println("position:" + position);
                if (flag) {
                    Doc doc = null;
                    if (docListEntity != null) {
                        // Positions are shifted by one against docListEntity, so tapping position
                        // 1 opens element 0.
                        doc = docListEntity.get(position - 1);
                        Log.i(TAG, "doc.getDocID():" + doc.getDocID());
                    }
                    // The detail screen gets the document's fields plus the activity's display and
                    // feature flags, and is started for a result with request code 0.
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
                    // Only an icon id ending in .png or .jpg is passed on: "a.png" is sent as it
                    // is, while "a.gif", an empty or a null id is sent as "".
                    if (doc.getIconId() != null && !"".equals(doc.getIconId())) {
                        if (doc.getIconId().endsWith(".png") || doc.getIconId().endsWith(".jpg"))
                            intent.putExtra("IconId", doc.getIconId());
                        else
                            intent.putExtra("IconId", "");
                    } else {
                        intent.putExtra("IconId", "");
                    }
                    startActivityForResult(intent, 0);
                }
            }
        });

        // The adapter exists before the first request is sent, so onSuccess can always hand data
        // to it through setData.
        docAdapter = new DocAdapter3(getActivity(), isHaveRead);
        mPullToRefreshListView.setAdapter(docAdapter);

        // 设置下拉刷新的标签
        ILoadingLayout startLabels = mPullToRefreshListView
                .getLoadingLayoutProxy(true, false);
        // The proxy asked for with (true, false) labels the pull-down header; the one asked for
        // with (false, true) labels the pull-up footer.
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放开始刷新");// 下拉达到一定距离时，显示的提示

        // 设置加载更多的标签
        ILoadingLayout endLabels = mPullToRefreshListView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载");// 加载时
        endLabels.setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示
        // Initial request for records 0 to 14; here modelName is sent as Title, while the tile and
        // refresh requests send it as ModelName.
        DocSearchParameters2 model = new DocSearchParameters2();
        model.context = OAConText.getInstance(getActivity());
        model.TodoFlag = "0";
        model.RecordStartIndex = 0;
        model.Title = modelName;
        model.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
        model.RecordEndIndex = countPerPage - 1;
        GetDocListModel dbModel = new GetDocListModel(this);
        model.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
        dbModel.getDataFromServerByType(GetDocListModel.TYPE_GET_ZERO_LIST, model);
        Log.d("DaiBanListFragment", "发起获取待办列表请求");
        // Tile building starts after the list request is sent, and the two replies can arrive in
        // either order.
        initData();
    }

    /**
     * Size of the shared document vector, or 0 before any reply has created it.
     */
    public static int getItemtCount() {
        if (docListEntity != null) {
            return docListEntity.size();
        }
        return 0;
    }

    /**
     * Reads the child apps of the current app_id from the DAO on the calling thread, then filters
     * them and builds the tiles on a new thread.
     */
    public void initData() {

//        用于获取应用中心的dao数据层
        if (appliationCenterDao == null) {
            appliationCenterDao = new AppliationCenterDao(getActivity());
        }

//        在dao层获取appinfo集合
        mcurrentOcuList = appliationCenterDao.getChildApp(((DaiBanFragmentActivity) getActivity()).app_id);


        // The old tiles are cleared before the worker starts, so a repeated call does not
        // duplicate them.
        if (currentOcuList != null)
            currentOcuList.clear();

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mcurrentOcuList.size(); i++) {
                    AppInfo mAppInfo = mcurrentOcuList.get(i);
                    boolean isShowModle = false;
                    //筛选出待办的项
                    if (mAppInfo.getPlugin_code().equals("com_workflow_plugin_H5_startor") || mAppInfo.getPlugin_code().equals("com_workflow_plugin_startor")) { //    待办已办的固定项
                        isShowModle = true;
                    } else if (mAppInfo.getPlugin_code().equals("com_workflow_plugin_selector")) {
                        if (mAppInfo.getmAppVersion() != null) {
                            for (AppVersionConfig mAppVersionConfig : mAppInfo.getmAppVersion().getAppVersionConfigArrayList()) {
                                //TodoFlag参数代表待办以及已办
                                if (mAppVersionConfig.getConfig_code().equals("com_workflow_plugin_selector_paramter_TodoFlag") && mAppVersionConfig.getConfig_value().equals("0")) {
                                    isShowModle = true;
                                }
                            }
                        }
                    }
                    else if (mAppInfo.getPlugin_code().equals("com_workflow_plugin_opinions")) {
                        isShowModle = true;
                    }

                    String con_value = "";

                    AppInfo mAppInfo2 = mcurrentOcuList.get(i);
                    String moduleName = "";
                    if (mAppInfo2.getmAppVersion() != null)
                    for (AppVersionConfig mAppVersionConfig : mAppInfo2.getmAppVersion().getAppVersionConfigArrayList()) {
                        String value;
                        if (mAppVersionConfig.getConfig_value() == null) {
                            value = "";
                        } else {
                            value = mAppVersionConfig.getConfig_value();
                        }
                        if (mAppVersionConfig.getConfig_code().equals("com_workflow_plugin_selector_paramter_ModelName")) {
                            moduleName = value;
                        }
                        if (mAppVersionConfig.getConfig_code().equals("com_workflow_plugin_selector_paramter_TodoFlag")) {
                            con_value = value;
                        }
                    }
                    if (isShowModle) {
                        try {
                            // The tile bitmap is loaded here on the worker thread; if building a
                            // tile throws, that tile is logged and left out while the loop goes
                            // on.
                            currentOcuList.add(new BinnerBitmapMessage(BitmapLoader.loadBitmap(mAppInfo.getPicture_normal()), mAppInfo.getApp_id() + "", mAppInfo.getApp_name(), "", mAppInfo.getApp_id(), mAppInfo, mAppInfo.getComp_code(), con_value, moduleName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Posting REFRESH_DATA moves the finished list to the handler's thread, where the
                // grid is rebound.
                Message mMessage = handler.obtainMessage();
                mMessage.what = REFRESH_DATA;
                handler.sendMessage(mMessage);
            }
        }).start();
    }

    /**
     * Built with the looper of the thread that creates the fragment; initData's worker thread
     * reaches the grid only through it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has lost its activity are dropped, since
            // every branch casts getActivity to DaiBanFragmentActivity.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // Message 0 rebuilds the grid adapter the same way as REFRESH_DATA but asks for no
                // counts.
                case 0:
                    if (currentOcuList == null) {
                        currentOcuList = new ArrayList<BinnerBitmapMessage>();
                    }
                    mGridviewHandleAdapter = new GridViewAdapter(currentOcuList, "todo", (((DaiBanFragmentActivity) getActivity()).app_id) + "", ((DaiBanFragmentActivity) getActivity()).customerShortcuts, getActivity());
                    mGridView.setAdapter(mGridviewHandleAdapter);
                    mGridviewHandleAdapter.notifyDataSetChanged();
                    if (currentOcuList != null) {
                        for (BinnerBitmapMessage s : currentOcuList) {
                            if (s.appid.contains("OA_Select")) {
                            } else if (s.appid.contains("OA_todo_")) {
                            }
                        }
                    }
                    break;
                case REFRESH_DATA:
                    // A new adapter is built for each refresh, then one count request is sent for
                    // the tile captioned "全部" and for each selector tile.
                    mGridviewHandleAdapter = new GridViewAdapter(currentOcuList, "todo", (((DaiBanFragmentActivity) getActivity()).app_id) + "", ((DaiBanFragmentActivity) getActivity()).customerShortcuts, getActivity());
                    mGridView.setAdapter(mGridviewHandleAdapter);
                    mGridviewHandleAdapter.notifyDataSetChanged();
                    if (currentOcuList != null) {
                        for (BinnerBitmapMessage s : currentOcuList) {
                            // “全部”项和选择器插件项显示待办数量角标
                            if (s.Caption.equals("全部") || s.appInfo != null && s.appInfo.getPlugin_code().equals("com_workflow_plugin_selector")) {
                                setAngleNumber(s);
                            }
                        }
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };


    /**
     * A first-page reply replaces the list contents and recomputes isHasMore; a load-more reply
     * appends to them. Both then rebind the adapter and open the drawer if it is closed.
     */
    public void onSuccess(int requestTypeId, Object result) {

        Log.d("DaiBanListFragment", "返回获取待办列表请求");

        // The refresh indicator is stopped first, whatever the request type.
        mPullToRefreshListView.onRefreshComplete();
        if (requestTypeId == GetDocListModel.TYPE_GET_ZERO_LIST) {
            if (result != null) {
                GetDocListEntity docList = (GetDocListEntity) result;
                Log.d("DaiBanListFragment", "取得了" + docList.getResult().length + "条待办信息");
                if (docListEntity == null) {
                    docListEntity = new Vector<Doc>();
                }
                // The existing vector is emptied in place, so holders of it keep seeing the
                // current list.
                docListEntity.removeAllElements();
                for (int i = 0; i < docList.getResult().length; i++) {
                    docListEntity.add(docList.getResult()[i]);
                }
                // An empty first page shows the empty view; during a search it has no button,
                // otherwise its button retries through pullDownRefresh.
                if (docList.getResult().length == 0) {
                    if (isSoso) {
                        el_layout.setShowEmptyButton(false);
                        el_layout.showEmpty();
                    } else {
                        el_layout.setEmptyButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pullDownRefresh();
                            }
                        });
                        el_layout.setShowEmptyButton(true);
                        el_layout.showEmpty();
                        el_layout.setShowEmptyButton(true);
                    }
                } else {
                    el_layout.hide();
                }
            } else {
                // A null first-page result leaves an empty list and therefore isHasMore false.
                docListEntity = new Vector<Doc>();
            }
            pageNum = 0;
            // With a page size of 15, a 15-record reply leaves load-more on and a 7-record reply
            // turns it off.
            isHasMore = docListEntity.size() >= countPerPage;
            setData();
            if (!mDrawer.isOpened()) {
                mDrawer.animateOpen();
            }
        } else if (requestTypeId == GetDocListModel.TYPE_GET_MORE_LISTDATA) {
            if (result != null) {
                GetDocListEntity docList = (GetDocListEntity) result;
                Log.d("DaiBanListFragment", "取得了更多：" + docList.getResult().length + "条待办信息");
                if (docListEntity == null) {
                    docListEntity = new Vector<Doc>();
                }
                for (int i = 0; i < docList.getResult().length; i++) {
                    docListEntity.add(docList.getResult()[i]);
                }
                // Exactly 15 records leave isHasMore true, so the next pull-up still asks for one
                // more page, which may come back empty.
                if (docList.getResult().length < countPerPage) {
                    isHasMore = false;
                }
                setData();
                if (!mDrawer.isOpened()) {
                    mDrawer.animateOpen();
                }
            }
        }
        // The to-do tab marker shows whenever the list holds at least one document.
        if (getItemtCount() > 0) {
            if (ClientTabActivity.todoTabItem != null)
                ClientTabActivity.todoTabItem.showMarker();
        } else {
            if (ClientTabActivity.todoTabItem != null)
                ClientTabActivity.todoTabItem.hideMarker();
        }
        // The empty layout is hidden in every case except a non-null, empty first-page reply,
        // which keeps the empty view shown above.
        if (requestTypeId != GetDocListModel.TYPE_GET_ZERO_LIST || result == null || getItemtCount() > 0) {
            el_layout.hide();
        }
    }

    /**
     * Stops the refresh indicator and shows either the no-network view or the error view.
     */
    public void onFail(int requestTypeId, int statusCode, String errorMsg,
                       Object result) {

        Log.d("DaiBanListFragment", "返回获取待办列表请求：错误");
        mPullToRefreshListView.onRefreshComplete();
        if (requestTypeId == GetDocListModel.TYPE_GET_MORE_LISTDATA) {
            // A failed load-more rolls the page back, so the next pull-up asks for the same page
            // again.
            pageNum--;
        }

        // Without a network, the no-network view's button retries the first page; otherwise the
        // error view's button finishes the hosting activity.
        if (!Utils.isNetworkAvailable()) {
            el_layout.setNoWifiButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pullDownRefresh();
                }
            });
            el_layout.showNowifi();
        } else {
            el_layout.setErrorButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            el_layout.showError();
        }

    }

    public void setData() {
        // Hands the whole shared vector to the adapter after every reply, for both replacement and
        // append.
        docAdapter.setData(true, docListEntity);
    }

    /**
     * Returns a fresh ArrayList copy of the given vector, or an empty list when it is null.
     */
    public ArrayList<Doc> getData(Vector<Doc> docListEntity) {
        if (docListEntity == null) {
            return new ArrayList<Doc>();
        }
        return new ArrayList<Doc>(docListEntity);
    }

    /**
     * Reloads the first page with the current module and keyword filters and restarts paging from
     * page 0.
     */
    public void pullDownRefresh() {
        // 下拉刷新操作
        pageNum = 0;
        getRefreshData(GetDocListModel.TYPE_GET_ZERO_LIST);
    }

    private void pullUpLoadMore() {
        // 上拉加载更多操作
        if (!isHasMore) {
            // With no more pages the pull-up only shows a toast; the refresh state is ended 100 ms
            // later by a posted runnable instead of inside this callback.
            Utils.toast(getActivity(), "已经是最后一页了！", Toast.LENGTH_SHORT);
            mPullToRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }, 100);
            return;
        }
        // The page is raised before the request, and onFail lowers it again if the request fails.
        pageNum++;// 页数加1
        getMoreData(pageNum, GetDocListModel.TYPE_GET_MORE_LISTDATA);
    }

    /**
     * Appends only non-null documents that vectorDoc does not already contain by equals, then
     * makes docListEntity refer to vectorDoc itself.
     */
    public void addElement(Doc[] doc) {
        if (vectorDoc == null) {
            vectorDoc = new Vector<Doc>();
        }
        for (int i = 0, j = doc.length; i < j; i++) {
            if (!vectorDoc.contains(doc[i]) && doc[i] != null) {
                vectorDoc.addElement(doc[i]);
            }
        }
        docListEntity = vectorDoc;
    }

    /**
     * Asks for records 0 to 14 under the current module and keyword filters, with the reply type
     * chosen by the caller.
     */
    public void getRefreshData(int requestType) {
        DocSearchParameters2 model = new DocSearchParameters2();
        model.context = OAConText.getInstance(getActivity());
        model.TodoFlag = "0";
        model.RecordStartIndex = 0;
        model.RecordEndIndex = countPerPage - 1;
        model.ModelName = modelName;
        model.Title = searchTitle;
        model.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
        GetDocListModel dbModel = new GetDocListModel(this);
        dbModel.getDataFromServerByType(requestType, model);
        Log.d("DaiBanListFragment", "发起获取待办列表请求:getRefreshData");
    }

    /**
     * Asks for one page under the current filters: page 1 gives RecordStartIndex 15 and
     * RecordEndIndex 29.
     */
    public void getMoreData(int page, int requestType) {
        DocSearchParameters2 model = new DocSearchParameters2();
        model.context = OAConText.getInstance(getActivity());
        model.TodoFlag = "0";
        model.RecordStartIndex = countPerPage * page;
        model.RecordEndIndex = countPerPage * (page + 1) - 1;
        model.ModelName = modelName;
        model.Title = searchTitle;
        model.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
        GetDocListModel dbModel = new GetDocListModel(this);
        dbModel.getDataFromServerByType(requestType, model);
        Log.d("DaiBanListFragment", "发起获取待办列表请求:getMoreData");
    }

    @Override
    public void onScroll(int sY) {

    }

    /**
     * Builds a rotation from start to end degrees about the centre of its own bounds, with
     * overshoot tension 1.2 and a one-second duration; the fill flags keep the start angle before
     * it runs and the end angle after it.
     */
    public void open(int start, int end) {
        // 设置动画差值器
        OvershootInterpolator interpolator = new OvershootInterpolator(1.2f);
        // 角度值、x坐标、y坐标
        RotateAnimation rotateAnimation = new RotateAnimation(start, end,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        // 在该动画结束后保持旋转后的状态
        rotateAnimation.setFillBefore(true);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(interpolator);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageviewHandle_daiban_list) {
        }
    }

    public void onFragmentTabClick(int position) {

    }

    @Override
    public boolean onQueryTextChange(String arg0) {
        // Clearing the search text reloads the unfiltered first page and drops both filters,
        // unless the counter is exactly 1, as it is right after the first tap on the search area.
        if (arg0.toString().equals("") && i != 1) //   搜索为空
        {
            DocSearchParameters2 model = new DocSearchParameters2();
            model.context = OAConText.getInstance(getActivity());
            model.TodoFlag = "0";
            model.RecordStartIndex = 0;
            model.RecordEndIndex = countPerPage - 1;
            model.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
            GetDocListModel dbModel = new GetDocListModel(this);
            dbModel.getDataFromServerByType(GetDocListModel.TYPE_GET_ZERO_LIST, model);
            searchTitle = "";
            modelName = "";
        }
        // Every text change raises the counter and ends the searching state, whether or not a
        // reload was sent.
        i++;
        isSoso = false;
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
        // Sends the keyword as Title for records 0 to 14 and clears focus so the keyboard closes;
        // returning false leaves the SearchView's default submit handling in place.
        DocSearchParameters2 model = new DocSearchParameters2();
        model.context = OAConText.getInstance(getActivity());
        // A submitted keyword is sent as Title and kept, so pull-down and pull-up send it
        // again. The search is not filtered by module, so the module filter is dropped too.
        searchTitle = "" + arg0.toString();
        modelName = "";
        model.Title = searchTitle;
        model.TodoFlag = "0";
        model.RecordStartIndex = 0;
        model.RecordEndIndex = countPerPage - 1;
        model.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
        GetDocListModel dbModel = new GetDocListModel(this);
        dbModel.getDataFromServerByType(GetDocListModel.TYPE_GET_ZERO_LIST, model);
        sv_search.clearFocus();
        // An empty submit counts as no search, so an empty reply then shows the empty view with
        // its retry button.
        if (arg0.toString().equals("")) {
            isSoso = false;
        } else {
            isSoso = true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so this fragment never consumes a back press.
        return false;
    }

    @Override
    public void onResume() {
        // Clearing focus on resume keeps the search box from taking focus when the screen comes
        // back.
        super.onResume();
        if (sv_search != null) {
            sv_search.clearFocus();
        }
    }

    /**
     * Posts a count request for one tile to GetDbYbCount, with an empty ModelName for the "全部"
     * tile and the tile's module name otherwise, then updates the tile's badge from the numeric
     * Result.
     */
    public void setAngleNumber(final BinnerBitmapMessage mBinnerBitmapMessage) {
        final String url = ServerUrlConstant.SERVER_BASE_URL() + "GetMobileData/GetDbYbCount";
        DocSearchParameters2 model = new DocSearchParameters2();
        model.context = OAConText.getInstance(getActivity());
        model.app_id = ((DaiBanFragmentActivity) getActivity()).app_id;
        model.Title = "";
        model.TodoFlag = "0";
        model.ModelName = mBinnerBitmapMessage.Caption.equals("全部") ? "" : mBinnerBitmapMessage.modleName + "";
        model.RecordStartIndex = 0;
        model.RecordEndIndex = 14;
        AnsynHttpRequest.requestByPost(getActivity(), model, url, CHTTP.POST, new ObserverCallBack() {
            @Override
            public void success(String successMessage) {
                Log.d("AnsynHttpRequest", successMessage);
                JSONObject mSON = JSON.parseObject(successMessage);
                String result = mSON.getString("Result");
                // A non-numeric Result throws in parseInt and is only logged; an empty or missing
                // Result hides the tile's number text instead.
                if (result != null && !result.equals("")) {
                    try {
                        int a = Integer.parseInt(result);
                        // A count of 0 hides the red dot through numberFlag, but the badge still
                        // shows "0".
                        if (a != 0) {
                            mBinnerBitmapMessage.numberFlag = View.VISIBLE;//显示小红点
                        } else {
                            mBinnerBitmapMessage.numberFlag = View.GONE;
                        }
                        mBinnerBitmapMessage.angle_nulber.setVisibility(View.VISIBLE);
                        // Counts above 99 read "99+" and get a wider 30 by 15 dp badge; a count of
                        // 5 reads "5" and keeps its layout size.
                        mBinnerBitmapMessage.angle_nulber.setText(a > 99 ? "99+" : a + "");
                        mBinnerBitmapMessage.number = (a > 99 ? "99+" : a + "") + "";
                        if (a > 99) {
                            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(DeviceUtils.dip2px(getActivity(), 30), DeviceUtils.dip2px(getActivity(), 15));
                            mBinnerBitmapMessage.angle_nulber.setLayoutParams(mLayoutParams);
                        }
                        mGridviewHandleAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mBinnerBitmapMessage == null || mBinnerBitmapMessage.numberText == null)
                        return;
                    mBinnerBitmapMessage.numberText.setVisibility(View.GONE);
                    mBinnerBitmapMessage.numberText.setText("");
                }
            }

            @Override
            public void notNetwork() {
                // With no network, the list area shows the no-network view, whose button retries
                // the first page.
                el_layout.setNoWifiButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pullDownRefresh();
                    }
                });
                el_layout.showNowifi();
            }

            @Override
            public void callbackMainUI(String successMessage) {
                Log.d("AnsynHttpRequest", "callbackMainUI");
            }


            // A failed count request leaves the tile's badge as it was.
            @Override
            public void fail(String exceptionMessage) {

            }
        });
    }
}
