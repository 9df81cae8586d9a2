/*
 * Plain stand-in for the carrier one-key sign-in SDK (com.chuanglan.shanyan_sdk). It answers as the
 * service does on a device where one-key sign-in is not possible (no carrier SIM or data network to
 * sign in through): each step reports failure code 1023 with a reason, on the main thread, through the
 * listener that the app registered, so the app goes on to its own sign-in. No sign-in page is shown,
 * so the one-key login listener is never called. removeAllListener drops listeners not yet answered.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    private static final int UNAVAILABLE = 1023;
    private static final String REASON = "one-key sign-in is not available on this device";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private InitListener initListener;
    private GetPhoneInfoListener phoneInfoListener;
    private OpenLoginAuthListener openLoginAuthListener;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitListener listener) {
        initListener = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (initListener != null) {
                    InitListener l = initListener;
                    initListener = null;
                    l.getInitStatus(UNAVAILABLE, REASON);
                }
            }
        });
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        phoneInfoListener = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (phoneInfoListener != null) {
                    GetPhoneInfoListener l = phoneInfoListener;
                    phoneInfoListener = null;
                    l.getPhoneInfoStatus(UNAVAILABLE, REASON);
                }
            }
        });
    }

    /** No sign-in page is shown, so its look is not used. */
    public void setAuthThemeConfig(ShanYanUIConfig config) {
    }

    public void openLoginAuth(boolean finishAuthPageOnClick, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        openLoginAuthListener = openListener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (openLoginAuthListener != null) {
                    OpenLoginAuthListener l = openLoginAuthListener;
                    openLoginAuthListener = null;
                    l.getOpenLoginAuthStatus(UNAVAILABLE, REASON);
                }
            }
        });
    }

    /** No sign-in page is ever open. */
    public void finishAuthActivity() {
    }

    public void removeAllListener() {
        initListener = null;
        phoneInfoListener = null;
        openLoginAuthListener = null;
    }
}
