/*
 * Maps each ApplicationAllEnum code to the Activity class that opens it, and resolves a code into
 * an AppReturnClass holding either that class or a marker string. getActivity scans the constants
 * in declaration order. A code with an activity returns that class. A code mapped to null is first
 * passed to the caller's CallBackLeftJC, then answered with InitWebView when its appType is 5 and
 * with "MXOnClick" otherwise. Several codes share one activity: REPORT, REPORT_LINE, REPORT_PIE
 * and TYBD all resolve to InitFormFragmentActivity.
 */
package lorravan.com.componentlibrary.proxy.myenum;

import android.app.Activity;

import com.lorravan.proxy.activity.TemplateSet;
import com.welbefen.kit.internal.circle.CircleTopicsListActivity;

import lorravan.com.brief.BriefMainActivity;
import lorravan.com.componentlibrary.activity.ScheduleDetailActivityNew;
import lorravan.com.componentlibrary.activity.ScheduleMainActivity;
import lorravan.com.componentlibrary.activity.UpDownLoadActivity;
import lorravan.com.componentlibrary.addressbook.BookActivity;
import lorravan.com.componentlibrary.addressbook.InitWebView;
import lorravan.com.componentlibrary.addressbook.PeopleMessageActivity;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import lorravan.com.componentlibrary.client.activity.SystemSettingMessageNotificationActivity;
import lorravan.com.componentlibrary.entity.AppReturnClass;
import lorravan.com.componentlibrary.homepage.HomeSet;
import lorravan.com.componentlibrary.htcommonformplugin.activity.GeneralFormChildActivity;
import lorravan.com.componentlibrary.htcommonformplugin.activity.InitFormFragmentActivity;
import lorravan.com.componentlibrary.htexceptionmanage.activity.InitManageExceptionActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.InitWorkFlowFormActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.OpinionInputActivity;
import lorravan.com.componentlibrary.htworkflowformpluginnew.activity.WorkFlowFormDetalActivity;
import lorravan.com.componentlibrary.proxy.activity.ChilDaccountActivity;
import lorravan.com.componentlibrary.proxy.activity.ClearCacheActivity;
import lorravan.com.componentlibrary.proxy.activity.ConnectionActivity;
import lorravan.com.componentlibrary.proxy.activity.FeedBackActivity;
import lorravan.com.componentlibrary.proxy.activity.H5UniversalActivity;
import lorravan.com.componentlibrary.proxy.activity.PlatformLead;
import lorravan.com.componentlibrary.proxy.activity.PortalSwitchActivity;
import lorravan.com.componentlibrary.proxy.activity.ScanForDownLoadActivity;
import lorravan.com.componentlibrary.proxy.activity.SettingActivity;
import lorravan.com.componentlibrary.proxy.activity.TextViewSizeActivity;
import lorravan.com.componentlibrary.proxy.interfaces.CallBackLeftJC;
import lorravan.com.componentlibrary.ui.announcement.AnnouncementListActivity;
import lorravan.com.componentlibrary.ui.applicationcenter.ApplicationCenterActivity;
import lorravan.com.componentlibrary.ui.document.DocumentMainActivity;
import lorravan.com.componentlibrary.zxing.CaptureActivity;

public enum BaseApplicationEnum {
    PTZN(ApplicationAllEnum.PTZN, PlatformLead.class),
    PTFX(ApplicationAllEnum.PTFX, ScanForDownLoadActivity.class),
    MMSZ(ApplicationAllEnum.MMSZ, SystemSettingGesturePasswordActivity.class),
    XXTX(ApplicationAllEnum.XXTX, SystemSettingMessageNotificationActivity.class),
    YYZX(ApplicationAllEnum.YYZX, ApplicationCenterActivity.class),
    ZYYYZX(ApplicationAllEnum.ZYYYZX, ApplicationCenterActivity.class),
    CYYJ(ApplicationAllEnum.CYYJ, OpinionInputActivity.class),
    TXL(ApplicationAllEnum.TXL, BookActivity.class),
    DB(ApplicationAllEnum.DB, InitWorkFlowFormActivity.class),
    DBXQ(ApplicationAllEnum.DBXQ, WorkFlowFormDetalActivity.class),
    LXKF(ApplicationAllEnum.LXKF, ConnectionActivity.class),
    MHQH(ApplicationAllEnum.MHQH, PortalSwitchActivity.class),
    ZKL(ApplicationAllEnum.ZLK, DocumentMainActivity.class),
    QCHC(ApplicationAllEnum.QCHC, ClearCacheActivity.class),
    SETTING(ApplicationAllEnum.SETTING, SettingActivity.class),
    TZGG(ApplicationAllEnum.TZGG, AnnouncementListActivity.class),
    FGSZ(ApplicationAllEnum.FGSZ, HomeSet.class),
    GRSZ(ApplicationAllEnum.GRSZ, PeopleMessageActivity.class),
    /**
     * A null activity class sends the code down the callback path in getActivity instead of
     * returning a class to launch.
     */
    WDSC(ApplicationAllEnum.WDSC, null),
    CJRW(ApplicationAllEnum.CJRW, null),
    ZZHD(ApplicationAllEnum.ZZHD, null),
    FQTP(ApplicationAllEnum.FQTP, null),
    GZFX(ApplicationAllEnum.GZFX, null),
    SYS(ApplicationAllEnum.SYS, CaptureActivity.class),
    MBSZ(ApplicationAllEnum.MBSZ, TemplateSet.class),
    FBXX(ApplicationAllEnum.FBXX, null),
    CJ(ApplicationAllEnum.CJ, H5UniversalActivity.class),
    WEB(ApplicationAllEnum.WEB, InitWebView.class),
    REPORT(ApplicationAllEnum.REPORT, InitFormFragmentActivity.class),
    REPORT_LINE(ApplicationAllEnum.REPORT_LINE, InitFormFragmentActivity.class),
    REPORT_PIE(ApplicationAllEnum.REPORT_PIE, InitFormFragmentActivity.class),
    TYBD(ApplicationAllEnum.TYBD, InitFormFragmentActivity.class),
    TYBDCJ(ApplicationAllEnum.TYBDCJ, GeneralFormChildActivity.class),
    ZTDX(ApplicationAllEnum.ZTDX, TextViewSizeActivity.class),
    ZZHGL(ApplicationAllEnum.ZZHGL, ChilDaccountActivity.class),
    GZQ(ApplicationAllEnum.GZQ, null),
    ADV_PAGE(ApplicationAllEnum.ADV_PAGE, null),
    WTFK(ApplicationAllEnum.WTFK, FeedBackActivity.class),
    TXZX(ApplicationAllEnum.TXZX, InitManageExceptionActivity.class),
    CJQL(ApplicationAllEnum.CJQL, null),
    HT(ApplicationAllEnum.HT, CircleTopicsListActivity.class),
    SCHEDULE(ApplicationAllEnum.SCHEDULE, ScheduleMainActivity.class),
    WORK_BRIEF(ApplicationAllEnum.WORK_BRIEF, BriefMainActivity.class),

    SCHEDULEDETAIL(ApplicationAllEnum.SCHEDULEDETAIL, ScheduleDetailActivityNew.class),
    FILEUPLOADMANAGER(ApplicationAllEnum.FILEUPLOADMANAGER, UpDownLoadActivity.class);
    /**
     * Compared by reference in getActivity, where the first constant whose code matches is used,
     * so a later constant with the same code would never be reached.
     */
    private ApplicationAllEnum code;
    /**
     * Null for entries handled by the click callback; otherwise this is the class getActivity
     * returns in mClass.
     */
    private Class<? extends Activity> tableClass;

    BaseApplicationEnum(ApplicationAllEnum code, Class<? extends Activity> tableName) {
        this.code = code;
        this.tableClass = tableName;
    }

    /**
     * Returns a new AppReturnClass on every path. A null mApplicationAllEnum matches no constant,
     * since every code here is an enum constant, so it yields "MXOnClick" without touching the
     * callback. mCallBackLeftJC is dereferenced only when the matched entry has no activity.
     */
    public static AppReturnClass getActivity(ApplicationAllEnum mApplicationAllEnum, CallBackLeftJC mCallBackLeftJC) {
        AppReturnClass arc = new AppReturnClass();
        for (BaseApplicationEnum bae : BaseApplicationEnum.values()) {
            if (bae.code == mApplicationAllEnum) {
                if (bae.tableClass == null) {
                    // The callback runs before the result is built, even when the result then
                    // points at InitWebView, so the caller gets both the click notification and
                    // the returned class.
                    mCallBackLeftJC.onClickLeft(bae.code);
                    // appType 5 replaces the marker: a null-class code with appType 5 returns
                    // value "class lorravan.com.componentlibrary.addressbook.InitWebView" with
                    // mClass set to InitWebView.
                    if (mApplicationAllEnum != null && mApplicationAllEnum.appType == 5) {

                        arc.value = InitWebView.class.toString();
                        arc.mClass = InitWebView.class;

                    } else {
                        // mClass is not assigned on this branch, so value is what tells this case
                        // apart from a launchable class.
                        arc.value = "MXOnClick";
                    }
                    return arc;
                }

                // Class.toString prefixes "class ", so for example SETTING gives "class
                // lorravan.com.componentlibrary.proxy.activity.SettingActivity".
                arc.value = bae.tableClass.toString();
                arc.mClass = bae.tableClass;
                return arc;

            }

        }
        // Reached when no constant carries the requested code; the same marker as the callback
        // branch is returned, but the callback is not invoked.
        arc.value = "MXOnClick";
        return arc;
    }

}
