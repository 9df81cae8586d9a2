/*
 * Loads one alert and shows it in two tabs. onCreate sets the title from "alertTitle", stores the
 * request parameters and URL in fields and posts the request. success() passes the raw reply
 * through GetFinalRefreshTokenAfterRequestValue along with those same parameters and URL, then
 * reads the returned JSON's "result" into manageExcInfo. Only after that does it build the pager
 * and the tab strip, so the tab pages are created after the alert is set.
 */
package lorravan.com.componentlibrary.htexceptionmanage.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.MyView.MainViewPager;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.htexceptionmanage.adapter.ManageExceptionForCollectionAdapter;
import lorravan.com.componentlibrary.htexceptionmanage.entity.ManageExcInfo;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.widget.NewTopTabIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提醒详情：按 extra "alertId" 取提醒（sysalertinfo/getInformation），分“详情”“内容”两页显示。
 */
public class ManageExceptionDetalActivity extends BaseFragmentActivity implements ObserverCallBackType {
    private static final String REQUEST_DETAIL = "exceptiondetail";
    public ManageExcInfo manageExcInfo;
    /**
     * Kept as fields because success() hands the same parameters and URL to getFinalRequestValue.
     */
    private Map<String, Object> params;
    private String detailUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_model);
        TextView title = (TextView) findViewById(R.id.tv_oa_title);
        title.setText(getIntent().getStringExtra("alertTitle"));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        params = new HashMap<>();
        params.put("alertId", getIntent().getStringExtra("alertId"));
        params.put("userId", OAConText.getInstance(this).UserID);
        detailUrl = ServerUrlConstant.SERVER_EMPAPI_URL() + "sysalertinfo/getInformation";
        AnsynHttpRequest.requestByPostWithToken(this, params, detailUrl, CHTTP.POSTWITHTOKEN, this, REQUEST_DETAIL, LogManagerEnum.GGENERAL.functionCode);
    }

    @Override
    public void success(String result, int type, String requestName) {
        String json = GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this, result, type, detailUrl, params, this,
                requestName, LogManagerEnum.GGENERAL.functionCode);
        // An empty value from getFinalRequestValue ends handling with no message.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject object = JSONObject.parseObject(json);
        manageExcInfo = object.getObject("result", ManageExcInfo.class);
        // A reply without a "result" object is treated as a missing alert.
        if (manageExcInfo == null) {
            Toast.makeText(this, "提醒不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // The order of the child types matches the tab titles: TAB_FORM sits under 详情 and TAB_TEXT
        // under 内容.
        List<ManageExceptionForCollectionAdapter.ChildType> types = new ArrayList<>();
        types.add(ManageExceptionForCollectionAdapter.ChildType.TAB_FORM);
        types.add(ManageExceptionForCollectionAdapter.ChildType.TAB_TEXT);
        MainViewPager viewPager = (MainViewPager) findViewById(R.id.viewPager_oa);
        viewPager.setAdapter(new ManageExceptionForCollectionAdapter(this, getSupportFragmentManager(), types));
        ((NewTopTabIndicator) findViewById(R.id.topTabIndicator_oa)).setCommonData2(viewPager, new String[]{"详情", "内容"},
                R.color.color_title, R.color.color_ff888888);
    }

    @Override
    public void fail(String result, int type, String requestName) {
        Toast.makeText(this, "提醒加载失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notNetwork() {
        Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callbackMainUI(String value) {
    }
}
