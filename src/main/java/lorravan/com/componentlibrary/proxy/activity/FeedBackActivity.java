/*
 * Collects a feedback text and posts it together with the current user id. Submitting rejects
 * blank input, shows a dialog, and sends a JSON body. Each of the three callbacks dismisses that
 * dialog. Success thanks the user and closes the screen. Failure or no network keeps the screen
 * and the typed text, so the user can retry.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;

/**
 * 问题反馈：填写问题提交到 feedbackcontroller/save
 */
public class FeedBackActivity extends BaseFragmentActivity implements ObserverCallBackType {
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        etContent = new EditText(this);
        etContent.setHint("请描述您遇到的问题");
        etContent.setMinLines(5);
        root.addView(etContent);
        Button submit = new Button(this);
        submit.setText("提交");
        submit.setOnClickListener(v -> submit());
        root.addView(submit);
        setContentView(root);
    }

    private void submit() {
        // Trimming makes input that is only whitespace count as empty.
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject param = new JSONObject();
        // The user id comes from the shared session object, not from this screen.
        param.put("userId", OAConText.getInstance(this).UserID);
        param.put("content", content);
        showDialog();
        AnsynHttpRequest.requestByPostWithToken(this, param.toJSONString(), ServerUrlConstant.SERVER_EMPAPI_URL() + "feedbackcontroller/save",
                CHTTP.POSTWITHTOKEN, this, "feedback", LogManagerEnum.GGENERAL.functionCode);
    }

    /**
     * The reply body is not inspected; any response routed here counts as a successful submission.
     */
    @Override
    public void success(String value, int type, String requestName) {
        dismissDialog();
        Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void fail(String value, int type, String requestName) {
        dismissDialog();
        // The entered text stays in the field, so pressing submit again resends it.
        Toast.makeText(this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notNetwork() {
        dismissDialog();
        Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callbackMainUI(String value) {
    }
}
