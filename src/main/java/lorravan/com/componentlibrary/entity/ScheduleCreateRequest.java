package lorravan.com.componentlibrary.entity;

/**
 * Body of schschedule/save. The public fields named like form keys are filled from the form.
 */
public class ScheduleCreateRequest {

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
}
