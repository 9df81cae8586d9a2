package lorravan.com.componentlibrary.entity;

/**
 * Answer of a device password check.
 */
public class DeviceVertifyInfo {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
