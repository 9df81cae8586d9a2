/*
 * Represents one person's entry in a department's not-yet-submitted list, shown per organisation
 * inside OrgData. It has the same display fields as MyBriefResult, with dates and weekday as
 * Strings and an attached Action, and adds the person's userId and userName. Fields are set
 * individually by the caller; nothing here fills or checks them. Its dayWeek is a String, whereas
 * SubmitList stores dayWeek as an int, so code that fills both from one source must handle the two
 * types.
 */
package lorravan.com.brief.enity;

public class NeedSubmitList {
    private String bfId; // String 简报ID
    private String bfDate; // String 简报日期
    private String byTypeName; // String 类型名称
    private String submitTime; // String 提交时间
    private String dayWeek; // String 星期
    private String submitRemark; // String 备注
    /**
     * Holds the given Action reference without copying it.
     */
    private Action action;

    /**
     * Primitive long, so an entry built without a user id reports 0.
     */
    private long userId; // long 人员ID
    private String userName; // String 人员名
    /**
     * An int flag that defaults to 0 if the caller never sets it.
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
