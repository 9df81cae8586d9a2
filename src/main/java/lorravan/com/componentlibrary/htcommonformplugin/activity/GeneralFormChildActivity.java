/*
 * Shows one common-form record and submits its edits. onCreate builds the screen in code (a title
 * that closes the page, a content frame and a submit button) and posts the detail request straight
 * away. success() routes replies by request name: a detail reply stores the parsed entity in
 * detail and puts GeneralFormDetailFragment into the frame, while a submit reply either closes the
 * page with a result or shows the server's message. submit() does nothing until a detail has
 * loaded, because it reads the edited fields from that entity.
 */
package lorravan.com.componentlibrary.htcommonformplugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.htcommonformplugin.entity.GetDetailEntity;
import lorravan.com.componentlibrary.htcommonformplugin.entity.GetDoActionEntity;
import lorravan.com.componentlibrary.htcommonformplugin.fragment.GeneralFormDetailFragment;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.ui.ActivityResultConstant;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

/**
 * 通用表单详情：按 extra "id"（表单记录id，新建时为空）和 "app_id" 取表单（GetMobileData/GetCommonFormDetail），
 * 由 GeneralFormDetailFragment 显示和填写；“提交”把修改过的字段（editfields）连同 app_id、id 发给 GetMobileData/DoCommonFormAction，
 * 成功后以 DOACTION_RESULT_OK 带回 "kind" 并关闭，失败显示服务器说明。
 */
public class GeneralFormChildActivity extends BaseFragmentActivity implements ObserverCallBackType {
    /**
     * These request names route replies in success() and fail(), and any name other than
     * REQUEST_SUBMIT is handled as a detail reply.
     */
    private static final String REQUEST_DETAIL = "commonFormDetail";
    private static final String REQUEST_SUBMIT = "commonFormSubmit";
    private FrameLayout content;
    private String app_id;
    /** 当前表单详情；GeneralFormDetailFragment 把修改过的字段并入其 editfields */
    public GetDetailEntity detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app_id = getIntent().getStringExtra("app_id");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // Falls back to the "appShortName" extra when "title" is null or empty.
        title.setText(TextUtils.isEmpty(getIntent().getStringExtra("title")) ? getIntent().getStringExtra("appShortName") : getIntent().getStringExtra("title"));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(title);
        content = new FrameLayout(this);
        // A generated id gives the frame an id that the fragment transaction in success() can
        // target.
        content.setId(View.generateViewId());
        // A height of 0 with weight 1 makes the frame take all the space left between the title
        // and the button.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button submit = new Button(this);
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submit);
        setContentView(root);

        Map<String, Object> param = new HashMap<>();
        param.put("context", OAConText.getInstance(this));
        param.put("app_id", app_id);
        param.put("id", getIntent().getStringExtra("id"));
        param.put("todoflag", getIntent().getStringExtra("todoflag"));
        AnsynHttpRequest.requestByPostWithToken(this, param, ServerUrlConstant.SERVER_BASE_URL() + "GetMobileData/GetCommonFormDetail",
                CHTTP.POSTWITHTOKEN, this, REQUEST_DETAIL, LogManagerEnum.GGENERAL.functionCode);
    }

    private void submit() {
        // Before the detail arrives, or after it fails to parse, there are no fields to send, so
        // the tap is ignored.
        if (detail == null) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("context", OAConText.getInstance(this));
        param.put("app_id", app_id);
        param.put("id", getIntent().getStringExtra("id"));
        // Sends whatever entries have been added to the loaded entity's editfields list since the
        // detail arrived.
        param.put("editfields", detail.getResult().getEditfields());
        AnsynHttpRequest.requestByPostWithToken(this, param, ServerUrlConstant.SERVER_BASE_URL() + "GetMobileData/DoCommonFormAction",
                CHTTP.POSTWITHTOKEN, this, REQUEST_SUBMIT, LogManagerEnum.GGENERAL.functionCode);
    }

    @Override
    public void success(String result, int type, String requestName) {
        if (REQUEST_SUBMIT.equals(requestName)) {
            GetDoActionEntity reply = new GetDoActionEntity();
            try {
                reply.parseJson(result);
            } catch (Exception e) {
                reply = null;
            }
            // Only status 1 counts as success, and a reply that cannot be parsed also takes the
            // failure path.
            if (reply == null || reply.getStatus() != 1) {
                // Shows the server's status message when it is present and non-empty, otherwise a
                // generic failure text.
                Toast.makeText(this, reply != null && reply.getMessage() != null && !TextUtils.isEmpty(reply.getMessage().getStatusMessage())
                        ? reply.getMessage().getStatusMessage() : "提交失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // Returns the "kind" extra this page was started with, unchanged and under the same
            // key.
            setResult(ActivityResultConstant.DOACTION_RESULT_OK, new Intent().putExtra("kind", getIntent().getStringExtra("kind")));
            finish();
            return;
        }
        GetDetailEntity entity = new GetDetailEntity();
        try {
            entity.parseJson(result);
        } catch (Exception e) {
            entity = null;
        }
        // A missing result or region list is treated like a parse failure. detail keeps its
        // earlier value, so on the first load it stays null and submit remains a no-op.
        if (entity == null || entity.getResult() == null || entity.getResult().regions == null) {
            Toast.makeText(this, "表单加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        detail = entity;
        // commitAllowingStateLoss lets the replace go through even when the reply arrives after
        // the activity has saved its state, where commit() would throw.
        getSupportFragmentManager().beginTransaction()
                .replace(content.getId(), new GeneralFormDetailFragment(entity.getResult().regions, app_id)).commitAllowingStateLoss();
    }

    @Override
    public void fail(String result, int type, String requestName) {
        // The request name picks the message, so a failed submit and a failed load read
        // differently.
        Toast.makeText(this, REQUEST_SUBMIT.equals(requestName) ? "提交失败" : "表单加载失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notNetwork() {
        Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callbackMainUI(String value) {
    }
}
