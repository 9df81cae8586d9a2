package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * One schedule as schschedule/detail and the schedule push describe it.
 */
public class ScheduleDetailBean implements Serializable {

    public String schId;
    public String appId;
    public String schTitle;
    public String schBeginTime;
    public String firstRemind;
    public String participation;
    public SchedulePlaceBean schPlace;
    public String buttonInfo;
}
