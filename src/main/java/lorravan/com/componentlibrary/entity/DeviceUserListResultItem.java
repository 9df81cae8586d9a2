/*
 * Serializable record of one entry in a DeviceUserListResult. Almost every field is a public
 * String, so values such as pageSize, pageNum and auditStatus are held as text; statusFlag and
 * bindStatus are the only ints.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class DeviceUserListResultItem implements Serializable {

    public String userId;
    public String deviceId;
    public int statusFlag;
    public String updateBy;
    public String updateTime;
    public String createBy;
    public String createTime;
    public String deviceType;
    public String remark;
    public String groupCorpId;
    public String pictureId;
    public int bindStatus;
    public String deviceModel;
    public String applyId;
    public String applyType;
    public String deviceProductor;
    public String deviceSn;
    public String needAudit;
    public String deviceName;
    public String orderBy;
    public String pageSize;
    public String pageNum;
    public String loginName;
    public String auditStatus;
    public String logException;
    public String logFunction;
    public String logBehavior;
    public String beLogList;
    public String exLogList;

    /**
     * These display strings start empty rather than null, so they read as "" until something
     * assigns them.
     */
    public String applyTypeStr = "";
    public String auditStatusStr = "";
    /**
     * applySource and verifyMethod start as "1" and keep that value unless a caller or a
     * deserializer overwrites them.
     */
    public String applySource = "1";
    public String verifyMethod = "1";

    /**
     * isExtra starts false; this class never sets it.
     */
    public boolean isExtra = false;
}
