/*
 * Serializable response envelope with an int code, message texts and a DeviceUserListResult
 * payload, all as public fields.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class DeviceUserListResponse implements Serializable {
    public int code;
    public String message;
    public DeviceUserListResult result;
    public String debugMsg;
}
