/*
 * Holds only the result payload of the schedule dictionary reply.
 */
package lorravan.com.componentlibrary.schedule.enity;

/**
 * diccontroller/getDicListByTable(sch_schedule) 的返回：日程的各项字典
 */
public class ScheduleDicRoot {
    private ScheduleDicResult result;

    public ScheduleDicResult getResult() {
        return result;
    }
}
