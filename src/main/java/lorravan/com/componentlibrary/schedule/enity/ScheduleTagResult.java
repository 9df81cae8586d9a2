/*
 * Wraps a list of MonthTag entries, stored and returned by reference, and null until set.
 */
package lorravan.com.componentlibrary.schedule.enity;

import java.util.List;

public class ScheduleTagResult {
    private List<MonthTag> monthTag;

    public void setMonthTag(List<MonthTag> monthTag) {
        this.monthTag = monthTag;
    }

    public List<MonthTag> getMonthTag() {
        return monthTag;
    }
}
