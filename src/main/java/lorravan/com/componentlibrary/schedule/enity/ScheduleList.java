/*
 * Describes one row of a schedule listing as plain mutable fields with getters and setters. It
 * carries its own user list and several yes or no style markers kept as Strings.
 * ScheduleListResult holds a list of these rows.
 */
package lorravan.com.componentlibrary.schedule.enity;

import java.util.List;

public class ScheduleList {
    /**
     * beginTime and endTime are separate fields from schBeginTime below, and each one is set only
     * through its own setter.
     */
    private String beginTime;
    private String endTime;
    private String schTitle;
    /**
     * Stored by reference, so the list passed to setScheduleUsers is the same object
     * getScheduleUsers returns.
     */
    private List<ScheduleUsers> scheduleUsers;
    /**
     * isCreate, isParticipate and isConfirm are Strings, not booleans, so they are stored as text
     * and read null when unset.
     */
    private String isCreate;
    private String schDate;
    private String isParticipate;
    /**
     * An int code paired with the String classfyName; the two are set separately and nothing keeps
     * them in step.
     */
    private int classfy;
    private String classfyName;
    private String createBy;
    private String creater;
    private String isConfirm;
    /**
     * Defaults to 0 until setPublicFlag is called.
     */
    private int publicFlag;
    private String schBeginTime;
    private String schId;

    public String getIsParticipate() {
        return isParticipate;
    }

    public void setIsParticipate(String isParticipate) {
        this.isParticipate = isParticipate;
    }


    public void setPublicFlag(int publicFlag) {
        this.publicFlag = publicFlag;
    }

    public int getPublicFlag() {
        return publicFlag;
    }


    /**
     * Holds a value separate from beginTime; setting one does not touch the other.
     */
    public void setSchBeginTime(String schBeginTime) {
        this.schBeginTime = schBeginTime;
    }

    public String getSchBeginTime() {
        return schBeginTime;
    }


    public void setClassfy(int classfy) {
        this.classfy = classfy;
    }

    public int getClassfy() {
        return classfy;
    }


    public void setSchId(String schId) {
        this.schId = schId;
    }

    public String getSchId() {
        return schId;
    }


    public void setSchDate(String schDate) {
        this.schDate = schDate;
    }

    public String getSchDate() {
        return schDate;
    }


    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCreateBy() {
        return createBy;
    }


    public void setIsCreate(String isCreate) {
        this.isCreate = isCreate;
    }

    public String getIsCreate() {
        return isCreate;
    }


    public void setIsConfirm(String isConfirm) {
        this.isConfirm = isConfirm;
    }

    public String getIsConfirm() {
        return isConfirm;
    }


    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getCreater() {
        return creater;
    }


    public void setSchTitle(String schTitle) {
        this.schTitle = schTitle;
    }

    public String getSchTitle() {
        return schTitle;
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


    public void setClassfyName(String classfyName) {
        this.classfyName = classfyName;
    }

    public String getClassfyName() {
        return classfyName;
    }


    /**
     * No copy is made, so changes the caller makes to this list later are visible to readers of
     * this row.
     */
    public void setScheduleUsers(List<ScheduleUsers> scheduleUsers) {
        this.scheduleUsers = scheduleUsers;
    }

    public List<ScheduleUsers> getScheduleUsers() {
        return scheduleUsers;
    }
}
