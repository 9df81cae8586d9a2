/*
 * Represents one row of a user's own brief list, with all dates and times already rendered as
 * Strings for display. It attaches an Action object and an int isSubmit flag to each row.
 * NeedSubmitList and SubmitList repeat these same fields and add the person's id and name for
 * department views.
 */
package lorravan.com.brief.enity;

public class MyBriefResult {

    private String bfId;
    private String bfDate;
    /**
     * Named byTypeName, so property-name mapping must use this exact spelling rather than
     * bfTypeName from Briefing.
     */
    private String byTypeName;
    private String submitTime;
    private String dayWeek;
    private String submitRemark;
    /**
     * Stores the given Action reference as is; no copy is made.
     */
    private Action action;
    /**
     * An int rather than a boolean, so it defaults to 0 when not set.
     */
    private int isSubmit;

    public void setBfId(String bfId) {
        this.bfId = bfId;
    }
    public String getBfId() {
        return bfId;
    }

    public void setByTypeName(String byTypeName) {
        this.byTypeName = byTypeName;
    }
    public String getByTypeName() {
        return byTypeName;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }
    public String getSubmitTime() {
        return submitTime;
    }

    public void setDayWeek(String dayWeek) {
        this.dayWeek = dayWeek;
    }
    public String getDayWeek() {
        return dayWeek;
    }

    public void setSubmitRemark(String submitRemark) {
        this.submitRemark = submitRemark;
    }
    public String getSubmitRemark() {
        return submitRemark;
    }

    public void setAction(Action action) {
        this.action = action;
    }
    public Action getAction() {
        return action;
    }

    public void setBfDate(String bfDate) {
        this.bfDate = bfDate;
    }
    public String getBfDate() {
        return bfDate;
    }

    public void setIsSubmit(int isSubmit) {
        this.isSubmit = isSubmit;
    }
    public int getIsSubmit() {
        return isSubmit;
    }
}
