/*
 * Snapshot of the logged-in user sent with requests. getInstance builds a new object on each call
 * and fills every public field from PreferenceUtils. It therefore reflects whatever was last
 * saved, and later saves do not change an object already built.
 */
package lorravan.com.componentlibrary.api;

import android.content.Context;

import lorravan.com.componentlibrary.unit.PreferenceUtils;

/**
 * 当前登录用户的上下文，随请求发送；字段取自登录时保存的用户信息
 */
public class OAConText {
    public String UserID;
    public String UserName;
    public String login_name;
    public String group_corp_id;
    public String OA_UserId;
    public String OA_UserName;
    public String OA_UnitId;
    public String ThirdDepartmentId;
    public String ThirdDepartmentName;
    public String NetworkName;

    /**
     * 每次按已保存的用户信息重新填写
     */
    public static OAConText getInstance(Context context) {
        // Each call allocates a new object and reads the preferences again; nothing is shared
        // between calls.
        OAConText conText = new OAConText();
        conText.UserID = PreferenceUtils.getEMPUserID(context);
        conText.UserName = PreferenceUtils.getEMPUserName(context);
        conText.login_name = PreferenceUtils.getLogin_name(context);
        conText.group_corp_id = PreferenceUtils.getGroup_corp_id(context);
        conText.OA_UserId = PreferenceUtils.getOAUserID(context);
        conText.OA_UserName = PreferenceUtils.getOAUserName(context);
        conText.OA_UnitId = PreferenceUtils.getOAUnitId(context);
        conText.ThirdDepartmentId = PreferenceUtils.getThirdDepartmentId(context);
        conText.ThirdDepartmentName = PreferenceUtils.getThirdDepartmentName(context);
        conText.NetworkName = PreferenceUtils.getNetworkName(context);
        return conText;
    }
}
