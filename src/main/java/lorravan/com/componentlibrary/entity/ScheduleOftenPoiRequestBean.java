/*
 * Paging request with tenant, user and app ids; the paging values and appId are strings, unlike
 * the int paging of ScheduleListRequest.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class ScheduleOftenPoiRequestBean implements Serializable {
    public String groupCorpId;
    public String corpId;
    public String userId;
    public String pageSize;
    public String pageNum;
    public String appId;
}
