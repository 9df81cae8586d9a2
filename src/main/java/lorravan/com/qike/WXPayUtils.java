/*
 * Starts an in-app WeChat payment. createWXOrder clears the saved order number, posts the product
 * code to the create-order endpoint and, on a "200" response with data, passes the order data to
 * pay. pay registers a WeChat API handle, builds a PayReq from that data and, if the request is
 * sent, saves the order's out-trade number. Failed requests show a tip dialog that closes itself
 * after three seconds, except errors mentioning 401, which go to EventBus as a UserConflict
 * message. Static fields hold the API handle and the current dialog, and every call shares them.
 */
package lorravan.com.qike;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.mireto.qimofang.LorravanApplication;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.video.utils.DisplayUtils;
import lorravan.com.qike.dialog.EasyDialog;
import lorravan.com.qike.enity.MsgBody;
import lorravan.com.qike.enity.PayOrderInfo;
import lorravan.com.qike.enity.PayOrderInfoRes;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class WXPayUtils {
    private static final String tag = "WXPayUtils";
    /**
     * Replaced on every pay call by initWXAPI.
     */
    private static IWXAPI api;
    /**
     * The last dialog shown, which the confirm button and the delayed close both dismiss; each
     * showInfo call overwrites it.
     */
    private static EasyDialog easyDialogInfo;

    public static void createWXOrder(final Context context, String productCode) {
        // Clears the previous order number, so a number is stored again only when pay sends a
        // request successfully.
        PreferenceUtils.savePayOrderInfo("");


        String url = PreferenceUtils.getScrmUrl()+"/api/aicustomers/pay/create-order/app";
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("productCode", productCode);

        NetRequestUtil.postStringQK(url, paramsMap, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(tag, "createWXOrder---onError-----------" + e.getMessage());
                // An error message containing 401 is treated as a session conflict and sent to
                // EventBus subscribers, and no dialog is shown.
                if (e.getMessage() != null && e.getMessage().contains("401")) {
                    MsgBody msgBody = new MsgBody();
                    msgBody.setState("UserConflict");
                    EventBus.getDefault().post(msgBody);

                } else {
                    showInfo(context, "提示", "发起订单失败", "知道了");
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(tag, "createWXOrder---onResponse-----------" + response);
                PayOrderInfoRes payOrderInfoRes = JSON.parseObject(response, PayOrderInfoRes.class);
                // A response with a code other than "200", or with no data, ends with no dialog
                // and no payment.
                if (payOrderInfoRes != null && payOrderInfoRes.getData() != null && payOrderInfoRes.getCode().equals("200")) {
                    pay(context, payOrderInfoRes.getData());
                }
            }
        });


    }

    private static boolean initWXAPI(Context context) {
        // 用于调起微信支付的api
        api = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        return api.registerApp("YOUR_WX_APP_ID");
    }

    public static boolean pay(Context context, PayOrderInfo data) {
        initWXAPI(context);
        PayReq req = new PayReq();
        req.appId = data.getAppId();
        req.partnerId = data.getMchId();
        req.prepayId = data.getPayResp();
        // Fixed package value that WeChat app payment requests use.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = data.getNonceStr();
        // The timestamp must not be null, because toString is called on it directly.
        req.timeStamp = data.getTimestamp().toString();
        req.sign = data.getSign();

        boolean b = api.sendReq(req);
        if (b) {
            // Replaces the empty value set in createWXOrder with this order's out-trade number,
            // but only after sendReq reports success.
            PreferenceUtils.savePayOrderInfo(data.getOutTradeNo());
        }
        return b;
    }

    private static void showInfo(final Context context, String title, String content, String confirm) {
        // The dialog is attached to the application's current activity; context is used only to
        // convert the 300dp width to pixels.
        EasyDialog.Builder builder = new EasyDialog.Builder(LorravanApplication.getInstance().getCurrentActivity());
        builder.setContentView(R.layout.dialog_warm_tip)
                .addCustomAnimation(Gravity.CENTER, false)
                .setText(R.id.tv_title, title)
                .setText(R.id.tv_content, content)
                .setText(R.id.tv_confirm, confirm)
                .setCancelable(true)
                .setWidthAndHeight(DisplayUtils.dp2px(context, 300), LinearLayout.LayoutParams.WRAP_CONTENT)
                .setOnClickListener(R.id.tv_confirm, v -> {
                    easyDialogInfo.dismiss();
                })
                .setOnCancelListener(easyDialog -> {
                })
                .setOnDismissListener(easyDialog -> {
                });
        easyDialogInfo = builder.create();
        // Hides the cancel button, so the confirm button is the only action.
        easyDialogInfo.getView(R.id.tv_cancel).setVisibility(View.GONE);
        easyDialogInfo.show();
        // 3 秒后自动关闭提示框
        new Handler().postDelayed(() -> {
            // Reads the shared field, so after 3000 ms this closes whichever dialog is current at
            // that time, if it is still showing.
            if (easyDialogInfo != null && easyDialogInfo.isShowing()) {
                try {
                    easyDialogInfo.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 3000);
    }
}
