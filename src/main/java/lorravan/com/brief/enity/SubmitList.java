/*
 * Represents one person's entry in a department's submitted list inside OrgData, carrying display
 * Strings for ids, dates, type name and remark, plus an Action, a user id and name, and an int
 * submit flag. Unlike NeedSubmitList and MyBriefResult, its dayWeek is an int rather than a
 * String, so the weekday has to be supplied in numeric form here. Primitive fields read as 0 when
 * not set.
 */
package lorravan.com.brief.enity;

public class SubmitList {
    private String bfId; // String 简报ID
    private String bfDate; // String 简报日期
    private String byTypeName; // String 类型名称
    private String submitTime; // String 提交时间
    /**
     * An int here while the sibling row classes store dayWeek as a String; callers must pass a
     * number.
     */
    private int dayWeek; // int 星期
    private String submitRemark; // String 备注
    /**
     * Keeps the caller's Action reference directly.
     */
    private Action action;
    /**
     * Primitive long; 0 when the caller never assigns a user.
     */
    private long userId;
    private String userName;

    /**
     * Defaults to 0 when unset, even though entries of this class sit in the submitted list of
     * OrgData.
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

    public void setDayWeek(int dayWeek) {
        this.dayWeek = dayWeek;
    }
    public int getDayWeek() {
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

    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getUserName() {
        return userName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
    public long getUserId() {
        return userId;
    }
}
