/*
 * Request ids for a schedule's detail; appId is a primitive long defaulting to 0, while schId may
 * be null.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class ScheduleDetailRequest implements Serializable {
    public long appId;
    public String groupCorpId;
    public String corpId;
    public Long schId;
    public String userId;
}
