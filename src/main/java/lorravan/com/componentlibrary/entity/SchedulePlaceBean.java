/*
 * Serializable schedule place: id, title, description and coordinates, with audit, string paging
 * and ordering, tenant, user, log and schedule-id fields, all public and unvalidated.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SchedulePlaceBean implements Serializable {
    public String cpId;
    public String createBy;
    public String createTime;
    public String updateBy;
    public String updateTime;
    public int statusFlag;
    public ArrayList<Object> page;
    public String orderBy;
    public String pageNum;
    public String pageSize;
    public String cpTitle;
    public String cpDesc;
    /**
     * Coordinates are strings, so callers must parse them before any distance or map calculation.
     */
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
