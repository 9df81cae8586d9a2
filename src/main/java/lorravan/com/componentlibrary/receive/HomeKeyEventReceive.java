/*
 * Treats the system's close-system-dialogs broadcast as a sign that the user is leaving the app.
 * When the broadcast carries a reason, it sets LorravanApplication.isHomeBack, dismisses each
 * showing dialog in AlertDialog's static list and posts a ClassEvent with the app-pause code on
 * the default EventBus. It then sends a one-time log request through a NetWorkManager proxy and
 * passes itself as the callback. Both success and fail close the message through ComponentInit's
 * log listener, and the other two callbacks do nothing.
 */
package lorravan.com.componentlibrary.receive;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.widget.AlertDialog;

import org.greenrobot.eventbus.EventBus;

public class HomeKeyEventReceive extends BroadcastReceiver implements ObserverCallBackType {
    /**
     * Name of the intent extra that holds the reason the system dialogs are closing.
     */
    static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    //主页键
    static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private INetWorkManager netWorkManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // Any non-null reason is handled the same way; the value itself is not compared
            // against the constants above.
            if (null != reason) {
                Log.d("HomeKeyEventReceive","action:"+action+",reason:"+reason);
                LorravanApplication.isHomeBack=true;
                if(AlertDialog.dialogList!=null){
                    // The loop skips null entries and dialogs that are not showing, so it can be
                    // run again without harm.
                    for (int i=0;i<AlertDialog.dialogList.size();i++){
                        Dialog dialog=AlertDialog.dialogList.get(i);
                        if (dialog!=null){
                            if (dialog.isShowing()){
                            dialog.dismiss();}
                        }
                    }
                }
                ClassEvent event=new ClassEvent();
                // Subscribers tell this event apart by the function code stored in msg.
                event.msg = LogManagerEnum.APP_PAUSE_TOBACK.functionCode;
                EventBus.getDefault().post(event);

                //如果界面被按home键，向后台发送数据
                netWorkManager = LogManagerProxy.getProxyInstance(NetWorkManager.class);
                // The field is reassigned on each broadcast; the outcome of the request comes back
                // to success or fail below.
                netWorkManager.logFunactionOnce(context,
                        HomeKeyEventReceive.this,
                        "login_home",
                        LogManagerEnum.APP_PAUSE_TOBACK.functionCode);


            }
        }
    }

    @Override
    public void success(String responseValue, int requestKey, String requestName) {
        // The same call is made whether the log request succeeded or failed.
        ComponentInit.getInstance().getmILogUpdateCallListener().closeMseeage();
    }

    @Override
    public void fail(String exceptionMessage, int requestKey, String requestName) {
        ComponentInit.getInstance().getmILogUpdateCallListener().closeMseeage();
    }

    @Override
    public void callbackMainUI(String responseValue) {

    }

    @Override
    public void notNetwork() {

    }
}
