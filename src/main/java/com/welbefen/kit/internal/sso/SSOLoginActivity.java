/*
 * Shows a confirmation screen on which the signed-in identity approves a single sign-on request
 * from another app, named by the launching intent's extras. onCreate binds the views, reads the
 * current identity, reads the extras, and fills in the labels and icons of both apps from the
 * PackageManager. It then shows the identity's name and a rounded avatar. Tapping the login button
 * asks the app center manager for a token for that identity and app id. Success or failure is
 * wrapped as JSON with "state" and "msg", broadcast only to the requesting package, and then the
 * activity finishes. Cancel finishes without any broadcast.
 */
package com.welbefen.kit.internal.sso;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;

public class SSOLoginActivity extends BaseActivity implements OnClickListener{

    private TextView title;
    private Button leftBtn;
    private ImageView ssoIcon;
    private TextView ssoName;
    private ImageView appIcon;
    private TextView appName;
    private ImageView useIcon;
    private TextView useName;
    private Button login;
    private ProgressBar firstLoading;

    /**
     * Stays 0 when there is no user or identity, and that 0 is still passed to the token request.
     */
    private int currentUserID;
    private String appID;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_sso_login_layout);
        title = (TextView)findViewById(R.id.title_name);
        // Hides the standard left title button so that only the cancel button closes the screen.
        findViewById(R.id.title_left_button).setVisibility(View.GONE);
        leftBtn = (Button)findViewById(R.id.btn_mx_system_title_cancel);
        leftBtn.setVisibility(View.VISIBLE);
        ssoIcon = (ImageView)findViewById(R.id.mx_sso_login_icon);
        ssoName = (TextView)findViewById(R.id.mx_sso_login_app_name);
        appIcon = (ImageView)findViewById(R.id.mx_app_icon);
        appName = (TextView)findViewById(R.id.mx_app_name);
        useIcon = (ImageView)findViewById(R.id.mx_app_user_icon);
        useName = (TextView)findViewById(R.id.mx_app_user_name);
        login = (Button)findViewById(R.id.mx_sso_login_btn);
        firstLoading = (ProgressBar)findViewById(R.id.mx_sso_first_loading);
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if(userAccount!=null&&userAccount.getCurrentIdentity()!=null){
            currentUserID = userAccount.getCurrentIdentity().getId();
        }
        // Must run before fillView, because fillView reads packageName for the requesting app's
        // label and icon.
        handleIntent();
        fillView();
        if(userAccount!=null&&userAccount.getCurrentIdentity()!=null){
            useName.setText(userAccount.getCurrentIdentity().getName());
            DisplayImageOptions options = null;
            options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(10))
                    .build();
            ImageLoader.getInstance().displayImage(userAccount.getCurrentIdentity().getAvatar_url(), useIcon, options);
        }
        login.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
    }

    private void handleIntent(){
        // Missing extras leave these fields null. packageName is later used both for the lookup
        // and as the broadcast target.
        appID = getIntent().getStringExtra("appId");
        packageName = getIntent().getStringExtra("package_name");
    }

    private void fillView(){
        // This app's own package supplies the title and the appIcon/appName pair. The requesting
        // package supplies the ssoIcon/ssoName pair.
        String appPackName = getPackageName();
        PackageManager appPackageManager = getPackageManager();
        String string = getAppName(appPackageManager,appPackName);
        Drawable drawable = getAppIcon(appPackageManager, appPackName);
        // If the requesting package is not installed, these lookups return null, so its label and
        // icon are cleared.
        String name = getAppName(appPackageManager,packageName);
        Drawable icon = getAppIcon(appPackageManager, packageName);
        // The title is the host app's label followed by a fixed suffix.
        title.setText(string+"登录");
        appIcon.setBackground(drawable);
        appName.setText(string);
        ssoIcon.setBackground(icon);
        ssoName.setText(name);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.mx_sso_login_btn){
            getSSOToken();
        }else if(view.getId()==R.id.btn_mx_system_title_cancel){
            finish();
        }
    }

    private void getSSOToken(){
        // The spinner stays visible until sendBroad hides it, whichever callback fires.
        firstLoading.setVisibility(View.VISIBLE);
        MXUIEngine.getInstance().getAppCenterManager().getAppSSOToken(this, currentUserID, appID,new MXCommonCallBack() {

            @Override
            public void onSuccess(Object object) {
                // The callback object is cast to String, so it must carry the token text or the
                // error text.
                String result = (String)object;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("state","success");
                    jsonObject.put("msg", result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendBroad(jsonObject.toString());
            }

            @Override
            public void mxError(Object object) {
                String result = (String)object;
                // Builds the same two-key JSON as the success path, differing only in the "fail"
                // state, so the receiver can branch on "state".
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("state","fail");
                    jsonObject.put("msg", result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendBroad(jsonObject.toString());
            }
        });
    }


    /**
     * Hides the spinner, sends the JSON result, and closes the screen. It is the only exit after a
     * login attempt.
     */
    private void sendBroad(String msg){
        firstLoading.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.putExtra("data", msg);
        // Receivers must filter on this action. setPackage restricts delivery to the app that
        // asked for sign-on.
        intent.setAction("com.welbefen.kit.appcenter.sso");
        intent.setPackage(packageName);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Returns null instead of throwing when the package is not installed, because
     * NameNotFoundException is caught here.
     */
    public Drawable getAppIcon(PackageManager packageManager,String packageName)  {
        Drawable icon = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,0);
            icon = applicationInfo.loadIcon(packageManager);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }
    /**
     * Same lookup as getAppIcon but returns the label as a String. It returns null when the
     * package is not found.
     */
    public String getAppName(PackageManager packageManager,String packageName){
        String string = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,0);
            string = applicationInfo.loadLabel(packageManager).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return string;
    }

}
