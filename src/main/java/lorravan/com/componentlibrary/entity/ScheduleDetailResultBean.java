/*
 * Response envelope: code, message, debug text and one ScheduleDetailBean result.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class ScheduleDetailResultBean implements Serializable {
    public int code;
    public String message;
    public ScheduleDetailBean result;
    public String debugMsg;
}
