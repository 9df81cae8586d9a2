/*
 * Models a full brief record with its owner, department, timing, content sections, extension slots
 * and audit fields. It only stores values and applies no defaults beyond Java's, so primitive ids
 * and timestamps read as 0 until set. Times use three representations side by side: Date for
 * bfDate, submitTime and modifyTime, String for beginTime and endTime, and long for createTime and
 * updateTime. Both a numeric bfType and its display name bfTypeName are kept, and nothing here
 * keeps them in agreement. Department id, name and short name are copied into the record rather
 * than referenced through a department object.
 */
package lorravan.com.brief.enity;

import java.util.Date;

public class Briefing {
    /**
     * Primitive long, so a record whose id has not been assigned reports 0.
     */
    private long bfId;	//long	简报ID
    private long userId	;	//long	用户ID
    private String bfTheme	;	//String	简报主题
    private String userName	;	//String	所属用户名
    private long orgId	;	//long	所属部门ID
    private String orgName	;	//String	所属部门名称
    private String orgShortname	;	//String	所属部门简称
    /**
     * Stored as a Date, while the view result classes carry the same date as a String.
     */
    private Date bfDate;	//Date	简报日期
    private String beginTime;	//String	开始时间
    private String endTime;	//String	结束时间
    /**
     * Holds the numeric type; bfTypeName is set separately, so updating one does not change the
     * other.
     */
    private int bfType;	//int	简报类型
    private String bfTypeName	;	//String	简报类型名称
    private String dayWeek;	//String	星期
    /**
     * Null until a submission time is set, which lets callers distinguish submitted from
     * unsubmitted records by this field alone only if they always set it on submit.
     */
    private Date submitTime	;	//Date	提交时间
    private String efs1	;	//String	扩展字段1
    private String efs2	;	//String	扩展字段2
    private String efs3;	//String	扩展字段3

    /**
     * A String tenant id, unlike the numeric user and department ids.
     */
    private String groupCorpId	;	//String	租户ID
    /**
     * Text status, kept alongside the separate int bfStatus below; the two are independent fields.
     */
    private String statusFlag	;	//String	状态
    private long createBy	;	//long	创建人
    /**
     * Held as a long, whereas modifyTime is a Date, so the two timestamps are compared only after
     * conversion.
     */
    private long createTime	;	//long	创建时间
    private long updateBy	;	//long	修改人
    private long updateTime	;	//long	修改时间
    /**
     * A Date that exists next to the long updateTime; setting one leaves the other unchanged.
     */
    private Date modifyTime	;	//Date	修改时间
    private String todayWork	;	//String	今日工作
    private String tomorrowPlan;	//String	明日计划
    private String needAssist	;	//String	需求协助
    private String remark	;	//String	备注
    /**
     * Spelled afterSubmit here but afterSumit in BriefCaoGaoRoot, so mapping by property name
     * between the two classes does not match this field.
     */
    private String afterSubmit;	//String	提交之后的操作
    private String actionFlag	;	//String	操作标识
    /**
     * Numeric status distinct from statusFlag; defaults to 0 when never set.
     */
    private int bfStatus;	//int	简报状态
    /**
     * A single String, whereas BriefCaoGaoRoot carries editable fields as a List of EditField
     * objects.
     */
    private String editFields;	//String	可编辑字段

    /**
     * Accessors appear in no particular order; each one only reads or writes its own field.
     */
    public String getOrgShortname() {
        return orgShortname;
    }

    public void setOrgShortname(String orgShortname) {
        this.orgShortname = orgShortname;
    }

    public void setBfId(long bfId) {
        this.bfId = bfId;
    }

    public long getBfId() {
        return bfId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setBfTheme(String bfTheme) {
        this.bfTheme = bfTheme;
    }

    public String getBfTheme() {
        return bfTheme;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setBfDate(Date bfDate) {
        this.bfDate = bfDate;
    }

    public Date getBfDate() {
        return bfDate;
    }

    public void setBfType(int bfType) {
        this.bfType = bfType;
    }

    public int getBfType() {
        return bfType;
    }

    public void setBfTypeName(String bfTypeName) {
        this.bfTypeName = bfTypeName;
    }

    public String getBfTypeName() {
        return bfTypeName;
    }

    public void setDayWeek(String dayWeek) {
        this.dayWeek = dayWeek;
    }

    public String getDayWeek() {
        return dayWeek;
    }

    public void setSubmitTime(Date submitTime) {
        this.submitTime = submitTime;
    }

    public Date getSubmitTime() {
        return submitTime;
    }

    public void setEfs1(String efs1) {
        this.efs1 = efs1;
    }

    public String getEfs1() {
        return efs1;
    }

    public void setEfs2(String efs2) {
        this.efs2 = efs2;
    }

    public String getEfs2() {
        return efs2;
    }

    public void setEfs3(String efs3) {
        this.efs3 = efs3;
    }

    public String getEfs3() {
        return efs3;
    }

    public void setAfterSubmit(String afterSubmit) {
        this.afterSubmit = afterSubmit;
    }

    public String getAfterSubmit() {
        return afterSubmit;
    }

    public void setActionFlag(String actionFlag) {
        this.actionFlag = actionFlag;
    }

    public String getActionFlag() {
        return actionFlag;
    }

    public void setEditFields(String editFields) {
        this.editFields = editFields;
    }

    public String getEditFields() {
        return editFields;
    }

    public void setGroupCorpId(String groupCorpId) {
        this.groupCorpId = groupCorpId;
    }

    public String getGroupCorpId() {
        return groupCorpId;
    }

    public void setStatusFlag(String statusFlag) {
        this.statusFlag = statusFlag;
    }

    public String getStatusFlag() {
        return statusFlag;
    }

    public void setCreateBy(long createBy) {
        this.createBy = createBy;
    }

    public long getCreateBy() {
        return createBy;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setUpdateBy(long updateBy) {
        this.updateBy = updateBy;
    }

    public long getUpdateBy() {
        return updateBy;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setTodayWork(String todayWork) {
        this.todayWork = todayWork;
    }

    public String getTodayWork() {
        return todayWork;
    }

    public void setTomorrowPlan(String tomorrowPlan) {
        this.tomorrowPlan = tomorrowPlan;
    }

    public String getTomorrowPlan() {
        return tomorrowPlan;
    }

    public void setNeedAssist(String needAssist) {
        this.needAssist = needAssist;
    }

    public String getNeedAssist() {
        return needAssist;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setBfStatus(int bfStatus) {
        this.bfStatus = bfStatus;
    }

    public int getBfStatus() {
        return bfStatus;
    }
}
