/*
 * Shows the portal's app list and badge counts. initView registers the screen with EventBus,
 * HomePage and ComponentInit, builds appInfoList through getList, wires the views and starts
 * initData. initData rebuilds currentOcuList on a worker thread and then posts what=1 to handler,
 * which on the main thread builds a new adapter and requests badge counts for each row. onResume,
 * sysUserSuccess and refreshAngleNumbers rerun parts of that path on the shared appInfoList and
 * currentOcuList. Row clicks go through ProxyDealApplicationPlugin, which may ask for a download
 * or upgrade dialog, and onDestroy undoes the EventBus and HomePage registration.
 */
package lorravan.com.componentlibrary.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.ApplicationCenter.ProxyDealApplicationPlugin;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.entity.EmpPortal;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.DocSearchParameters;
import lorravan.com.componentlibrary.listener.CallBackSuccess;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.proxy.pop.ToRightPopMenum;
import lorravan.com.componentlibrary.ui.applicationcenter.ApplicationDown;
import lorravan.com.componentlibrary.ui.helppage.HelpActivity;
import lorravan.com.componentlibrary.ui.main.IBottomItemSelectCallBack;
import lorravan.com.componentlibrary.unit.AngleUntil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.RefreshTotal;
import lorravan.com.componentlibrary.unit.SecuritySharedPreference;
import lorravan.com.componentlibrary.unit.WorkFlowCountHttpUtil;
import lorravan.com.componentlibrary.widget.AlertDialog;
import lorravan.com.componentlibrary.widget.PortalSwitchPopwindow;
import com.welbefen.kit.internal.common.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PortalHomeFragmentActivity extends BaseFragmentActivity implements IBottomItemSelectCallBack, View.OnClickListener, CallBackSuccess {
    private ImageView portalMessageFlag;
    private LinearLayout layout_search_no;
    private AppliationCenterDao mAppliationCenterDao;
    private TextView tv_portal_title;
    private PortalSwitchPopwindow mPortalSwitchPopwindow;
    private RelativeLayout relativeLayoutTitle;
    private ProgressBar progressBar;
    private ImageView iv_daiban_more;
    private ImageView iv_daiban_person;
    private ToRightPopMenum functionPopMenu;
    private XListView lv_portal;
    private ListViewAdapter mListViewAdapter;
    /**
     * Shared between the worker thread in initData, which clears and refills it, and the
     * main-thread handler and click code, which read it.
     */
    private List<BinnerBitmapMessage> currentOcuList = new ArrayList<BinnerBitmapMessage>();

    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_portalhome);
        initView();
    }


    private void initView() {
        EventBus.getDefault().register(this);
        HomePage.getInstance().setHome(this);
        ComponentInit.getInstance().setSuccess(this);

        // Must be created before getList on the next line, since getList skips interceptAPK while
        // this field is still null.
        mProxyDealApplication = new ProxyDealApplicationPlugin(this);
        appInfoList = getList();
        iv_daiban_person = (ImageView) findViewById(R.id.iv_daiban_person);
        iv_daiban_person.setOnClickListener(this);
        iv_daiban_more = (ImageView) findViewById(R.id.iv_daiban_more);
        layout_search_no = (LinearLayout) findViewById(R.id.layout_search_no);
        iv_daiban_more.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_);
        tv_portal_title = (TextView) findViewById(R.id.tv_portal_title);
        portalMessageFlag = (ImageView) findViewById(R.id.protal_message_flag_pro);
        ImageView portal_flag_pro = (ImageView) findViewById(R.id.portal_flag_pro);
        relativeLayoutTitle = (RelativeLayout) findViewById(R.id.layout_daiban_titlebar);
        lv_portal = (XListView) findViewById(R.id.lv_portal);

        mAppliationCenterDao = new AppliationCenterDao(this);
        EmpPortal defalutEmPortal = mAppliationCenterDao.getPortalId();

        // Falls back to the literal title when the DAO returns no default portal.
        tv_portal_title.setText(defalutEmPortal != null ?  defalutEmPortal.getPortal_name() : "首页");
        functionPopMenu = new ToRightPopMenum(PortalHomeFragmentActivity.this);
        functionPopMenu.setView(ApplicationAllEnum.ZY.tab_item_id, iv_daiban_more);

        // Built with the hosting parent activity rather than this one, because this screen runs
        // inside a tab host (see the ClientTabActivity cast in onClick).
        mPortalSwitchPopwindow = new PortalSwitchPopwindow(getParent());
        // The switch arrow and title click are only wired when more than one portal exists; with
        // zero or one portal the title stays inert.
        if (mAppliationCenterDao != null && mAppliationCenterDao.getPortalAll().size() > 1) {
            portal_flag_pro.setVisibility(View.VISIBLE);
            tv_portal_title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Skipping an open popup avoids showing it twice; setView refreshes its
                    // content before each show.
                    if (!mPortalSwitchPopwindow.isShowing()) {
                        mPortalSwitchPopwindow.setView();
                        mPortalSwitchPopwindow.showAsDropDown(relativeLayoutTitle);
                    }

                }
            });
            portal_flag_pro.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!mPortalSwitchPopwindow.isShowing()) {
                        mPortalSwitchPopwindow.setView();
                        mPortalSwitchPopwindow.showAsDropDown(relativeLayoutTitle);
                    }
                }
            });
        }
        // One-shot help screen: the flag is cleared before HelpActivity starts, so later launches
        // skip it.
        if (PreferenceUtils.isLoginDaiYiBan(PortalHomeFragmentActivity.this)) {
            PreferenceUtils.setLoginDaiYiBan(PortalHomeFragmentActivity.this, false);
            Intent intent = new Intent(PortalHomeFragmentActivity.this, HelpActivity.class);
            intent.putExtra("current_helppage", "daiyiban");
            startActivity(intent);
        }
        setClickListener();
        initData();
    }

    /**
     * Runs on the main thread for every ClassEvent; only "redflag" is handled. It shows the
     * message dot if any portal id maps to true in the "system_preference2" secure preferences,
     * and this method never hides it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStringEvent(ClassEvent bean) {
        if (bean.msg.equals("redflag")) {
            ArrayList<EmpPortal> empPortalArrayList = new AppliationCenterDao(this).getPortalAll();
            SecuritySharedPreference preference = new SecuritySharedPreference(this, "system_preference2", Context.MODE_PRIVATE);
            for (int i = 0; i < empPortalArrayList.size(); i++) {
                boolean ifRed = preference.getBoolean(empPortalArrayList.get(i).getPortal_id(), false);
                if (ifRed) {
                    if (portalMessageFlag != null) {
                        portalMessageFlag.setVisibility(View.VISIBLE);
                    }

                }
            }
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * can touch views; only what == 1 is acted on.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                // An empty list shows the no-result layout instead of an empty list view.
                if (currentOcuList.size() == 0) {
                    layout_search_no.setVisibility(View.VISIBLE);
                } else {
                    layout_search_no.setVisibility(View.GONE);
                }

                // A fresh adapter is made on each load, so the badge calls below must use this new
                // instance, read through mListViewAdapter.
                mListViewAdapter = new ListViewAdapter(currentOcuList, PortalHomeFragmentActivity.this);
                lv_portal.setAdapter(mListViewAdapter);
                for (BinnerBitmapMessage mBinnerBitmapMessage : currentOcuList) {
                    // Matched by substring, so a compCode such as "com_workflow_x" also gets a
                    // workflow count; rows matching neither code get no badge.
                    if (mBinnerBitmapMessage.compCode.contains("com_workflow")) {
                        setAngleNumber(mBinnerBitmapMessage);
                    } else if (mBinnerBitmapMessage.compCode.contains("com_commonform")) {
                        AngleUntil.setAngleNumberGeneralForm(mBinnerBitmapMessage, PortalHomeFragmentActivity.this, mListViewAdapter);
                    }
                }
                // Hides the bar that setProgressbar shows.
                progressBar.setVisibility(View.GONE);

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs the list rebuild off the main thread and always posts what=1 afterwards, even when
     * appInfoList is null; in that case the old rows are left in place and the handler redraws
     * them.
     */
    private void initData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (appInfoList != null) {
                    if (currentOcuList != null) {
                        currentOcuList.clear();
                    }
                    BinnerBitmapMessage bm = null;
                    for (AppInfo appInfo : appInfoList) {
                        bm = new BinnerBitmapMessage(null, appInfo.getApp_code(), appInfo.getApp_shortname(),
                                "", appInfo.getTab_item_id(), appInfo, appInfo.getComp_code());
                        // Skips entries the list already contains, so a repeated app appears only
                        // once.
                        if (!currentOcuList.contains(bm)) {
                            currentOcuList.add(bm);
                        }
                    }

                }
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            }
        }).start();
    }

    protected void onResume() {
        // Reloads only when RefreshTotal's ZY flag is set, then clears the flag so later resumes
        // do not reload again.
        if (RefreshTotal.isZY() && lv_portal != null) {
            appInfoList = getList();
            initData();
            RefreshTotal.refershZY(false);
        }
        super.onResume();
    }

    /**
     * Latest result of getList, read by the worker thread in initData.
     */
    private List<AppInfo> appInfoList;

    /**
     * Loads the app list from the DAO and passes each entry to the proxy's interceptAPK before
     * returning that same list.
     */
    private List<AppInfo> getList() {
        List<AppInfo> appInfoList = new AppliationCenterDao(PortalHomeFragmentActivity.this).getApplicationCenterInfo();
        if (mProxyDealApplication != null) {
            for (AppInfo appInfo : appInfoList) {
                mProxyDealApplication.interceptAPK(appInfo);//apk事件
            }
        }
        return appInfoList;
    }


    /**
     * 列表项点击处理
     */
    private void setClickListener() {
        lv_portal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // Reads from the adapter's own list, so the item matches what is shown even after
                // a rebuild; the list's pull header shifts the row positions.
                final BinnerBitmapMessage currentOcuInfo = mListViewAdapter.getCurrentOcuList().get(position - lv_portal.getHeaderViewsCount());
                try {
                    if (currentOcuInfo.appInfo.getApk_flag() != 3) {//Apk应用添加回调
                        RefreshTotal.addReshActivity();
                    }
                    // The list view is attached to the app info before the proxy call, and the
                    // same app info object goes to ApplicationDown.
                    currentOcuInfo.appInfo.setView(lv_portal);
                    // 1: needs a first download, 2: an upgrade is available
                    int applicationCenterResult = mProxyDealApplication.applicationCenterProxy(currentOcuInfo.appInfo);
                    // Any other result shows no dialog here.
                    if (applicationCenterResult == ProxyDealApplicationPlugin.DOWNLOAD) {
                        new AlertDialog(PortalHomeFragmentActivity.this).builder().setTitle("下载").setMsg(
                                "应用名称：" + currentOcuInfo.appInfo.getApp_name() + "\n大小：" + currentOcuInfo.appInfo.getmAppVersion().getApp_filesize()).setPositiveButton(
                                "下载", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Receives the tapped row view and the raw position, not
                                        // the header-adjusted index used to pick the item.
                                        new ApplicationDown(PortalHomeFragmentActivity.this, view, currentOcuInfo.appInfo, position).initView();
                                    }
                                }).show();
                    } else if (applicationCenterResult == ProxyDealApplicationPlugin.UPGRADE) {
                        new AlertDialog(PortalHomeFragmentActivity.this).builder().setTitle("升级").setMsg(
                                "应用名称：" + currentOcuInfo.appInfo.getApp_name() + "\n大小：" + currentOcuInfo.appInfo.getmAppVersion().getApp_filesize()).setPositiveButton(
                                "下载", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new ApplicationDown(PortalHomeFragmentActivity.this, view, currentOcuInfo.appInfo, position).initView();
                                    }
                                }).setNegativeButton("暂不升级", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Declining sets isUpdate and repeats the proxy call with that
                                    // flag, so the second call is not prompted again by this
                                    // listener.
                                    currentOcuInfo.appInfo.setIsUpdate(true);
                                    mProxyDealApplication.applicationCenterProxy(currentOcuInfo.appInfo);
                                } catch (NotApplicationException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
                    }
                } catch (NotApplicationException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private ProxyDealApplicationPlugin mProxyDealApplication;

    /**
     * Tab clicks require no action from this screen.
     */
    @Override
    public void onFragmentTabClick(int index) {

    }

    /**
     * 待办数字处理
     */
    public void setAngleNumber(final BinnerBitmapMessage mBinnerBitmapMessage) {
        DocSearchParameters mDocSearchParameters = new DocSearchParameters();
        // Concatenating "" turns the id into text; for example, 42 becomes "42".
        mDocSearchParameters.appId = mBinnerBitmapMessage.appInfo.getApp_id() + "";
        mDocSearchParameters.title = "";

        if (mBinnerBitmapMessage.appid.equals("OA_todo_showalltodo")) {//待办
            mDocSearchParameters.todoFlag = "0";
        } else if (mBinnerBitmapMessage.appid.equals("OA_todo_showyiban")) {//已办
            mDocSearchParameters.todoFlag = "1";
        } else {//其他
            mDocSearchParameters.todoFlag = "0";
            mDocSearchParameters.modelName = "";
        }
        mDocSearchParameters.recordStartIndex = 0;
        // A fixed record window from 0 to 14 is sent with each count query.
        mDocSearchParameters.recordEndIndex = 14;
        new WorkFlowCountHttpUtil().ShowNumber(mBinnerBitmapMessage, PortalHomeFragmentActivity.this, mDocSearchParameters, mListViewAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cast assumes the parent is ClientTabActivity; any other host would throw
        // ClassCastException here.
        if (id == R.id.iv_daiban_person) {//人
            ((ClientTabActivity) getParent()).callUserMeesageMain();
        } else if (id == R.id.iv_daiban_more) {

            if (!functionPopMenu.isShowing()) {
                functionPopMenu.showAsDropDown(v);
            }
        }
    }

    /**
     * 重新取各流程应用的待办角标(审批推送到达时由 HomePage 调用)
     */
    void refreshAngleNumbers() {
        // Reuses the current rows and adapter without reloading; only workflow rows are refreshed
        // here, and commonform badges are left as they are.
        for (BinnerBitmapMessage mBinnerBitmapMessage : currentOcuList) {
            if (mBinnerBitmapMessage.compCode.contains("com_workflow")) {
                setAngleNumber(mBinnerBitmapMessage);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering and clearing HomePage's reference stops events and badge refreshes from
        // reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
        HomePage.getInstance().setHome(null);
        super.onDestroy();
    }

    @Override
    public void sysUserSuccess(boolean success) {
        // A failed sync leaves the current list as it is.
        if (success) {
            appInfoList = getList();
            initData();
        }
    }

    @Override
    public void setProgressbar(String message) {
        // Posted to the UI thread so callers on any thread can show the bar; the message text
        // plays no part.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }
}
