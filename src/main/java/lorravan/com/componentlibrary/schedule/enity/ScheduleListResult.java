/*
 * Wraps a list of ScheduleList rows, stored and returned by reference, and null until set.
 */
package lorravan.com.componentlibrary.schedule.enity;

import java.util.List;

public class ScheduleListResult {
    private List<ScheduleList> scheduleList;

    public void setScheduleList(List<ScheduleList> scheduleList) {
        this.scheduleList = scheduleList;
    }

    public List<ScheduleList> getScheduleList() {
        return scheduleList;
    }
}
