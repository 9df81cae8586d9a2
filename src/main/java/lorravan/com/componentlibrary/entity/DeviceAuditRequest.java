/*
 * Serializable request with device, user, group corp and picture ids as strings, and int codes for
 * source, apply type, audit need and verify method.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class DeviceAuditRequest implements Serializable{
    public String deviceSn;
    public String userId;
    public int applySource;//0:安卓端1.IOS端2.Windows版端3:待机终端
    public int applyType;
    public int needAudit;//是否需要审核0: 不需要 1:需要
    public int verifyMethod; //验证方法 0:部门主管审核，1:部门副经理审核 2: 按部门委托设置审核
    public String groupCorpId;
    public String pictureId;
    public String deviceId;
}
