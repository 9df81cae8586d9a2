/*
 * Holds one document record as flat public fields parsed from a response, with its type tag fixed
 * to TYPE_DOCUMENT so a mixed list can tell it apart from a folder node. The isCheck flag is local
 * selection state rather than server data.
 */
package lorravan.com.componentlibrary.ui.document.data;

import java.util.ArrayList;

public class DocumentEntity implements DocumentBaseEntity {
    public String fileId;
    public String nodeId;
    public String filePath;
    public String filename;
    public String extname;
    public String beLogList;
    public String exLogList;
    public String logBehavior;
    public String logException;
    public String logFunction;
    public String groupCorpId;
    public String pageNum;
    public String pageSize;
    public String orderBy;
    public ArrayList<Object> page;
    public int statusFlag;//statusFlag	状态(0正常 1停用 2删除)	int
    public String remark;
    public String createBy;
    public String createTime;
    public String updateBy;
    public String updateTime;
    public String id;//主键

    public boolean isCheck;//是否选中

    /**
     * Always returns TYPE_DOCUMENT, whatever the field values.
     */
    @Override
    public int getType() {
        return DocumentBaseEntity.TYPE_DOCUMENT;
    }


}
