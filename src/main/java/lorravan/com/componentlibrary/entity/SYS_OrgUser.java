/*
 * Read-only holder of a user's default organisation id, full name and short name; nothing in the
 * class writes these private fields.
 */
package lorravan.com.componentlibrary.entity;

/**
 * The organisation a user belongs to by default.
 */
public class SYS_OrgUser {

    private String defaultOrgId;
    private String defaultOrgName;
    private String defaultOrgShortName;

    public String getDefaultOrgId() {
        return defaultOrgId;
    }

    public String getDefaultOrgName() {
        return defaultOrgName;
    }

    public String getDefaultOrgShortName() {
        return defaultOrgShortName;
    }
}
