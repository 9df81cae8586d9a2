/*
 * Response envelope: code, message, debug text and a ScheduleOftenBean result.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class ScheduleOftenResultBean implements Serializable {
    public int code;
    public String message;
    public ScheduleOftenBean result;
    public String debugMsg;
}
