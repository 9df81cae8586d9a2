/*
 * Serializable request with two String identifiers and paging fields that default to page 1 with a
 * page size of 10000.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class DeviceUserListRequest implements Serializable {
    public String groupCorpId;
    public String userId;
    public int pageSize = 10000;
    public int pageNum = 1;

}
