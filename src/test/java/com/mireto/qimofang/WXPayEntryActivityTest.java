package com.mireto.qimofang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.activity.ClientTabActivity;
import testsupport.AppHost;
import testsupport.SignIn;

/** WeChat hands its pay result to <application id>.wxapi.WXPayEntryActivity, which the manifest leads to this class. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** WeChat reports the payment not made (the user left it): the class takes the result and closes, the order is not queried. */
    @Test
    public void weChatsUnpaidResultReachesTheClassUnderWeChatsName() throws Exception {
        SignIn.as(host, "zhangsan", "zs123456");
        ComponentName entry = new ComponentName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity");
        ActivityInfo info = app.getPackageManager().getActivityInfo(entry, 0);
        assertTrue(info.exported);
        assertEquals(WXPayEntryActivity.class.getName(), info.targetActivity);

        PayResp result = new PayResp();
        result.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        result.prepayId = "prepay-unpaid";
        Bundle bundle = new Bundle();
        result.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = entry.getPackageName();
        args.targetClassName = entry.getClassName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(weChat(), args);

        host.until(() -> host.created.contains(WXPayEntryActivity.class) && host.current() instanceof ClientTabActivity,
                10000, "the pay result handled");
    }

    /** WeChat's side of the SDK channel: the message says which app sent it. */
    private ContextWrapper weChat() {
        return new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
    }
}
