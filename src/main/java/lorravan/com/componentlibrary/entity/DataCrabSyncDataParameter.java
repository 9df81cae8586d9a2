/*
 * Serializable request fields: corp id, user id, group corp id and the last sync time, all as
 * strings.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class DataCrabSyncDataParameter implements Serializable{
    /**
     * 公司id
     */
    public String corpId;

    /**
     * 账号
     */
    public String userId;
    /**
     * 集团id
     */
    public String groupCorpId;

    /**
     * 上次同步时间
     */
    public String lastSyncTime;
}
