/*
 * Shows a settings page for one health app, using the app info and conversation ID passed as
 * intent extras. On create it fetches the app's details from HealthService to fill the name,
 * description, avatar and button text. Each onResume clears privacyFlag and fetches the privacy
 * settings again, and the privacy row works only once that fetch has succeeded and stored
 * settingPO. The other taps finish the page, launch the app's main page through a URL-style
 * NativeOperation carrying the current user ID, or start a chat with the app.
 */
package com.welbefen.kit.health.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.health.bean.HealthAppInfo;
import com.welbefen.kit.health.bean.HealthSettingPO;
import com.welbefen.kit.health.http.HealthService;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HealthSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton leftBack;
    private TextView headerTitle;
    private ImageView avatar;
    private TextView name;
    private TextView functionText;
    private RelativeLayout comeInMain;
    private RelativeLayout privacySettting;
    private Button comeIn;

    private MXAppInfo appInfo;
    private String conversationID;
    /**
     * True only after the latest getSettingInfo call has succeeded, so the privacy row never opens
     * the privacy screen with settings missing from the current fetch.
     */
    private boolean privacyFlag = false;

    private HealthService service;
    private HealthSettingPO settingPO;

    public final static String HEALTH_SETTING_PARAM = "health_setting_param";
    public final static String HEALTH_SETTING_CONVERSATION_ID = "health_setting_conversation_id";

    /**
     * The extras use the same keys that handleIntent reads back with getSerializableExtra, so the
     * app info must arrive as a Serializable object.
     */
    public static void startHealthSettingActivity(Context context, MXAppInfo appInfo, String conversationID) {
        Intent intent = new Intent(context, HealthSettingActivity.class);
        intent.putExtra(HEALTH_SETTING_PARAM, appInfo);
        intent.putExtra(HEALTH_SETTING_CONVERSATION_ID, conversationID);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_health_setting_layout);
        // handleIntent must run before getOcuInfo, which reads appInfo, and findViewByID must run
        // before setOnClickListener and before any fetch callback writes to the views.
        handleIntent();
        service = new HealthService();
        findViewByID();
        setOnClickListener();
        getOcuInfo();
    }

    private void handleIntent() {
        appInfo = (MXAppInfo) getIntent().getSerializableExtra(HEALTH_SETTING_PARAM);
        // A String is Serializable, so this read works; it gives null when the extra is absent.
        conversationID = (String) getIntent().getSerializableExtra(HEALTH_SETTING_CONVERSATION_ID);
    }

    private void findViewByID() {
        leftBack = (ImageButton) findViewById(R.id.mx_health_header_left);
        headerTitle = (TextView) findViewById(R.id.mx_health_header_title);
        avatar = (ImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        functionText = (TextView) findViewById(R.id.function);
        comeInMain = (RelativeLayout) findViewById(R.id.mx_health_come_in_main_layout);
        privacySettting = (RelativeLayout) findViewById(R.id.mx_health_privacy_setting_layout);
        comeIn = (Button) findViewById(R.id.operation_btn);
        headerTitle.setText(R.string.mx_health_setting_title);
    }

    private void setOnClickListener() {
        leftBack.setOnClickListener(this);
        comeInMain.setOnClickListener(this);
        privacySettting.setOnClickListener(this);
        comeIn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mx_health_header_left) {
            finish();
        } else if (v.getId() == R.id.mx_health_come_in_main_layout) {
            int userID = MXAPI.getInstance(HealthSettingActivity.this).currentUser().getId();
            NativeOperation nativeOperation = new NativeOperation();
            nativeOperation.construct("launchApp://" + appInfo.getAppID());
            nativeOperation.getExtParamMap().put("health_open_path", "health_main_page");
            nativeOperation.getExtParamMap().put("main_page_param", String.valueOf(userID));

            UrlAppLaunchHelper.getInstance().launch(HealthSettingActivity.this, nativeOperation, null);
        } else if (v.getId() == R.id.mx_health_privacy_setting_layout) {
            // Taps are ignored until the settings fetch started in onResume succeeds.
            if(privacyFlag){
                HealthSettingPrivacyRemind.startHealthSettingPrivacyRemind(this,settingPO);
            }
        } else if (v.getId() == R.id.operation_btn) {
            MXAPI.getInstance(this).startOcuChat(appInfo.getAppID());

        }
    }

    private void getOcuInfo() {
        // With no app info extra, no request is made and the views keep their layout defaults.
        if (appInfo == null) {
            return;
        }
        service.getAppInfo(appInfo.getAppID(), new WBViewCallBack(this) {
            @Override
            public void success(Object obj) {
                super.success(obj);
                // This local appInfo shadows the field and holds the server's HealthAppInfo, not
                // the MXAppInfo from the intent.
                HealthAppInfo appInfo = (HealthAppInfo) obj;
                // The string resource is used as a format pattern, and the app name fills its
                // placeholder.
                comeIn.setText(String.format(getString(R.string.mx_health_come_in_health), appInfo.getName()));
                name.setText(appInfo.getName());
                functionText.setText(appInfo.getDescription());
                // The avatar URL is passed through ImageUtil.inspectUrl before ImageLoader loads
                // it into the avatar view.
                ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(appInfo.getAvatar_url()), avatar);
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        });
    }

    private void getSettingInfo(){

        service.getSettingInfo(new WBViewCallBack(this) {
            @Override
            public void success(Object obj) {
                super.success(obj);
                settingPO = (HealthSettingPO) obj;
                // settingPO is stored before the flag is raised, so a tap that sees the flag also
                // finds the settings.
                privacyFlag = true;
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                privacyFlag = false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the refetch, so after returning from the privacy screen the
        // row waits for fresh settings rather than passing the old object on.
        privacyFlag = false;
        getSettingInfo();
    }
}
