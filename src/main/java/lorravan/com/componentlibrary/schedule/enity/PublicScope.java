/*
 * Holds the two parts of a schedule's visibility scope: a list of user ids and a list of
 * department entries. Each list is replaced as a whole through its setter.
 */
package lorravan.com.componentlibrary.schedule.enity;

import java.util.List;

/**
 * 日程的可见范围：人员和部门
 */
public class PublicScope {
    private List<String> userIds;
    private List<OrgIds> orgIds;

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<OrgIds> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<OrgIds> orgIds) {
        this.orgIds = orgIds;
    }
}
