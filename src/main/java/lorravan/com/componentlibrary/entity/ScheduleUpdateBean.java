package lorravan.com.componentlibrary.entity;

/**
 * Body of schschedule/update. The public fields named like form keys are filled from the form.
 */
public class ScheduleUpdateBean {

    public String schId;
    public long appId;
    public String userId;
    public String groupCorpId;
    public String corpId;
    public String schTitle;
    public String schBeginTime;
    public String schEndTime;
    public String spanDayFlag;
    public String classfy;
    public String priority;
    public String repeatFlag;
    public String firstRemind;
    public ScheduleCpId schPlace;
    public int statusFlag;
    public int schStatus;
}
