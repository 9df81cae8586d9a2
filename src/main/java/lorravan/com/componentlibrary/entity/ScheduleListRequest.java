/*
 * Schedule query with ids, an int page size and number, a start and end time as text, a title and
 * an advice status.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class ScheduleListRequest implements Serializable {
    public Long appId;
    public String groupCorpId;
    public String corpId;
    public String userId;
    public int pageSize;
    public int pageNum;
    public String startTime;
    public String endTime;
    public String schTitle;
    public String schAdviceStatus;
}
