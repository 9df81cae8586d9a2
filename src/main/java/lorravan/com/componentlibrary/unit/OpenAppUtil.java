/*
 * Looks up an application record in the local application-center store, by numeric id or by code,
 * and decides how to open it. Each start method resolves the record first. A missing record shows
 * a blocking dialog that posts a "rebootApp" event, and an app id of 0 shows a "disabled" toast.
 * Otherwise ProxyDealApplicationPlugin classifies the record, and its DOWNLOAD or UPGRADE result
 * leads to a confirmation dialog that starts ApplicationDown. The two start methods differ only in
 * the lookup key and in the code path storing a string parameter on the record.
 */
package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.view.View;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.ApplicationCenter.ProxyDealApplicationPlugin;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.ui.applicationcenter.ApplicationDown;
import lorravan.com.componentlibrary.widget.AlertDialog;

import org.greenrobot.eventbus.EventBus;

public class OpenAppUtil {
    /**
     * Parses the id with Long.parseLong, so a null or non-numeric string throws
     * NumberFormatException before the store is queried. A new DAO is built on the application
     * instance on every call.
     */
    public static AppInfo queryAppInfo(String appid) {
        AppliationCenterDao dao = new AppliationCenterDao(LorravanApplication.instance());
        return dao.getappInfoByAppID(Long.parseLong(appid));
    }

    /**
     * Passes the code to the DAO unchanged; as with the id lookup, a new DAO is created per call.
     */
    public static AppInfo queryAppInfoByCode(String AppCode) {
        AppliationCenterDao dao = new AppliationCenterDao(LorravanApplication.instance());
        return dao.getAppInfoByAppCode(AppCode);
    }

    /**
     * The context is used for the proxy, the toasts and the download/upgrade dialogs. The view and
     * parentPosition are used only when handed to ApplicationDown once the user confirms.
     */
    public static void startAppByAppCode(final Context context, final String AppCode, final View view, final int parentPosition, String strParam) {
        final AppInfo appInfo = queryAppInfoByCode(AppCode);
        if (null == appInfo) {
            // This dialog is built on ClientTabActivity.getInstance() rather than the caller's
            // context and cannot be cancelled. The user must press the button, and that press is
            // the only way the reboot event is posted.
            new AlertDialog(ClientTabActivity.getInstance()).builder()
                    .setTitle("管理端配置更新")
                    .setMsg("该应用访问权限还未获取或已经被收回，确定后程序即将刷新工作台。")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Subscribers to ClassEvent on the default EventBus receive this and
                            // tell it apart by the "rebootApp" msg value.
                            ClassEvent event = new ClassEvent();
                            event.msg = "rebootApp";
                            EventBus.getDefault().post(event);
                        }
                    }).setCancelable(false).show();
            return;
        }
        // The parameter is stored before the disabled check and before the proxy call, so the
        // proxy sees it on every path that reaches it.
        appInfo.setStrParam(strParam);
        // An app id of 0 marks the app as disabled; the method stops after the toast.
        if (0 == appInfo.getApp_id()) {
            ToastUtil.showShort(context, "该应用已停用");
            return;
        }
        try {
            // Declared final so the "not now" listener below can call the same proxy again after
            // the dialog closes.
            final ProxyDealApplicationPlugin mProxyDealApplication = new ProxyDealApplicationPlugin(context);
            // 1: the app has to be downloaded, 2: an update is available
            switch (mProxyDealApplication.applicationCenterProxy(appInfo)) {
                case ProxyDealApplicationPlugin.DOWNLOAD:
                    // Both cases read getmAppVersion() for the size, so these results need a
                    // version attached to appInfo. Any other result shows no dialog here.
                    new AlertDialog(context).builder()
                            .setTitle("下载")
                            .setMsg("应用名称：" + appInfo.getApp_name() + "\n大小：" + appInfo.getmAppVersion().getApp_filesize())
                            .setPositiveButton("下载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtil.showShort(context, "正在下载应用...");
                                    // The download is started only from the button press, never
                                    // directly by this method.
                                    new ApplicationDown(context, view, appInfo, parentPosition).initView();
                                }
                            }).show();
                    break;
                case ProxyDealApplicationPlugin.UPGRADE:
                    new AlertDialog(context).builder()
                            .setTitle("升级")
                            .setMsg("应用名称：" + appInfo.getApp_name() + "\n大小：" + appInfo.getmAppVersion().getApp_filesize())
                            .setPositiveButton("下载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new ApplicationDown(context, view, appInfo, parentPosition).initView();
                                }
                            })
                            .setNegativeButton("暂不升级", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Declining the upgrade sets the update flag and runs the
                                        // proxy again on the same record. The returned result is
                                        // ignored, so what follows depends only on how the proxy
                                        // treats the flag.
                                        appInfo.setIsUpdate(true);
                                        mProxyDealApplication.applicationCenterProxy(appInfo);
                                    } catch (NotApplicationException e) {
                                        // A failure on this second proxy call is only printed; the
                                        // user gets no message.
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                    break;
            }
        } catch (NotApplicationException e) {
            // A NotApplicationException from the first proxy call is only printed. The method then
            // returns with no dialog or toast.
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as startAppByAppCode, but looks the record up by parsed id and sets
     * no string parameter on it.
     */
    public static void startAppByAppId(final Context context, String appIdentification, final View view, final int parentPosition) {
        final AppInfo appInfo = queryAppInfo(appIdentification);
        if (null == appInfo) {
            // Same non-cancellable prompt as the code path; confirming posts the "rebootApp"
            // event.
            new AlertDialog(ClientTabActivity.getInstance()).builder()
                    .setTitle("管理端配置更新")
                    .setMsg("该应用访问权限还未获取或已经被收回，确定后程序即将刷新工作台。")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClassEvent event = new ClassEvent();
                            event.msg = "rebootApp";
                            EventBus.getDefault().post(event);
                        }
                    }).setCancelable(false).show();
            return;
        }
        // As in the code path, id 0 means disabled and nothing further runs.
        if (0 == appInfo.getApp_id()) {
            ToastUtil.showShort(context, "该应用已停用");
            return;
        }
        try {
            final ProxyDealApplicationPlugin mProxyDealApplication = new ProxyDealApplicationPlugin(context);
            // 1: the app has to be downloaded, 2: an update is available
            switch (mProxyDealApplication.applicationCenterProxy(appInfo)) {
                case ProxyDealApplicationPlugin.DOWNLOAD:
                    new AlertDialog(context).builder()
                            .setTitle("下载")
                            .setMsg("应用名称：" + appInfo.getApp_name() + "\n大小：" + appInfo.getmAppVersion().getApp_filesize())
                            .setPositiveButton("下载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtil.showShort(context, "正在下载应用...");
                                    new ApplicationDown(context, view, appInfo, parentPosition).initView();
                                }
                            }).show();
                    break;
                case ProxyDealApplicationPlugin.UPGRADE:
                    new AlertDialog(context).builder()
                            .setTitle("升级")
                            .setMsg("应用名称：" + appInfo.getApp_name() + "\n大小：" + appInfo.getmAppVersion().getApp_filesize())
                            .setPositiveButton("下载", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new ApplicationDown(context, view, appInfo, parentPosition).initView();
                                }
                            })
                            .setNegativeButton("暂不升级", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        appInfo.setIsUpdate(true);
                                        // The second proxy run after "not now" has its result
                                        // discarded, just like in the code path.
                                        mProxyDealApplication.applicationCenterProxy(appInfo);
                                    } catch (NotApplicationException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                    break;
            }
        } catch (NotApplicationException e) {
            e.printStackTrace();
        }
    }

}
