/*
 * Search parameters holding paging values as strings, a name, node ids and a user id.
 */
package lorravan.com.componentlibrary.ui.document.data;

public class DocumentSerachParmarsEntity {
    public String pageNum;
    public String pageSize;
    public String name;
    public String nodeIds;
    public String userId;//userId
}
