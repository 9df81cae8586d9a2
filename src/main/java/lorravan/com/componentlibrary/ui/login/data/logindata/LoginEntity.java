/*
 * A plain data holder for the login reply: a status code, a message and a nested Result. The
 * Result holds the tokens, the user's identity, and the tenant, account and portal lists, each
 * exposed by a getter.
 */
package lorravan.com.componentlibrary.ui.login.data.logindata;

import lorravan.com.componentlibrary.entity.PNList;

import java.util.ArrayList;
import java.util.List;

/**
 * logincontroller/login(及 token、短信、一键登录)的返回，code 为 200 时成功
 */
public class LoginEntity {
    public int code;
    public String message;
    public Result result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    /**
     * 登录用户、令牌和可进入的门户
     */
    public static class Result {
        /**
         * accessToken and refreshToken have no getters in this class, so they are read as public
         * fields.
         */
        public String accessToken;
        public String refreshToken;
        public String ssoToken;
        public String QKAccessToken;
        public String loginName;
        public String userName;
        public String userId;
        public String groupCorpId;
        public int isEMIUser;
        /**
         * The field shares its type's name. Java keeps type names and field names apart, so the
         * declaration compiles and the getter returns the field.
         */
        public List<QKTenantList> QKTenantList;
        public List<CisAccountList> cisAccountList;
        public ArrayList<PNList> pnList;

        public String getSsoToken() {
            return ssoToken;
        }

        public String getQKAccessToken() {
            return QKAccessToken;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserId() {
            return userId;
        }

        public String getGroupCorpId() {
            return groupCorpId;
        }

        public int getIsEMIUser() {
            return isEMIUser;
        }

        public List<QKTenantList> getQKTenantList() {
            return QKTenantList;
        }

        public List<CisAccountList> getCisAccountList() {
            return cisAccountList;
        }

        public ArrayList<PNList> getPnList() {
            return pnList;
        }
    }
}
