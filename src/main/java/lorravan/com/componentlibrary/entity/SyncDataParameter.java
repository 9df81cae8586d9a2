/*
 * Pairs an OAConText with two strings; the time is kept as unparsed text, so callers set its
 * format.
 */
package lorravan.com.componentlibrary.entity;

import lorravan.com.componentlibrary.api.OAConText;

public class SyncDataParameter {


    /**
     * 用户ID
     */
    public String UserID;

    /**
     * 上次数据提交时间
     */
    public String LastSyncTime;

    public OAConText context;
}
