/*
 * Request ids for deleting a schedule; the boxed Long ids stay null unless assigned.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class ScheduleDeleteRequestBean implements Serializable {
    public Long schId;
    public Long appId;
    public String groupCorpId;
    public String corpId;
    public String userId;
}
