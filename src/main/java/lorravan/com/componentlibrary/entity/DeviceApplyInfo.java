package lorravan.com.componentlibrary.entity;

/**
 * Answer of a device binding application; result is the id of the application.
 */
public class DeviceApplyInfo {

    private int code;
    private String message;
    public String result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
