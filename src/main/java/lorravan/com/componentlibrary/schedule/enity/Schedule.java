/*
 * Holds the full data of one schedule entry as mutable fields with no logic beyond getters and
 * setters. Several settings come in pairs: an int code plus a separate name String (classfy,
 * renewFlag, priority, publicFlag, confirmFlag, firstRemind). Both halves of each pair are set on
 * their own, so nothing keeps a code and its name in step. ScheduleDetailResult wraps one instance
 * together with its user lists.
 */
package lorravan.com.componentlibrary.schedule.enity;

public class Schedule {


    private String schId;
    private String createBy;
    /**
     * Dates and times in this class are plain Strings, stored without parsing or any check on
     * format or order.
     */
    private String schDate;
    private String cpTitle;
    private String schTitle;

    private String shareLogo;
    /**
     * Kept apart from createBy; the two Strings are set separately and nothing ties one to the
     * other.
     */
    private String creater;
    /**
     * This int code and classfyName below form a pair, and each half is assigned through its own
     * setter.
     */
    private int classfy;
    private String classfyName;
    private int renewFlag;
    private String renewFlagName;
    private int priority;
    private String priorityName;
    private int publicFlag;
    private String publicFlagName;
    /**
     * Begin and end are stored independently, so a caller must supply both; neither setter
     * compares them.
     */
    private String schBeginTime;
    private String schEndTime;
    /**
     * An int flag with no matching name field, unlike the code and name pairs around it, and
     * separate from the String schStatus below.
     */
    private int statusFlag;
    private int confirmFlag;
    private String confirmFlagName;
    private String schPlace;
    private String schStatus;
    private String remark;//备注
    /**
     * Together with firstRemindName this forms one more code and name pair; the int defaults to 0
     * when unset.
     */
    private int firstRemind;
    private String firstRemindName;


    /**
     * Changes only the name; priority keeps whatever code it held, so both setters are needed to
     * keep the pair consistent.
     */
    public void setPriorityName(String priorityName) {
        this.priorityName = priorityName;
    }

    public String getPriorityName() {
        return priorityName;
    }


    public void setRenewFlagName(String renewFlagName) {
        this.renewFlagName = renewFlagName;
    }

    public String getRenewFlagName() {
        return renewFlagName;
    }


    /**
     * Any int is stored as is, and publicFlagName is left unchanged.
     */
    public void setPublicFlag(int publicFlag) {
        this.publicFlag = publicFlag;
    }

    public int getPublicFlag() {
        return publicFlag;
    }


    public void setSchBeginTime(String schBeginTime) {
        this.schBeginTime = schBeginTime;
    }

    public String getSchBeginTime() {
        return schBeginTime;
    }


    public void setSchEndTime(String schEndTime) {
        this.schEndTime = schEndTime;
    }

    public String getSchEndTime() {
        return schEndTime;
    }


    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }


    /**
     * Only the code changes here; confirmFlagName must be set on its own.
     */
    public void setConfirmFlag(int confirmFlag) {
        this.confirmFlag = confirmFlag;
    }

    public int getConfirmFlag() {
        return confirmFlag;
    }


    public void setSchPlace(String schPlace) {
        this.schPlace = schPlace;
    }

    public String getSchPlace() {
        return schPlace;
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


    public void setCpTitle(String cpTitle) {
        this.cpTitle = cpTitle;
    }

    public String getCpTitle() {
        return cpTitle;
    }


    public void setSchTitle(String schTitle) {
        this.schTitle = schTitle;
    }

    public String getSchTitle() {
        return schTitle;
    }


    public void setFirstRemindName(String firstRemindName) {
        this.firstRemindName = firstRemindName;
    }

    public String getFirstRemindName() {
        return firstRemindName;
    }


    public void setShareLogo(String shareLogo) {
        this.shareLogo = shareLogo;
    }

    public String getShareLogo() {
        return shareLogo;
    }


    public void setRenewFlag(int renewFlag) {
        this.renewFlag = renewFlag;
    }

    public int getRenewFlag() {
        return renewFlag;
    }


    public void setPublicFlagName(String publicFlagName) {
        this.publicFlagName = publicFlagName;
    }

    public String getPublicFlagName() {
        return publicFlagName;
    }


    public void setSchStatus(String schStatus) {
        this.schStatus = schStatus;
    }

    public String getSchStatus() {
        return schStatus;
    }


    /**
     * Updates the code only; classfyName keeps its earlier text until setClassfyName runs.
     */
    public void setClassfy(int classfy) {
        this.classfy = classfy;
    }

    public int getClassfy() {
        return classfy;
    }


    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }


    public void setConfirmFlagName(String confirmFlagName) {
        this.confirmFlagName = confirmFlagName;
    }

    public String getConfirmFlagName() {
        return confirmFlagName;
    }


    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCreateBy() {
        return createBy;
    }


    /**
     * Only the reminder code changes; firstRemindName keeps its earlier text.
     */
    public void setFirstRemind(int firstRemind) {
        this.firstRemind = firstRemind;
    }

    public int getFirstRemind() {
        return firstRemind;
    }


    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getCreater() {
        return creater;
    }


    public void setClassfyName(String classfyName) {
        this.classfyName = classfyName;
    }

    public String getClassfyName() {
        return classfyName;
    }


    public void setStatusFlag(int statusFlag) {
        this.statusFlag = statusFlag;
    }

    public int getStatusFlag() {
        return statusFlag;
    }


}
