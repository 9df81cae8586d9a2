package lorravan.com.componentlibrary.entity;

/**
 * Answer of syncdatacontroller/getBigSyncData: result is the path of the zip to download.
 */
public class DataCrabSyncDataResultInfo {

    private int code;
    private String message;
    private String result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }
}
