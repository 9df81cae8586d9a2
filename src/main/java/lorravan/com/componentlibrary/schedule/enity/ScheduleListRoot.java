/*
 * Holds only the result payload of the schedule list reply.
 */
package lorravan.com.componentlibrary.schedule.enity;

/**
 * schschedule/schlist 的返回
 */
public class ScheduleListRoot {
    private ScheduleListResult result;

    public ScheduleListResult getResult() {
        return result;
    }
}
