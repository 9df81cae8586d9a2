/*
 * Serializable holder of public fields for a device settings save request: each int defaults to 0
 * and each String to null until a caller assigns it, because the class sets no initial values.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class DeviceSaveRequest implements Serializable {
    public int auditAddBinging;
    public int auditLossReport;
    public int auditPullBlack;
    public int auditRemoveBinding;
    public int defineLevel;
    /**
     * skipAuditList is a single String, not a collection, so any list inside it is encoded by
     * whoever fills it.
     */
    public String skipAuditList;
    public int appId;
    public int corpId;
    public int appVerifyAddBinding;
    public int appVerifyRemoveBinding;
    public int appVerifyPullBlack;
    public int appVerifyLossReport;
    public int loginVerifyDevice;
    public int userBindingDeviceLimit;
    public int autoBindingDevice;
    public int configType;
    public String userId;
    public String groupCorpId;
}
