/*
 * Process-wide holder, reached through the lazily created getInstance singleton. It keeps the
 * component's context, the callbacks that host screens register (login and sync result, form,
 * image selection, position, key lookup, log writer) and the current user's identifiers. Values
 * live only in memory and stay null until their setter runs, with two exceptions: the key lookup
 * defaults to returning the value unchanged, and the log writer is created on first get.
 */
package lorravan.com.componentlibrary.api;

import android.content.Context;

import lorravan.com.componentlibrary.listener.CallBackImageSelectImpJava;
import lorravan.com.componentlibrary.listener.CallBackSuccess;
import lorravan.com.componentlibrary.listener.CallbackFormListener;
import lorravan.com.componentlibrary.listener.HTCallbackEMIUserListener;
import lorravan.com.componentlibrary.listener.ICallCheckUserListener;
import lorravan.com.componentlibrary.listener.IFindKeyByValueListener;
import lorravan.com.componentlibrary.listener.ILogUpdateCallListener;
import lorravan.com.componentlibrary.listener.ISelectPoisitionListener;
import lorravan.com.componentlibrary.listener.SubEditFormListener;
import lorravan.com.componentlibrary.log.StatisLog;
import lorravan.com.componentlibrary.unit.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 组件的全局注册处：应用上下文、登录/同步结果回调、表单各回调和当前用户信息
 */
public class ComponentInit {
    /**
     * Created on the first getInstance call and never reset.
     */
    private static ComponentInit mComponentInit;

    private Context context;
    private CallBackSuccess success;
    private CallbackFormListener mCallbackFormListener;
    private SubEditFormListener mSubEditFormListener;
    private HTCallbackEMIUserListener mHTCallbackEMIUserListener;
    private ISelectPoisitionListener mISelectPoisitionListener;
    private CallBackImageSelectImpJava mCallBackImageSelectImpJava;
    /** Until a form host sets one, a stored value is shown as it is. */
    private IFindKeyByValueListener mIFindKeyByValueListener = (view, key, value) -> value;
    private ILogUpdateCallListener mILogUpdateCallListener;
    /**
     * Check-user listeners in the order added. List.add keeps duplicates, and remove drops only
     * the first equal entry.
     */
    private final List<ICallCheckUserListener> mICallCheckUserListeners = new ArrayList<>();
    private int usingColorStyle;
    private String EMPUserID;
    private String EMPUserName;
    private String attribute1;
    private String thirdDepartmentName;
    private String OAUserName;
    private String appId;

    /**
     * Synchronized, so two threads calling at once still share one instance.
     */
    public static synchronized ComponentInit getInstance() {
        if (mComponentInit == null) {
            mComponentInit = new ComponentInit();
        }
        return mComponentInit;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only stored here; getContext returns null until this is called.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 当前等待登录/数据同步结果的界面
     */
    public CallBackSuccess getSuccess() {
        return success;
    }

    /**
     * A single field, so setting a new receiver replaces the previous one.
     */
    public void setSuccess(CallBackSuccess success) {
        this.success = success;
    }

    public CallbackFormListener getmCallbackFormListener() {
        return mCallbackFormListener;
    }

    public void setmCallbackFormListener(CallbackFormListener listener) {
        this.mCallbackFormListener = listener;
    }

    public void setmSubEditFormListener(SubEditFormListener listener) {
        this.mSubEditFormListener = listener;
    }

    public HTCallbackEMIUserListener getmHTCallbackEMIUserListener() {
        return mHTCallbackEMIUserListener;
    }

    public void setmHTCallbackEMIUserListener(HTCallbackEMIUserListener listener) {
        this.mHTCallbackEMIUserListener = listener;
    }

    public ISelectPoisitionListener getmISelectPoisitionListener() {
        return mISelectPoisitionListener;
    }

    public void setmISelectPoisitionListener(ISelectPoisitionListener listener) {
        this.mISelectPoisitionListener = listener;
    }

    public CallBackImageSelectImpJava getmCallBackImageSelectImpJava() {
        return mCallBackImageSelectImpJava;
    }

    public void setmCallBackImageSelectImpJava(CallBackImageSelectImpJava callBack) {
        this.mCallBackImageSelectImpJava = callBack;
    }

    public IFindKeyByValueListener getmIFindKeyByValueListener() {
        return mIFindKeyByValueListener;
    }

    public void setmIFindKeyByValueListener(IFindKeyByValueListener listener) {
        this.mIFindKeyByValueListener = listener;
    }

    /**
     * 统计日志的写入方，未设置时用 StatisLog
     */
    public ILogUpdateCallListener getmILogUpdateCallListener() {
        // Lazily creates a StatisLog on the first call and returns that same writer afterward.
        if (mILogUpdateCallListener == null) {
            mILogUpdateCallListener = new StatisLog();
        }
        return mILogUpdateCallListener;
    }

    public void AddmICallCheckUserListener(ICallCheckUserListener listener) {
        mICallCheckUserListeners.add(listener);
    }

    public void RemoveICallCheckUserListener(ICallCheckUserListener listener) {
        // Removes by equals; a listener that was never added is ignored.
        mICallCheckUserListeners.remove(listener);
    }

    public int getUsingColorStyle() {
        return usingColorStyle;
    }

    public void setUsingColorStyle(int usingColorStyle) {
        this.usingColorStyle = usingColorStyle;
    }

    public String getEMPUserID() {
        return EMPUserID;
    }

    public void setEMPUserID(String EMPUserID) {
        this.EMPUserID = EMPUserID;
    }

    public void setEMPUserName(String EMPUserName) {
        this.EMPUserName = EMPUserName;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = attribute1;
    }

    public void setThirdDepartmentName(String thirdDepartmentName) {
        this.thirdDepartmentName = thirdDepartmentName;
    }

    public String getOAUserName() {
        return OAUserName;
    }

    public void setOAUserName(String OAUserName) {
        this.OAUserName = OAUserName;
    }

    public String getLoginName(Context context) {
        // Not cached here; each call reads the login name from preferences.
        return PreferenceUtils.getLoginName(context);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
