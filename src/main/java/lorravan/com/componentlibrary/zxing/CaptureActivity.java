/*
 * Runs the barcode scan screen. onCreate sets the layout and finds the views, then builds a
 * CaptureHelper bound to the surface, viewfinder and torch views, and forwards every later
 * lifecycle and touch event to it. When the helper hands back decoded text through
 * onResultCallback, the text is matched in a fixed order and opened in LoginWebActivity or
 * InitWebView, sometimes after a network lookup or an app-info lookup. Subclasses can override the
 * id getters and isContentView to swap the layout.
 */
package lorravan.com.componentlibrary.zxing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.addressbook.InitWebView;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.client.LoginWebActivity;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.AppVersionConfig;
import lorravan.com.componentlibrary.entity.Client;
import lorravan.com.componentlibrary.unit.CacheActivity;
import lorravan.com.componentlibrary.unit.HTActivityUnit;
import lorravan.com.componentlibrary.unit.OpenAppUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.zxing.camera.CameraManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class CaptureActivity extends BaseFragmentActivity implements OnCaptureCallback,View.OnClickListener{
    private   ViewfinderView viewfinderView;
    private TextView title_name;
    private SurfaceView surfaceView;
    private RelativeLayout relativeLayout;
    private ImageButton imageButton;
    /**
     * Created in initCaptureHelper and null until then, so each lifecycle and touch forward
     * depends on onCreate having run initUI first.
     */
    private CaptureHelper mCaptureHelper;
    /**
     * Stays null when getIvTorchId returns 0; otherwise it starts hidden and the helper receives
     * it.
     */
    private View ivTorch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        /**
         * 注意：这几行代码必须放在初始化(initView)之前，否则不起作用。
         */
        if (isContentView(layoutId)) {
            setContentView(layoutId);
        }
        // Must come before mCaptureHelper.onCreate, because initUI is what creates the helper.
        initUI();
        mCaptureHelper.onCreate();
    }


    public void initUI() {
        surfaceView = (SurfaceView)findViewById( getSurfaceViewId());
        relativeLayout = (RelativeLayout)findViewById(getRelativeLayout());
        // The back button and the title are looked up inside the title bar, so the view from
        // getRelativeLayout must contain both ids.
        imageButton = (ImageButton)relativeLayout.findViewById(getLeftBtn());
        imageButton.setOnClickListener(this);
        title_name = (TextView)relativeLayout.findViewById(getTitleName());
        title_name.setText(getResources().getString(R.string.mx_scan_title));

        int viewfinderviewId = getViewfinderViewId();
        // A zero id lets a subclass layout leave out the viewfinder, and the helper then receives
        // null for it.
        if (viewfinderviewId != 0) {
            viewfinderView = (ViewfinderView)findViewById(viewfinderviewId);
        }
        int ivTorchId = getIvTorchId();
        if (ivTorchId != 0) {
            ivTorch = findViewById(ivTorchId);
            ivTorch.setVisibility(View.INVISIBLE);
        }
        initCaptureHelper();
    }

    public void initCaptureHelper(){
        mCaptureHelper = new CaptureHelper(this,surfaceView,viewfinderView,ivTorch);
        mCaptureHelper.setOnCaptureCallback(this);
    }

    /**
     * Each of these ids must exist in the layout that is used, since the results of findViewById
     * are cast and used without checks.
     */
    public int getLayoutId(){
       return R.layout.zxl_capture;
    }
    public int getViewfinderViewId(){
        return R.id.viewfinderView;
    }

    public int getSurfaceViewId(){
        return R.id.surfaceView;
    }

    public int getIvTorchId(){
        return R.id.ivTorch;
    }
    public int getLeftBtn(){
        return R.id.title_left_button;
    }
    public  int getTitleName(){
        return R.id.title_name;
    }
    public int getRelativeLayout(){
        return R.id.system_title_zxl;
    }

    public CaptureHelper getCaptureHelper() {
        return mCaptureHelper;
    }
    /**
     * Delegates to the helper, so calling it before onCreate fails on the null helper.
     */
    @Deprecated
    public CameraManager getCameraManager() {
        return mCaptureHelper.getCameraManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCaptureHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCaptureHelper.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCaptureHelper.onDestroy();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper sees every touch first, and its return value is ignored in favour of the
        // default handling.
        mCaptureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onResultCallback(String text) {
        if (!TextUtils.isEmpty(text) && text.contains("?serialno")) {
            Intent intent = new Intent(getApplicationContext(), LoginWebActivity.class);
            intent.putExtra("url", text);
            intent.putExtra("tokenSNO", PreferenceUtils.getssoToken());

            startActivity(intent);
        } else if (!TextUtils.isEmpty(text) && text.startsWith("http://portal.example/smlz/?creditCode=")) {
            getClient(text);
        } else if (!TextUtils.isEmpty(text) && text.contains("cisCode=tscard")) { //查看员工卡
            // Passes everything from the first '?': "a?cisCode=tscard&b=1" gives
            // "?cisCode=tscard&b=1".
            getEmployeeCard("scancard", text.substring(text.indexOf("?")));
        } else if (!TextUtils.isEmpty(text) && text.endsWith("flowId=bWVldGluZw==")) { //视频会议扫一扫
            Intent intent = new Intent(this, InitWebView.class);
            intent.putExtra("com_active_next_navigation_show", "1");
            intent.putExtra("is_next_page", "1");
            // The sign-on token is added only for a meeting on the app's own server.
            boolean ownServer = TextUtils.equals(Uri.parse(text).getHost(), Uri.parse(PreferenceUtils.getDebugUrlFromSP()).getHost());
            // The text already carries a query, so the token is joined with '&' rather than '?'.
            intent.putExtra("url", ownServer ? text + "&ssotoken=" + PreferenceUtils.getssoToken() : text);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, InitWebView.class);
            intent.putExtra("com_active_next_navigation_show", "1");
            intent.putExtra("is_next_page", "1");
            intent.putExtra("url", text);
            startActivity(intent);
        }
        // Reached on every branch, including the portal branch, whose activity starts later from
        // the network callback.
        CacheActivity.addActivity(this);
        return true;

    }
    /**
     * Builds launch parameters for the app registered under appcode and opens InitWebView through
     * HTActivityUnit. If no app is found it returns and nothing opens.
     */
    private void getEmployeeCard(String appcode, String addUrl) {
        AppInfo appInfo = OpenAppUtil.queryAppInfoByCode(appcode);
        if (appInfo == null) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        if (appInfo.getmAppVersion() != null) {
            map.put("url", appInfo.getmAppVersion().getFile_location());
            map.put("app_version_id", appInfo.getmAppVersion().getApp_version_id()+"");
            for (AppVersionConfig appVersionConfig : appInfo.getmAppVersion().getAppVersionConfigArrayList()) {
                // Config pairs come after "url" and "app_version_id", so a config code with one of
                // those names replaces it, and the fixed keys put below replace any config of the
                // same name.
                map.put(appVersionConfig.getConfig_code(), appVersionConfig.getConfig_value());
            }
        }
        map.put("addressFragmentType", "home");

        map.put("app_id", appInfo.getApp_id() + "");
        map.put("Type", true);
        map.put("appCode", appcode);
        // The name shown prefers display_title, then app_shortnames, and otherwise keeps the
        // existing app name.
        if (appInfo != null && !TextUtils.isEmpty(appInfo.getDisplay_title())) {
            appInfo.setApp_name(appInfo.getDisplay_title());
        } else if (appInfo != null && !TextUtils.isEmpty(appInfo.getApp_shortnames())) {
            appInfo.setApp_name(appInfo.getApp_shortnames());
        }
        map.put("appName", appInfo.getApp_name());
        map.put("appShortName", appInfo.getApp_shortname());
        map.put("addUrl", addUrl);

        HTActivityUnit.switchTo(this, InitWebView.class, map);
    }
    /**
     * Fetches a client value asynchronously and opens the scanned url with
     * "&client=<data>&type=ty" added, so "...?creditCode=X" becomes
     * "...?creditCode=X&client=D&type=ty". The page opens only in onResponse, after
     * onResultCallback has returned.
     */
    private void getClient( final String str){
        OkHttpUtils
                .get()//
                .url("http://portal.example/verification/getClient")
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        Client client = gson.fromJson(response, Client.class);
                        String url = str + "&client="+client.getData()+"&type=ty";
                        Intent intent = new Intent(CaptureActivity.this, InitWebView.class);
                        intent.putExtra("com_active_next_navigation_show","1");
                        intent.putExtra("com_active_navigation_close_show","1");
                        intent.putExtra("is_next_page","1");
                        intent.putExtra("appShortName","扫码亮证-扫码证照");
                        intent.putExtra("url",url);
                        startActivity(intent);

                    }
                });

    }
    /**
     * Always true here. A subclass returns false to skip setContentView in onCreate.
     */
    public  boolean isContentView(int id){
        return true;
    }
    @Override
    public void onClick(View view) {
        // Only the title bar's back button registers this listener, so any click here closes the
        // scan screen.
        finish();
    }
}
