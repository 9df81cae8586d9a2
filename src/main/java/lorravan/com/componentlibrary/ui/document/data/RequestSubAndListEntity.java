/*
 * Request body for listing sub-nodes and documents under a parentId, with paging values held as
 * strings.
 */
package lorravan.com.componentlibrary.ui.document.data;

import java.io.Serializable;

public class RequestSubAndListEntity implements Serializable {
    public String parentId;
    public String groupCorpId;
    public String pageNum;
    public String pageSize;
    public String name;
    public String remark;
}
