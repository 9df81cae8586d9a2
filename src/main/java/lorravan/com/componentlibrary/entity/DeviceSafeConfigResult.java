/*
 * Holds a company's device safety settings as public fields. Int flags cover audit and app
 * verification for binding, unbinding, blacklisting and loss reports, plus login verification, a
 * per-user device limit, auto binding, level, type and membership. The skip list and company id
 * are kept as Strings.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * The device safety settings of a company (result of DeviceSafeConfigResponse).
 */
public class DeviceSafeConfigResult implements Serializable {

    public int auditAddBinging;
    public int auditLossReport;
    public int auditPullBlack;
    public int auditRemoveBinding;
    public int defineLevel;
    public String skipAuditList;
    public String corpId;
    public int appVerifyAddBinding;
    public int appVerifyRemoveBinding;
    public int appVerifyPullBlack;
    public int appVerifyLossReport;
    public int loginVerifyDevice;
    /**
     * A primitive int, so it reads 0 when the data leaves it out.
     */
    public int userBindingDeviceLimit;
    public int autoBindingDevice;
    public int configType;
    public int vipFlag;
}
