package lorravan.com.componentlibrary.ui.login.data.logindata;

/**
 * 获取EmpApi登录结果的实体类（无户签）
 *
 */
public class EmpApiLoginOutEntity {
    /**
     * code : 200
     * message : 操作成功
     * debugMsg : null
     */

    public int code;
    public String message;
    /**
     * May be null, as the sample response above shows.
     */
    public String debugMsg;
}
