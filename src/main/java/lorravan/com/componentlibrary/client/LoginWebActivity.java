/*
 * Scan-to-authorize screen: it reads the url and tokenSNO extras and cuts the serial and device
 * numbers out of the url's query text. The confirm button posts token, serialNo and deviceNo to
 * the binding-token endpoint. A response shows a success toast and calls
 * CacheActivity.finishActivity, while an error shows the exception text. Cancel and the title's
 * left button call CacheActivity.finishActivity directly.
 */
package lorravan.com.componentlibrary.client;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.callback.Callback;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.unit.CacheActivity;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class LoginWebActivity extends BaseFragmentActivity implements View.OnClickListener {

    private RelativeLayout system_title;
    private TextView titleName;
    private String url;
    private String suffix = "auth";
    private String tokenSNO;
    private String serialNo;
    private String deviceNo;

    /**
     * Built once per instance from the server base URL plus the binding-token path.
     */
    private final String BINDTOKEN_LOGIN = ServerUrlConstant.SERVER_EMPAPI_URL() + "userauth/two-bars/binding-token";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_web);
        CacheActivity.addActivity(this);

        // Missing extras become empty strings, so the url parsing below is skipped instead of
        // failing on null.
        url = getIntent().getStringExtra("url") != null ? getIntent().getStringExtra("url") : "";
        tokenSNO = getIntent().getStringExtra("tokenSNO") != null ? getIntent().getStringExtra("tokenSNO") : "";

        findViewById(R.id.web_login_btn).setOnClickListener(this);
        findViewById(R.id.web_cancel_login).setOnClickListener(this);

        system_title = (RelativeLayout) findViewById(R.id.system_title);
        system_title.findViewById(R.id.title_left_button).setOnClickListener(this);
        titleName = (TextView) system_title.findViewById(R.id.title_name);
        titleName.setText("扫码登录授权");

        // Must run after url is assigned, since both parsers read it.
        getSerialNo();
        getDeviceNo();
    }



    private void getSerialNo() {
        if(!TextUtils.isEmpty(url)){
            // Keeps the "?serialno=" prefix for webLogin to strip. For
            // "...?serialno=AB12&deviceNo=X9" this yields "?serialno=AB12". The url must contain
            // "?serialno=" before "&deviceNo", or substring throws.
            serialNo = url.substring(url.lastIndexOf("?serialno="), url.lastIndexOf("&deviceNo"));
        }
    }

    private void getDeviceNo() {
        if(!TextUtils.isEmpty(url)){
            // Takes everything from the last "&deviceNo" to the end, e.g. "&deviceNo=X9".
            deviceNo = url.substring(url.lastIndexOf("&deviceNo"));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.web_login_btn) {
            webLogin();
        } else if (id == R.id.web_cancel_login || id == R.id.title_left_button) {
            CacheActivity.finishActivity();
        }

    }

    private void webLogin() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", tokenSNO);
        // Removes the markers left by getSerialNo and getDeviceNo, turning "?serialno=AB12" into
        // "AB12" and "&deviceNo=X9" into "X9".
        params.put("serialNo", serialNo.replace("?serialno=", ""));
        params.put("deviceNo", deviceNo.replace("&deviceNo=", ""));
        NetRequestUtil.postString(BINDTOKEN_LOGIN, params, new Callback<Object>() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // The body is discarded, so onResponse always receives null and only the absence
                // of an error signals success.
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.show(getApplicationContext(), "" + e.toString(), Toast.LENGTH_LONG);
            }

            @Override
            public void onResponse(Object response, int id) {
                ToastUtil.show(getApplicationContext(), "授权登录成功", Toast.LENGTH_LONG);
                CacheActivity.finishActivity();
            }
        });
    }
}
