/*
 * Groups the brief entries of one organisation into a not-submitted list and a submitted list,
 * tagged with the organisation's id and name. BriefViewListResult holds a list of these for one
 * date.
 */
package lorravan.com.brief.enity;

import java.util.List;

public class OrgData {

    /**
     * Elements are NeedSubmitList rows; the list reference is stored as given and may be null if
     * never set.
     */
    private List<NeedSubmitList> needSubmitList;
    private String orgName;
    /**
     * Elements are SubmitList rows, kept apart from needSubmitList, so a person's entry is placed
     * by whichever list the caller adds it to.
     */
    private List<SubmitList> submitList;
    /**
     * A String, whereas BriefDepartListResult and Briefing keep orgId as a long.
     */
    private String orgId;

    public void setNeedSubmitList(List<NeedSubmitList> needSubmitList) {
        this.needSubmitList = needSubmitList;
    }
    public List<NeedSubmitList> getNeedSubmitList() {
        return needSubmitList;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
    public String getOrgName() {
        return orgName;
    }

    public void setSubmitList(List<SubmitList> submitList) {
        this.submitList = submitList;
    }
    public List<SubmitList> getSubmitList() {
        return submitList;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
    public String getOrgId() {
        return orgId;
    }
}
