/*
 * Holds one linked third-party account: app id, tenant, user id, code, auth string, an active flag
 * and an untyped extra value. QKUser keeps a list of these. Accessors assign and return fields
 * directly, with no checks.
 */
package lorravan.com.qike.enity;

public class QKThirdAppUser {

    /**
     * An Integer rather than int, so an unset id stays null instead of 0; unboxing it without a
     * null check throws.
     */
    private Integer thirdAppId;
    private String thirdTenantId;
    private String thirdUid;
    private String thirdCode;
    private String thirdAuthStr;
    /**
     * A primitive flag, so it reads false until set and an absent value looks the same as an
     * inactive account.
     */
    private boolean active;
    /**
     * Typed as Object, so callers must check the runtime type and cast before using it.
     */
    private Object thirdOtherInfo;

    public Integer getThirdAppId() {
        return thirdAppId;
    }

    public void setThirdAppId(Integer thirdAppId) {
        this.thirdAppId = thirdAppId;
    }

    public String getThirdTenantId() {
        return thirdTenantId;
    }

    public void setThirdTenantId(String thirdTenantId) {
        this.thirdTenantId = thirdTenantId;
    }

    public String getThirdUid() {
        return thirdUid;
    }

    public void setThirdUid(String thirdUid) {
        this.thirdUid = thirdUid;
    }

    public String getThirdCode() {
        return thirdCode;
    }

    public void setThirdCode(String thirdCode) {
        this.thirdCode = thirdCode;
    }

    public String getThirdAuthStr() {
        return thirdAuthStr;
    }

    public void setThirdAuthStr(String thirdAuthStr) {
        this.thirdAuthStr = thirdAuthStr;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Object getThirdOtherInfo() {
        return thirdOtherInfo;
    }

    public void setThirdOtherInfo(Object thirdOtherInfo) {
        this.thirdOtherInfo = thirdOtherInfo;
    }
}
