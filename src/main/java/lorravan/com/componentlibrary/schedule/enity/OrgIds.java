/*
 * Holds one department entry: id, name, and an includeSuborg flag kept as a string. Id and flag
 * can be set.
 */
package lorravan.com.componentlibrary.schedule.enity;

/**
 * 日程可见范围里的一个部门
 */
public class OrgIds {
    private String orgId;
    private String orgName;
    /**
     * Stored as text rather than a boolean, so any comparison must match the exact string value.
     */
    private String includeSuborg;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getIncludeSuborg() {
        return includeSuborg;
    }

    public void setIncludeSuborg(String includeSuborg) {
        this.includeSuborg = includeSuborg;
    }
}
