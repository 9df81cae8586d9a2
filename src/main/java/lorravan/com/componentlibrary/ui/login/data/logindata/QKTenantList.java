/*
 * A plain data holder for one tenant in the login reply. It holds the tenant's name, tenant id,
 * corp id and its mobileUacApps string list, each with a getter.
 */
package lorravan.com.componentlibrary.ui.login.data.logindata;

import java.util.List;

/**
 * 登录返回里用户可进入的一个企刻租户(工作空间)
 */
public class QKTenantList {
    public String name;
    public String tenantId;
    public String corpId;
    public List<String> mobileUacApps;

    public String getName() {
        return name;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getCorpId() {
        return corpId;
    }

    public List<String> getMobileUacApps() {
        return mobileUacApps;
    }
}
