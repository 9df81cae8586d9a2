/*
 * Response envelope: code, message, debug text and a ScheduleListBean result.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class ScheduleListResultBean implements Serializable {
    public int code;
    public String message;
    public ScheduleListBean result;
    public String debugMsg;

}
