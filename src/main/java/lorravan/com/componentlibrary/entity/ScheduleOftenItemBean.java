/*
 * Serializable place entry: id, title, description and string coordinates, plus audit fields,
 * string paging and ordering fields, tenant and user ids, log strings and a schedule id. Its
 * fields match SchedulePlaceBean name for name.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleOftenItemBean implements Serializable {
    public String cpId;
    public String createBy;
    public String createTime;
    public String updateBy;
    public String updateTime;
    public int statusFlag;
    /**
     * Elements are untyped, so readers must cast each one.
     */
    public ArrayList<Object> page;
    public String orderBy;
    public String pageNum;
    public String pageSize;
    public String cpTitle;
    public String cpDesc;
    public String cpLongitude;
    public String cpLatitude;
    public String groupCorpId;
    public String corpId;
    public String userId;
    public String logFunction;
    public String logException;
    public String logBehavior;
    public String beLogList;
    public String exLogList;
    public String schId;
}
