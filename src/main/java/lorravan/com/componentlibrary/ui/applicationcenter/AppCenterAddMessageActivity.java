/*
 * Shows one application, passed in the "appInfo" intent extra as a RemoveAppss, with its name,
 * short name, description and logo. onCreate binds the views and then fills them, which also
 * builds the add-app URL from the server base, the portal id and the user id. A server reply
 * arriving through success is unwrapped by the token-refresh helper. On code 200 the app id is
 * recorded through the DAO and the screen closes. The confirm button instead returns result code
 * 1000 to the caller.
 */
package lorravan.com.componentlibrary.ui.applicationcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.client.util.FastJsonUtils;
import lorravan.com.componentlibrary.commonx.base.bitmap.BitmapDisplayConfig;
import lorravan.com.componentlibrary.commonx.base.bitmap.callback.BitmapLoadCallBack;
import lorravan.com.componentlibrary.commonx.base.bitmap.callback.BitmapLoadFrom;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.RemoveAppss;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.ui.login.data.logindata.EmpApiLoginOutEntity;
import lorravan.com.componentlibrary.unit.BitmapUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.widget.XCRoundRectImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class AppCenterAddMessageActivity extends BaseFragmentActivity implements View.OnClickListener, ObserverCallBackType {

    private TextView add_app_desc;
    private TextView add_app_name;
    private TextView exitlogin_btn;
    private TextView daibantopTabIndicator_bbslist;
    private ImageView iv_back;
    private static final String HTTPTYPE = "Message";
    private String addAppUrl = "";
    private AppliationCenterDao mAppliationCenterDao;
    private RemoveAppss appInfo;
    private XCRoundRectImageView xc_pic_logo;
    /**
     * Passed with addAppUrl to the token-refresh helper in success.
     */
    private ArrayList<NameValuePair> nameValuePairList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appcenter_add_mess);
        // initView has to run first because initData uses the views it looks up.
        initView();
        initData();
    }

    public void initView() {
        add_app_desc = (TextView) findViewById(R.id.add_app_desc);
        add_app_name = (TextView) findViewById(R.id.add_app_name);
        exitlogin_btn = (TextView) findViewById(R.id.exitlogin_btn);
        daibantopTabIndicator_bbslist = (TextView) findViewById(R.id.daibantopTabIndicator_bbslist);
        iv_back = (ImageView) findViewById(R.id.iv_back1);
        xc_pic_logo = (XCRoundRectImageView) findViewById(R.id.xc_pic_logo);
    }


    public void initData() {
        iv_back.setOnClickListener(this);
        mAppliationCenterDao = new AppliationCenterDao(this);

        // With portal id 3 and user id 7 this gives the EmpApi base followed by
        // app/addremovedapp/3/7.
        addAppUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "app/addremovedapp/" + BookInit.getInstance().getPortalId() + "/" + OAConText.getInstance(this).UserID;
        // The extra has to be present, since its fields are read right below.
        appInfo = (RemoveAppss) getIntent().getSerializableExtra("appInfo");
        exitlogin_btn.setOnClickListener(this);


        // Concatenating "" turns a null field into the text null instead of throwing.
        add_app_desc.setText(appInfo.appDesc + "");
        add_app_name.setText(appInfo.appName + "");
        daibantopTabIndicator_bbslist.setText(appInfo.appShortname + "");
        // A missing path, or one ending in the text null, gets the bundled default icon instead of
        // a download.
        if (appInfo.getPicPath() == null || appInfo.getPicPath().endsWith("null")) {
            xc_pic_logo.setImageResource(R.drawable.icon_app_centre_normal);
        } else {

            xc_pic_logo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            BitmapUtils.instance().display(xc_pic_logo, appInfo.getPicPath(), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    container.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                }

            });
        }

    }

    @Override
    public void notNetwork() {

    }

    @Override
    public void success(String result, final int types, String classType) {
        // The helper receives the raw reply, the URL, the parameters and the log function code. A
        // null or empty return means there is nothing to handle here, and the method stops before
        // the dialog is dismissed.
        String finalRequestValue = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this, result, types, addAppUrl, nameValuePairList, this, classType, LogManagerEnum.APP_CENTER_ADD.functionCode);
        if (finalRequestValue == null || finalRequestValue.equals("")) {
            return;
        }
        EmpApiLoginOutEntity addResult = FastJsonUtils.getPerson(finalRequestValue, EmpApiLoginOutEntity.class);
        dismissDialog();

        // Code 200 marks success: the app id goes to the DAO's addRemoveApp, a confirmation naming
        // the app is shown and the screen closes. Any other code shows the server's message and
        // leaves the screen open.
        if (addResult.code == 200) {
            mAppliationCenterDao.addRemoveApp(appInfo.appId + "");
            Toast.makeText(this, appInfo.appName + "已添加到应用列表中！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, addResult.message, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void fail(String failMessage, int types, String classType) {
    }

    @Override
    public void callbackMainUI(String result) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The check flag is set only on this activity's copy of appInfo. The caller receives
        // result code 1000 and the extra "result" with the value "true".
        if (id == R.id.exitlogin_btn) {
            appInfo.setCheck(true);
            Intent intent = new Intent();
            intent.putExtra("result", "true");
            setResult(1000, intent);
            finish();
        } else if (id == R.id.iv_back1) {
            finish();
        }
    }

}
