/*
 * Wraps the detail reply: a numeric status code, a message, and the detail payload, all read
 * through getters only.
 */
package lorravan.com.componentlibrary.schedule.enity;

/**
 * schschedule/detail 的返回
 */
public class ScheduleDetailRoot {
    private int code;
    private String message;
    private ScheduleDetailResult result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ScheduleDetailResult getResult() {
        return result;
    }
}
