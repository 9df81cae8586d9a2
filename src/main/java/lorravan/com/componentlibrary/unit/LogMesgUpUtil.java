/*
 * Builds pipe-separated log records that describe an app for the current user, and formats the
 * current time. A record has ten fields in fixed order: user ID, app ID, portal ID, user name, app
 * short name, portal name, the constant 1, the app version name, a full timestamp and the date.
 * User fields come from OAConText and portal fields from BookInit, and both are read at call time.
 * The two getLogMsg overloads differ only in where the app ID and name come from.
 */
package lorravan.com.componentlibrary.unit;

import android.text.TextUtils;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志记录更新Mesg用户信息工具类
 */

public class LogMesgUpUtil {
    /**
     * 组拼法应用Mesg 获取
     *
     * @param appInfo
     * @return
     */
    public static String getLogMsg(AppInfo appInfo) {
        // A null app gives an empty string instead of a record, so callers must check before using
        // the fields.
        if (appInfo == null) {
            return "";
        }
        // Values are joined as they are, so a '|' inside a name would shift the later fields for
        // any parser that splits on '|'.
        return OAConText.getInstance(LorravanApplication.getApplication()).UserID + "|"
                + appInfo.getApp_id() + "|"
                + BookInit.getInstance().getPortalId() + "|"
                + OAConText.getInstance(LorravanApplication.getApplication()).UserName + "|"
                + appInfo.getApp_shortname() + "|"
                + BookInit.getInstance().getPortalName() + "|"
                + 1 + "|" + ResourceUtil.getVerName(LorravanApplication.getInstance()) + "|" + getTime("yyyy-MM-dd HH:mm:ss") + "|" + getTime("yyyy-MM-dd");
    }

    /**
     * 组拼法扩展Mesg 获取
     *
     * @param mApplicationAllEnum
     * @return
     */
    public static String getLogMsg(ApplicationAllEnum mApplicationAllEnum) {
        // The result is empty whenever mAppInfo is null, even if the enum has its own appId and
        // name.
        if (mApplicationAllEnum == null || mApplicationAllEnum.mAppInfo == null) {
            return "";
        }
        // With no appId on the enum, the embedded AppInfo's ID and short name are used; otherwise
        // the enum's own appId and name are used, and AppInfo adds nothing.
        if (TextUtils.isEmpty(mApplicationAllEnum.appId)) {
            return OAConText.getInstance(LorravanApplication.getApplication()).UserID + "|"
                    + mApplicationAllEnum.mAppInfo.getApp_id() + "|"
                    + BookInit.getInstance().getPortalId() + "|"
                    + OAConText.getInstance(LorravanApplication.getApplication()).UserName + "|"
                    + mApplicationAllEnum.mAppInfo.getApp_shortname() + "|"
                    + BookInit.getInstance().getPortalName() + "|"
                    + 1 + "|" + ResourceUtil.getVerName(LorravanApplication.getInstance()) + "|" + getTime("yyyy-MM-dd HH:mm:ss") + "|" + getTime("yyyy-MM-dd");
        } else {
            return OAConText.getInstance(LorravanApplication.getApplication()).UserID + "|"
                    + mApplicationAllEnum.appId + "|"
                    + BookInit.getInstance().getPortalId() + "|"
                    + OAConText.getInstance(LorravanApplication.getApplication()).UserName + "|"
                    + mApplicationAllEnum.name + "|"
                    + BookInit.getInstance().getPortalName() + "|"
                    + 1 + "|" + ResourceUtil.getVerName(LorravanApplication.getInstance()) + "|" + getTime("yyyy-MM-dd HH:mm:ss") + "|" + getTime("yyyy-MM-dd");
        }
    }

    /**
     * 获取当前系统时间
     *
     * @param str
     * @return
     */
    public static String getTime(String str) {
        // A new formatter is made on each call, so no formatter state is shared between threads.
        // An invalid pattern throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(str);
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static void uploadLoadMsg() {

    }
}
