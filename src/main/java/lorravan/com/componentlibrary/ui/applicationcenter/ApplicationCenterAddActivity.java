/*
 * Shows the apps the server lists as removed for the current portal and user, lets the user mark
 * some of them, and posts the marked ids back to add them. One fetch starts during creation and
 * fills the list when its response arrives. Tapping a row opens a detail screen, whose result can
 * mark that row as checked. The submit button joins the checked ids into one request. When that
 * request succeeds, each checked id is recorded through the local DAO and the screen closes. Both
 * requests report through the same success and fail callbacks, which tell them apart by the
 * serverType tag passed when each request was made.
 */
package lorravan.com.componentlibrary.ui.applicationcenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshBase;
import lorravan.com.componentlibrary.commonx.pulltorefresh.library.PullToRefreshListView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.client.util.FastJsonUtils;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.GetRemoveApps;
import lorravan.com.componentlibrary.entity.RemoveAppss;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.ui.login.data.logindata.EmpApiLoginOutEntity;
import lorravan.com.componentlibrary.unit.ActivityUnit;
import lorravan.com.componentlibrary.unit.RefreshTotal;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApplicationCenterAddActivity extends BaseFragmentActivity implements View.OnClickListener, ObserverCallBackType {

    /**
     * MHTTPTYPE tags the add request and HTTPTYPE tags the initial fetch; success and fail branch
     * on these exact strings.
     */
    private static final String MHTTPTYPE = "message";
    private static final String HTTPTYPE = "add";
    /**
     * Holds every fetched item, and each item's check flag decides whether its id is submitted and
     * whether the complete button shows.
     */
    private ArrayList<RemoveAppss> appInfoList;
    private ApplicationCenterAddAdapter mApplicationCenterAddAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    private ImageView btn_daiban_person;
    public ImageView iv_menu;
    private LinearLayout ll_emptoy;
    private AppliationCenterDao mAppliationCenterDao;
    public TextView complete;
    private ProgressBar progress_;
    /**
     * The item most recently opened from the list; onActivityResult sets its check flag, so it
     * must be assigned before the detail screen returns.
     */
    private RemoveAppss mAppInfo;

    private String url = "";
    private String addAppUrl = "";
    /**
     * Kept as a field so the add branch of success can hand the same parameters to
     * getFinalRequestValue.
     */
    private ArrayList<NameValuePair> nameValuePairList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_add);
        initView();
        initData();
    }

    public void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_app_add);
        btn_daiban_person = (ImageView) findViewById(R.id.btn_daiban_person);
        progress_ = (ProgressBar) findViewById(R.id.progress_);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        complete = (TextView) findViewById(R.id.complete);
        iv_menu.setVisibility(View.GONE);
        ll_emptoy = (LinearLayout) findViewById(R.id.layout_search_no);

    }


    /**
     * Builds both endpoint URLs from the portal id and user id, starts the fetch, and then wires
     * up the adapter, which gets its items only later through setData in success.
     */
    public void initData() {
        complete.setOnClickListener(this);
        iv_menu.setOnClickListener(this);
        appInfoList = new ArrayList<RemoveAppss>();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        btn_daiban_person.setOnClickListener(this);
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新");
        mAppliationCenterDao = new AppliationCenterDao(this);
        String id = BookInit.getInstance().getPortalId();
        // With portal id "p1" and user "u9", the path ends in "app/getremovedapp/p1/u9"; addAppUrl
        // uses the same pattern with "addremovedapp".
        url = ServerUrlConstant.SERVER_EMPAPI_URL() + "app/getremovedapp/" + id + "/" + OAConText.getInstance(this).UserID;
        addAppUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "app/addremovedapp/" + id + "/" + OAConText.getInstance(this).UserID;
        // The fetch sends no parameters and is tagged HTTPTYPE, so its response goes to the first
        // branch of success.
        AnsynHttpRequest.requestByPostWithToken(this, null, url, CHTTP.POSTWITHTOKEN, this, HTTPTYPE, LogManagerEnum.APP_CENTER_ADD.functionCode);

        // The adapter starts with no data; success fills it through setData after the fetch
        // returns.
        mApplicationCenterAddAdapter = new ApplicationCenterAddAdapter(this, null);
        mPullToRefreshListView.setAdapter(mApplicationCenterAddAdapter);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so that the result of the detail screen can be applied to this same
                // object in onActivityResult.
                mAppInfo = (RemoveAppss) parent.getItemAtPosition(position);
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("appInfo", mAppInfo);
                // Request code 1000 is the one onActivityResult checks for.
                ActivityUnit.switchTo(ApplicationCenterAddActivity.this, AppCenterAddMessageActivity.class,
                        1000, dataMap);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the detail screen matter, and a null Intent leaves all check flags and
        // button states as they were.
        if(requestCode==1000){
            if (data != null) {
                String result = data.getStringExtra("result");
                // Only the value "true" sets the flag; any other value leaves the flag as it was
                // and does not clear it.
                if (result.equals("true")) {
                    mAppInfo.setCheck(true);
                }
               // Once isopen turns true it stays true, so after the loop the complete button is
               // visible if any item is checked and hidden otherwise; with an empty list its
               // visibility is not touched.
               boolean isopen=false;
                for(int i=0;i<appInfoList.size();i++){
                    if(appInfoList.get(i).isCheck())isopen=true;
                    if(isopen){
                       complete.setVisibility(View.VISIBLE);
                    }else{
                        complete.setVisibility(View.GONE);
                    }
                }

                mApplicationCenterAddAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View view) {
        // The back icon closes the screen, and either iv_menu or complete starts a submission.
        int viewId = view.getId();
        if (viewId == R.id.btn_daiban_person) {
            finish();
        } else if (viewId == R.id.iv_menu || viewId == R.id.complete) {
            // The progress dialog is shown before the checked items are counted, so the
            // no-selection path below has to dismiss it again.
            if (appInfoList.size() != 0) {
                showDialog();
                setDialogValue("正在添加应用");
                // For checked ids 3 and 7 the builder holds "3,7,", and after the trailing comma
                // is dropped it holds "3,7".
                int isCheckNumber = 0;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < appInfoList.size(); i++) {
                    if (appInfoList.get(i).isCheck()) {
                        builder.append(appInfoList.get(i).appId + ",");
                        isCheckNumber++;
                    }
                }
                if (isCheckNumber == 0) {
                    Toast.makeText(this, "您还没有选择要添加的应用！", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    return;
                }
                nameValuePairList = new ArrayList<NameValuePair>();
                // drop the trailing comma
                builder.replace(builder.length() - 1, builder.length(), "");
                nameValuePairList.add(new BasicNameValuePair("appids", builder.toString()));
                // Tagged MHTTPTYPE so that the add branch of success and fail handles its
                // response.
                AnsynHttpRequest.requestByPostWithToken(this, nameValuePairList, addAppUrl, CHTTP.POSTWITHTOKEN, this, MHTTPTYPE, LogManagerEnum.APP_CENTER_ADD.functionCode);
            } else {
                Toast.makeText(this, "您没有可以添加的应用！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes the screen on back and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void success(String requestValue, int requestType, String serverType) {
        if (serverType.equals(HTTPTYPE)) {
            // The result is passed through getFinalRequestValue with the same URL, the null
            // parameters and the tag of the original fetch, and its return value replaces the raw
            // response.
            requestValue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this, requestValue, requestType, url, null, this, serverType, LogManagerEnum.APP_CENTER_ADD.functionCode);
            if (requestValue != null&&!requestValue.equals("")) {
                GetRemoveApps removeApps = FastJsonUtils.getPerson(requestValue, GetRemoveApps.class);
                progress_.setVisibility(View.GONE);
                if (removeApps.code == 200) {
                    // Fetched items are added to the existing list instead of replacing it.
                    for (RemoveAppss appInfo : removeApps.result) {
                        appInfoList.add(appInfo);
                    }
                    mApplicationCenterAddAdapter.setData(appInfoList);
                    // iv_menu is hidden in both cases, so submitting happens only through
                    // complete, which onActivityResult shows once an item is checked.
                    if (appInfoList.size() == 0) {
                        ll_emptoy.setVisibility(View.VISIBLE);
                        iv_menu.setVisibility(View.GONE);
                    } else {
                        ll_emptoy.setVisibility(View.GONE);
                        iv_menu.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
                }

            }
        } else if (serverType.equals(MHTTPTYPE)) {
            // Same post-processing as the fetch, but it is given addAppUrl and the saved id
            // parameters.
            requestValue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this, requestValue, requestType, addAppUrl, nameValuePairList, this, serverType, LogManagerEnum.APP_CENTER_ADD.functionCode);

            if (requestValue != null&&!requestValue.equals("")) {
                Log.d("requestValue--->", requestValue);
                EmpApiLoginOutEntity addResult = FastJsonUtils.getPerson(requestValue, EmpApiLoginOutEntity.class);
                // The dialog is closed here, before parsing is checked, so it closes whether the
                // add succeeded or failed.
                dismissDialog();
                if (addResult != null) {
                    if (addResult.code == 200) {
                        // For each checked item the name is added to the toast text and the id is
                        // stored locally; names A and B give "A,B," followed by the success
                        // message.
                        StringBuilder builderTemp = new StringBuilder();
                        for (int i = 0; i < appInfoList.size(); i++) {
                            if (appInfoList.get(i).isCheck()) {
                                builderTemp.append(appInfoList.get(i).appName + ",");
                                mAppliationCenterDao.addRemoveApp(appInfoList.get(i).appId + "");
                            }
                        }
                        // Called before finish, once all checked ids have been recorded through
                        // the DAO.
                        RefreshTotal.addReshActivity();
                        Toast.makeText(this, builderTemp.toString() + "已添加到应用列表中！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // A non-200 code shows the server's own message and keeps the screen open
                        // so the user can try again.
                        Toast.makeText(this, addResult.message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请求出错", Toast.LENGTH_SHORT).show();
                }


            } else {
                Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
            }


        }
    }

    @Override
    public void fail(String exceptionMessage, int requestType, String serverType) {
        // Both fetch and add failures land here. Either way, loading stops; the empty layout is
        // shown only when the list has no items.
        progress_.setVisibility(View.GONE);
        // Only the add request opened the progress dialog, so only its failure dismisses it.
        if (serverType != null && serverType.equals(MHTTPTYPE)) {
            dismissDialog();
        }
        if (appInfoList.size() == 0) {
            ll_emptoy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notNetwork() {
        // Gets no tag, so it hides the progress bar and dismisses the dialog for either request.
        progress_.setVisibility(View.GONE);
        dismissDialog();
        if (appInfoList.size() == 0) {
            ll_emptoy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void callbackMainUI(String result) {

    }

}
