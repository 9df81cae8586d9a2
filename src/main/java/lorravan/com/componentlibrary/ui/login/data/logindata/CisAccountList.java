/*
 * A plain field holder for one account entry in the login reply.
 */
package lorravan.com.componentlibrary.ui.login.data.logindata;

/**
 * 登录返回里用户注册的一个企业号账号
 */
public class CisAccountList {
    /** "1" 为当前使用的账号 */
    public String applyType;
    public String cisAccountId;
    public String cisDeptId;
    public String cisDeptName;
}
