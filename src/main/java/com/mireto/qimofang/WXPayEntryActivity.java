/*
 * Receives the WeChat payment result and confirms it with the server. WeChat's API hands the
 * launching intent to onResp; on success code 0 a status query is scheduled one second later and
 * this screen finishes. queryOrderStatus reads the stored order number, asks the server and, on
 * PAID, shows a dialog that restarts the app through LoadingActivity. Any other status is queried
 * again each second, up to three more times, before a failure dialog appears.
 */
package com.mireto.qimofang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.client.LoadingActivity;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.video.utils.DisplayUtils;
import lorravan.com.qike.dialog.EasyDialog;
import lorravan.com.qike.enity.MsgBody;
import lorravan.com.qike.enity.PayOrderStatusInfoRes;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;
    /**
     * Both fields are reset in each onResp: orderSuccess becomes true on PAID, and orderQueryCount
     * counts the repeat queries.
     */
    private boolean orderSuccess = false;
    private int orderQueryCount = 0;
    private EasyDialog easyDialogInfo;
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(lorravan.com.componentlibrary.R.layout.wx_pay_result);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent parses the WeChat extras and calls onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent() return the newest result rather than the
        // one that first launched the screen.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(TAG, "onPayFinish, BaseResp = " + baseResp.toString());
        orderSuccess = false;
        orderQueryCount = 0;

        // Only errCode 0 starts polling; any other code just closes the screen.
        if (baseResp.errCode == 0) {
            new Handler().postDelayed(() -> {
                try {
                    queryOrderStatus();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }, 1000);
        }
        finish();
    }

    private boolean queryOrderStatus() {
        // The order is identified by the stored pay-order info, passed as outTradeNo, under the
        // stored base URL.
        String url = PreferenceUtils.getScrmUrl() + "/api/aicustomers/pay/query-order?outTradeNo=" + PreferenceUtils.getPayOrderInfo();

        NetRequestUtil.getStringQK(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // An error whose message contains "401" posts a MsgBody with state "UserConflict"
                // on the default EventBus; other errors are ignored and not retried.
                if (e.getMessage() != null && e.getMessage().contains("401")) { //token 过期
                    MsgBody mb = new MsgBody();
                    mb.setState("UserConflict");
                    EventBus.getDefault().post(mb);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG, response);

                PayOrderStatusInfoRes payOrderStatusInfoRes = JSON.parseObject(response, PayOrderStatusInfoRes.class);
                // Only code "200" is handled; any other code ends polling with no dialog.
                if (payOrderStatusInfoRes.getCode().equals("200")) {
                    if (payOrderStatusInfoRes.getData().getStatus().equals("PAID")) {
                        orderSuccess = true;
                        showInfo(WXPayEntryActivity.this, "提示", "订单支付成功。稍后将重新启动app。", "知道了", true);
                    } else {
                        // With orderQueryCount starting at 0, the server is asked at most four
                        // times: the first query plus three repeats, each one second apart. A
                        // fourth non-PAID answer shows the failure dialog.
                        if (orderQueryCount < 3) {
                            orderQueryCount++;
                            new Handler().postDelayed(() -> {
                                try {
                                    queryOrderStatus();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }, 1000);
                        } else {
                            showInfo(WXPayEntryActivity.this, "提示", "支付失败。", "知道了", false);
                            finish();
                        }
                    }
                }
            }
        });

        return true;
    }

    private void reLoadAPP() {
        Log.e(TAG, "reLoadAPP");
        //设置Splash页面启动标志
        LorravanApplication.isWelcom = true;
        startActivity(new Intent(this, LoadingActivity.class));
        finish();
    }

    private void showInfo(Activity context, String title, String content, String hint, boolean flag) {
        // The dialog is attached to the application's current activity; the passed context is used
        // only to convert the 300 dp width.
        EasyDialog.Builder builder = new EasyDialog.Builder(LorravanApplication.getInstance().getCurrentActivity());
        builder.setContentView(lorravan.com.componentlibrary.R.layout.dialog_warm_tip)
                .addCustomAnimation(Gravity.CENTER,false)
                .setText(lorravan.com.componentlibrary.R.id.tv_title, title)
                .setText(lorravan.com.componentlibrary.R.id.tv_content, content)
                .setText(lorravan.com.componentlibrary.R.id.tv_confirm, hint)
                .setCancelable(false)
                .setWidthAndHeight(DisplayUtils.dp2px(context, 300), WindowManager.LayoutParams.WRAP_CONTENT)
                .setOnClickListener(lorravan.com.componentlibrary.R.id.tv_confirm, v -> {
                    // When flag is true, a tap schedules the restart five seconds later; either
                    // way the tap closes the dialog.
                    if (flag) {
                        new Handler().postDelayed(() -> {
                            try {
                                reLoadAPP();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }, 5000);
                    }
                    easyDialogInfo.dismiss();
                })
                .setOnCancelListener(dialog -> {
                })
                .setOnDismissListener(dialog -> {
                });
        easyDialogInfo = builder.create();
        // The cancel view is hidden, so the confirm button is the only way to dismiss the dialog.
        easyDialogInfo.getView(lorravan.com.componentlibrary.R.id.tv_cancel).setVisibility(View.GONE);
        easyDialogInfo.show();

        if (flag) {
            // Counts down 8 seconds in 1-second ticks; the label shows whole seconds left plus
            // one, so with 7400 ms left it reads 知道了(8).
            countDownTimer = new CountDownTimer(8000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Long second = (millisUntilFinished / 1000) + 1;
                    easyDialogInfo.setText(lorravan.com.componentlibrary.R.id.tv_confirm, "知道了(" + second + ")");
                }

                @Override
                public void onFinish() {
                    // The restart here runs only if the dialog is still showing; once a tap has
                    // dismissed it, the restart the tap scheduled applies instead.
                    if (easyDialogInfo != null && easyDialogInfo.isShowing()) {
                        try {
                            easyDialogInfo.dismiss();
                            if (flag) {
                                reLoadAPP();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }
}
