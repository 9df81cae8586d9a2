/*
 * Shows the user's application-center entries and lets them open, download, upgrade, delete and
 * reorder them. A worker thread reads the entries from the local DAO and runs each through the
 * plugin proxy. The UI thread then shows them either in the draggable grid or in the grouped child
 * layout, depending on whether any entry is a type-7 item flagged for first inclusion. Delete and
 * reorder requests are posted with a typeKey, and their replies come back to success(), which
 * routes on that key and updates the local DAO. initView must run before initData, because
 * initData attaches listeners to the views it finds.
 */
package lorravan.com.componentlibrary.ui.applicationcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.ApplicationCenter.ProxyDealApplicationPlugin;
import lorravan.com.componentlibrary.MyView.ApplicationCenterListChildLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.client.util.FastJsonUtils;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.EmpPortal;
import lorravan.com.componentlibrary.entity.RequestResort;
import lorravan.com.componentlibrary.entity.RequestResortJson;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.homepage.BinnerBitmapMessage;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.interfaces.CallBackRemove;
import lorravan.com.componentlibrary.proxy.interfaces.ConcerCountShow;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.tab.MenuTabItem;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.ui.login.data.logindata.EmpApiLoginOutEntity;
import lorravan.com.componentlibrary.unit.HTActivityUnit;
import lorravan.com.componentlibrary.unit.RefreshTotal;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.video.utils.DisplayUtils;
import lorravan.com.componentlibrary.widget.AlertDialog;
import lorravan.com.componentlibrary.widget.UserMessageScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
* 描述：应用中心
* 1.数据排序
* 2.应用中心图标展示
*/

public class ApplicationCenterActivity extends BaseFragmentActivity implements View.OnClickListener, CallBackApplicationCenter, ICallBackAppCenterLong, CallBackRemove, ObserverCallBackType , UserMessageScrollView.OnScrollListener {
    /**
     * Last vertical scroll offset reported by onScroll; the pre-draw listener subtracts it from
     * the measured height of rl_strues to get StruesHeight.
     */
    private int scroolHight = 0;
    /**
     * Request type keys passed with each POST and compared in success(), fail handling and the
     * token helper to tell a delete reply from a reorder reply.
     */
    private static final String HTTPTYPE = "delete";
    private static final String HTTPTYPE_TD = "tuodong";
    /**
     * 点击时间
     */
    private static long lastClickTime = System.currentTimeMillis();
    /**
     * 可拖动的应用网格
     */
    public DragGrid gradview;
    /**
     * 网格adapter
     */
    public DragAdapter adapter;

    /**
     * Empty-state layout; it is shown whenever the loaded list is null or empty, or when grouping
     * produces no groups.
     */
    private LinearLayout ll_emptoy;
    /**
     * 应用数据集合
     */
    private List<AppInfo> appInfoList;
    /**
     * 完成idview
     */
    public TextView complete;
    /**
     * 菜单idview
     */
    public ImageView iv_menu;
    /**
     * 返回按钮
     */
    private ImageView iv_back;
    /**
     * 返回首页按钮
     */
    private ImageView iv_back_home;
    /**
     * 是否从首页进入
     */
    private boolean isHome = false;
    private TextView tv_names;
    private EmpPortal mEmpPortal;
    private AppliationCenterDao mAppliationCenterDao;
    private AppInfo mAppInfo;
    public static int Width;
    public static int Height;
    private RelativeLayout parentLayout;
    public RelativeLayout rl_strues;
    /**
     * Static, so shared by every instance; it is recomputed on each pre-draw and lowered again in
     * onScroll.
     */
    public static int StruesHeight;
    //删除-----
    private String deleteUrl;
    private ArrayList<BinnerBitmapMessage> binnerBitmapMessages;
    private ApplicationCenterListChildLayout mApplicationCenterListChildLayout;
    private String tuodongUrl;
    /**
     * Body of the most recent delete request; success() hands it back to the token helper together
     * with deleteUrl.
     */
    private List<NameValuePair> nameValuePairList;
    /**
     * Position and index saved by callBackRemoveApp so success() can remove the same item from the
     * adapter and the child layout once the server confirms.
     */
    private int ponstion;
    private int removeIndex;
    /**
     * Order list rebuilt by getResort; copyResortJson reads it and a successful reorder writes it
     * to the DAO, so getResort must run first.
     */
    private ArrayList<RequestResort> requestResortArrayList;
    private ProxyDealApplicationPlugin mProxyDealApplication;
    /**
     * Written on the worker thread in initClassify, then read on the UI thread and in getResort.
     */
    private boolean isClassify; //判断后台有无分类
    private LinearLayout ll_child_top;
    private ProgressBar progress_;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_application_center);

        // Order matters: initData dereferences the views that initView looks up.
        initView();
        initData();


    }

    public void initView(){
        this.rl_strues = (RelativeLayout) findViewById(R.id.rl_strues);
        this.parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        this.gradview = (DragGrid) findViewById(R.id.gradview);
        this.tv_names = (TextView) findViewById(R.id.tv_names);
        this.complete = (TextView) findViewById(R.id.complete);
        this.iv_menu = (ImageView) findViewById(R.id.iv_menu);
        this.iv_back = (ImageView) findViewById(R.id.iv_back);
        this.scroll_view = (UserMessageScrollView) findViewById(R.id.scroll_view);
        this.ll_emptoy = (LinearLayout) findViewById(R.id.layout_search_no);
        iv_back_home = (ImageView) findViewById(R.id.iv_back_home);
        this.ll_child_top = (LinearLayout) findViewById(R.id.ll_child_top);
        this.progress_ = (ProgressBar) findViewById(R.id.progress_);
        this.mApplicationCenterListChildLayout = (ApplicationCenterListChildLayout) findViewById(R.id.ll_app_center_list_child);
    }

    /**
     * A null or empty list shows the empty-state layout; any other list hides it.
     */
    public void setEmplyView(List<AppInfo> appInfos){
        if ( appInfos != null && appInfos.size() != 0) {
            ll_emptoy.setVisibility(View.GONE);
        } else {
            ll_emptoy.setVisibility(View.VISIBLE);
        }
    }

    public void initData() {
        // Defaults to false when the extra is absent; it decides which back icon is visible and
        // what a back tap does.
        isHome = getIntent().getBooleanExtra("isHome", false);
        String appShortName = getIntent().getStringExtra("appShortName");

        tv_names.setText(appShortName);
        mAppliationCenterDao = new AppliationCenterDao(this);
        mEmpPortal = mAppliationCenterDao.getPortalId();
        // The DAO replace runs only for a non-null, non-empty portal id.
        if (mEmpPortal != null && mEmpPortal.portal_id != null && !mEmpPortal.portal_id.equals("")) {
            mAppliationCenterDao.replace(mEmpPortal.portal_id);
        }
        if (isHome) {
            iv_back_home.setVisibility(View.VISIBLE);
            iv_back.setVisibility(View.GONE);

        }
        // Runs before every frame and returns true so drawing goes ahead; for example, a measured
        // height of 800 with a scroll offset of 200 gives StruesHeight 600.
        rl_strues.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                StruesHeight = rl_strues.getMeasuredHeight()-scroolHight;
                return true;
            }
        });
        this.mProxyDealApplication = new ProxyDealApplicationPlugin(this);

        iv_back.setOnClickListener(this);
        iv_back_home.setOnClickListener(this);
        mApplicationCenterListChildLayout.setCallBackRemove(this);
        //删除
        deleteUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "app/removeapp/" + mEmpPortal.portal_id + "/" + OAConText.getInstance(this).UserID;
        //拖动
        tuodongUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "app/resortapp";

        // The adapter starts without data and is filled later by initClassify on the UI thread.
        adapter = new DragAdapter(this,  null);
        adapter.setCallBackRemove(this); //删除
        gradview.setCallBackApplicationCenter(this);
        gradview.setAdapter(adapter);

        // The column count comes from the shared BookInit configuration.
        gradview.setNumColumns(BookInit.getInstance().getApc_style());

        gradview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {

                // Drops taps that arrive within 500 ms of the last accepted tap.
                if (isFastDoubleClick()) {
                    return;
                }
                // Kept in a field because the dialog button callbacks below read it later; a newer
                // tap replaces it.
                mAppInfo = (AppInfo) parent.getItemAtPosition(position);
                mAppInfo.setView(gradview);

                // Every entry except those with apk flag 3 marks a refresh in RefreshTotal.
                if (mAppInfo.getApk_flag() != 3) {
                    RefreshTotal.addReshActivity();
                }

                try {
                    // The proxy's result picks the dialog: DOWNLOAD offers a download, UPGRADE
                    // offers an upgrade or a skip, and any other result shows no dialog here.
                    int applicationCenterResult = mProxyDealApplication.applicationCenterProxy(mAppInfo);
                    if (applicationCenterResult == ProxyDealApplicationPlugin.DOWNLOAD) {
                        new AlertDialog(ApplicationCenterActivity.this).builder()
                                .setTitle("下载")
                                .setMsg("应用名称：" + mAppInfo.getApp_name() + "\n" + "大小：" + mAppInfo.getmAppVersion().getApp_filesize())
                                .setPositiveButton("下载", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new ApplicationDown(ApplicationCenterActivity.this, view, mAppInfo, position).initView();

                                    }
                                })
                                .show();
                    } else if (applicationCenterResult == ProxyDealApplicationPlugin.UPGRADE) {
                        new AlertDialog(ApplicationCenterActivity.this).builder()
                                .setTitle("升级")
                                .setMsg("应用名称：" + mAppInfo.getApp_name() + "\n" + "大小：" + mAppInfo.getmAppVersion().getApp_filesize())
                                .setPositiveButton("下载", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new ApplicationDown(ApplicationCenterActivity.this, view, mAppInfo, position).initView();
                                    }
                                })
                                .setNegativeButton("暂不升级", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The entry is flagged as updated before it is passed
                                            // to the proxy a second time.
                                            mAppInfo.setIsUpdate(true);
                                            mProxyDealApplication.applicationCenterProxy(mAppInfo); //不升级，直接打开应用
                                        } catch (NotApplicationException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                })
                                .show();
                    }

                } catch (NotApplicationException e) {
                    e.printStackTrace();
                }
            }
        });
        // 菜单按钮
        iv_menu.setOnClickListener(this);
        // 完成按钮
        complete.setOnClickListener(this);
        // The dialog opened here is dismissed at the end of the UI-thread part of initClassify.
        showDialog();
        initClassify();
    }

    private void initDensityDpi() {
        Width = DisplayUtils.getScreenWidthPixels(this);
        Height = DisplayUtils.getScreenHeightPixels(this);
    }


    /**
     * 功能：读取应用中心数据并交给插件代理处理
     */
    private List<AppInfo> getList() {
        // Each loaded entry goes through interceptAPK when the proxy exists; the DAO's list is
        // returned as is.
        ArrayList<AppInfo> dataList = mAppliationCenterDao.getApplicationCenterInfo();
        if (mProxyDealApplication != null) {
            for (AppInfo info : dataList) {
                mProxyDealApplication.interceptAPK(info);
            }
        }

        return dataList;

    }

    /**
     * Loads the list off the main thread, decides between grouped and flat display, and then posts
     * all view changes to the UI thread.
     */
    public void initClassify() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                appInfoList = getList(); //拿到数据

                //判断后台判断是否有分类
                isClassify = false;
                for (AppInfo appInfo : appInfoList) {
                    // A single entry with app_type 7 and appcenter_include_atfirst 1 is enough to
                    // switch to the grouped layout, so the scan stops there.
                    if (appInfo.getApp_type() == 7 && appInfo.getAppcenter_include_atfirst() == 1) {
                        isClassify = true;
                        break;
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        if (appInfoList != null && appInfoList.size() != 0) {
                            ll_emptoy.setVisibility(View.GONE);
                        } else {
                            ll_emptoy.setVisibility(View.VISIBLE);

                            // With no entries, the application-center tab (YYZX) loses its marker
                            // and number badge; any exception here is only printed.
                            try {//没数据，隐藏应用中心的角标
                                if (ConcerCountShow.getInstances().getMenuTabItem()!=null) {
                                    for (MenuTabItem item : ConcerCountShow.getInstances().getMenuTabItem()) {
                                        switch (item.getButtomEnum()) {
                                            case YYZX:
                                                item.hideMarker();
                                                item.hideNumberMarker();
                                                break;
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }


                        if (isClassify) {
                            gradview.setVisibility(View.GONE);
                            mApplicationCenterListChildLayout.setVisibility(View.VISIBLE);
                            mApplicationCenterListChildLayout.initData(appInfoList);
                            // Grouping can yield no groups even when the list is not empty, so the
                            // empty-state view is shown again in that case.
                            if (mApplicationCenterListChildLayout.getCenterListChildMap().size() == 0) { //分类加载无数据，显示暂未添加应用
                                ll_emptoy.setVisibility(View.VISIBLE);
                            }
                            mApplicationCenterListChildLayout.setICallBackAppCenterLong(ApplicationCenterActivity.this);
                        } else {
                            gradview.setVisibility(View.VISIBLE);
                            mApplicationCenterListChildLayout.setVisibility(View.GONE);
                            adapter.setData(appInfoList);
                        }

                        dismissDialog();
                    }
                });

            }
        });
        thread.start();
    }


    @Override
    protected void onResume() {
        // The list reloads only when RefreshTotal reports a pending application-center refresh;
        // when the activity was opened from home, that flag is cleared first.
        super.onResume();
        getList();
        if (gradview != null) {
            if (RefreshTotal.isYYZX()) {
                if (isHome) {
                    RefreshTotal.refershYYZX(false);
                }

                initClassify();

            }
        }
    }


    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        // Completing leaves edit mode, builds the new order and either posts it or, when there is
        // nothing to send, restores the grid locally.
        if (viewId == R.id.complete) {
            progress_.setVisibility(View.VISIBLE);
            this.gradview.refresh();
            mApplicationCenterListChildLayout.isDelete(false);

            this.complete.setVisibility(View.GONE);
            this.iv_menu.setVisibility(View.VISIBLE);
            getResort(); //获取拖动后排序的集合

            ArrayList<RequestResortJson> requestResortJson = copyResortJson();

            // copyResortJson never returns null, so only the size check decides; an empty order
            // skips the request.
            if (requestResortJson != null && requestResortJson.size() > 0) {
                // The typeKey HTTPTYPE_TD sends the reply to success(), where the resort branch
                // handles it.
                AnsynHttpRequest.requestByPostWithToken(this, requestResortJson, tuodongUrl, CHTTP.POSTWITHTOKEN, ApplicationCenterActivity.this, HTTPTYPE_TD, LogManagerEnum.APP_CENTER_RESORT.getFunctionCode());
            } else {
                adapter.setData(appInfoList);
                progress_.setVisibility(View.GONE);
            }

        } else if (viewId == R.id.iv_menu) {
            // The menu icon opens the screen for adding applications.
            HTActivityUnit.switchTo(this, ApplicationCenterAddActivity.class, null);

        } else if (viewId == R.id.iv_back || viewId == R.id.iv_back_home) {
            // When opened from home, back returns through the BookInit callback instead of
            // finishing this activity.
            if (isHome) {
                BookInit.getInstance().getmCallbackMX().callUserMeesageMain();
            } else {
                finish();
            }
        }
    }

    /**
     * Copies the id, order, portal and user fields of each RequestResort and leaves out the
     * AppInfo reference; success() also calls it to rebuild the reorder body.
     */
    public ArrayList<RequestResortJson> copyResortJson() {
        ArrayList<RequestResortJson> requestResortJsonList = new ArrayList<>();
        for (RequestResort resort : requestResortArrayList) {
            RequestResortJson resortJson = new RequestResortJson();
            resortJson.setAppId(resort.getAppId());
            resortJson.setDisplayOrder(resort.getDisplayOrder());
            resortJson.setPortalId(resort.getPortalId());
            resortJson.setUserId(resort.getUserId());
            requestResortJsonList.add(resortJson);
        }
        return requestResortJsonList;
    }

    /**
     * 双击事件
     *
     * @return true是，false否
     */
    public static boolean isFastDoubleClick() {
        // lastClickTime is static and changes only on accepted clicks; for example, after an
        // accepted click at 1000 ms, a click at 1300 ms is rejected and one at 1600 ms is
        // accepted.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    public ArrayList<RequestResort> getResort() {

        // A new list is built on each call; grouped mode numbers the entries within each group,
        // and flat mode numbers appInfoList as 1, 2, 3 and so on.
        requestResortArrayList = new ArrayList<>();
        if (isClassify) {//是否添加分组
            for (String appInfoMap:mApplicationCenterListChildLayout.getCenterListChildMap().keySet()) {
                // 排序号在每个分组内从1开始
                for (int y=0;y<mApplicationCenterListChildLayout.getCenterListChildMap().get(appInfoMap).size();y++) {
                    RequestResort resort = new RequestResort();
                    AppInfo mAppInfo = mApplicationCenterListChildLayout.getCenterListChildMap().get(appInfoMap).get(y);
                    resort.setAppId(mAppInfo.getApp_id());
                    resort.setDisplayOrder(y+1);
                    // The portal id and user id are parsed as longs, so a non-numeric value throws
                    // NumberFormatException.
                    resort.setPortalId(Long.parseLong(mEmpPortal.portal_id));
                    resort.setUserId(Long.parseLong(OAConText.getInstance(LorravanApplication.instance()).UserID));
                    resort.setAppInfo(mAppInfo);
                    requestResortArrayList.add(resort);
                }
            }

        } else {
            for (int i = 0; i < appInfoList.size(); i++) {
                RequestResort resort = new RequestResort();
                resort.setAppId(appInfoList.get(i).getApp_id());
                resort.setDisplayOrder(i + 1);
                resort.setPortalId(Long.parseLong(mEmpPortal.portal_id));
                resort.setUserId(Long.parseLong(OAConText.getInstance(LorravanApplication.instance()).UserID));
                resort.setAppInfo(appInfoList.get(i));
                requestResortArrayList.add(resort);
            }
        }

        return requestResortArrayList;
    }


    /**
     * A grid item click switches to edit mode by hiding the menu icon and showing the complete
     * button.
     */
    @Override
    public void onClickItem() {
        iv_menu.setVisibility(View.GONE);
        complete.setVisibility(View.VISIBLE);
    }

    @Override
    public void callCenterLong(boolean isLong) {
        iv_menu.setVisibility(View.GONE);
        complete.setVisibility(View.VISIBLE);
    }

    @Override
    public void callBackRemoveApp(AppInfo app, int position, int removeIndex) {
        this.mAppInfo = app;
        this.ponstion = position;
        this.removeIndex = removeIndex;
        showDialog();
        setDialogValue("删除中...");
        nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("appids", "" + app.getApp_id()));
        AnsynHttpRequest.requestByPostWithToken(this, nameValuePairList, deleteUrl, CHTTP.POSTWITHTOKEN, this, HTTPTYPE, LogManagerEnum.APP_CENTER_DELETE.getFunctionCode());
    }


    @Override
    public void success(String requestValue, int handlerKey, String typeKey) {
        //根据typeKey区分日志功能码
        String functionCode ="";
        if (typeKey.equals(HTTPTYPE)) {
            functionCode = LogManagerEnum.APP_CENTER_DELETE.functionCode;
        } else if (typeKey.equals(HTTPTYPE_TD)){
            functionCode = LogManagerEnum.APP_CENTER_RESORT.functionCode;
        }

        // The token helper gets the URL and body matching typeKey; for a reorder the body is
        // rebuilt from requestResortArrayList.
        String finalRequestValue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this, requestValue, handlerKey, typeKey.equals(HTTPTYPE_TD) ? tuodongUrl : deleteUrl, typeKey.equals(HTTPTYPE_TD) ? copyResortJson() : nameValuePairList, this ,typeKey,functionCode);
        if (finalRequestValue != null && !finalRequestValue.equals("")) {
             if (typeKey.equals(HTTPTYPE)) {
                EmpApiLoginOutEntity entity = FastJsonUtils.getPerson(finalRequestValue, EmpApiLoginOutEntity.class);
                dismissDialog();
                // Only code 200 removes the app from the DAO, the grid adapter and the grouped
                // layout, using the fields saved in callBackRemoveApp.
                if (entity != null && entity.code == 200) {
                    RefreshTotal.addReshActivity();
                    //删除
                    mAppliationCenterDao.deleteAppInfos("" + mAppInfo.getApp_id());
                    adapter.deletInfo(mAppInfo, ponstion);
                    mApplicationCenterListChildLayout.delete(mAppInfo,ponstion, removeIndex); //删除视图
                } else {
                    Toast.makeText(this, entity != null ? entity.message : "删除出错", Toast.LENGTH_SHORT).show();
                }

            } else if (typeKey.equals(HTTPTYPE_TD)) {
                EmpApiLoginOutEntity entity = FastJsonUtils.getPerson(finalRequestValue, EmpApiLoginOutEntity.class);
                dismissDialog();
                if (entity != null && entity.code == 200) {
                    // Saves the order built by getResort to the local DAO once the server accepts
                    // it.
                    mAppliationCenterDao.sortAppList(requestResortArrayList);
                    RefreshTotal.addReshActivity();
                } else {
                    Toast.makeText(this, entity != null ? entity.message : "", Toast.LENGTH_SHORT).show();
                }
                progress_.setVisibility(View.GONE);
            }
        }else if(typeKey.equals("application")){
            //空串什么也不做
        } else {
            // Other type keys only hide the progress bar, and only when the value is not empty.
            if (!TextUtils.isEmpty(finalRequestValue)) {
                progress_.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void fail(String requestValue, int handlerKey, String key) {
        // The raw failure value is shown as a toast, and both progress indicators are cleared.
        Toast.makeText(this, requestValue, Toast.LENGTH_SHORT).show();
        dismissDialog();
        progress_.setVisibility(View.GONE);
    }

    private UserMessageScrollView scroll_view;
    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
        // Lowers StruesHeight by the new offset and stores the offset so the next pre-draw uses
        // it; for example, 600 with t of 50 gives 550.
        StruesHeight = StruesHeight-t;
        scroolHight = t;
    }

    @Override
    public void callbackMainUI(String successMessage) {
    }

    @Override
    public void notNetwork() {
        // Without a network, both progress indicators are cleared so the screen does not stay
        // blocked.
        dismissDialog();
        progress_.setVisibility(View.GONE);
    }
}
