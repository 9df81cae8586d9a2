/*
 * A public-field record of one function-log entry: the user, app, portal, function code, result
 * status and text, elapsed milliseconds, and a list of key-value pairs.
 */
package lorravan.com.componentlibrary.entity;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.commonx.base.db.table.KeyValue;
import lorravan.com.componentlibrary.unit.DeviceUtils;

import java.util.List;

public class Logfunction {
	public List<KeyValue> keyvalue;

    /**
     * Looked up from the application instance each time an object is created, so building one
     * needs the application to be available.
     */
    public String deviceInfo = DeviceUtils.getDeviceId(LorravanApplication.getApplication());
    public String appInfo;
    public String resultInfo;
    public long consumeMillis;

    public long functionLogId;
	public long userId;
	public int resultStatus;
	public String portalId;
	public String appId;
	public String appVersionId;
	public String functionCode;


}
