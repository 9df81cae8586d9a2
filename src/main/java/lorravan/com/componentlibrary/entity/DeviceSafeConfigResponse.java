/*
 * Serializable response with a code, a message, a debug message and a DeviceSafeConfigResult.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class DeviceSafeConfigResponse implements Serializable {
    public int code;
    public String message;
    public String debugMsg;
    public DeviceSafeConfigResult result;
}
