/*
 * Holds one folder node record as public fields, including its parent id and icon path, with its
 * type tag fixed to TYPE_DOCUMENT_NODE. The icon URL accessors read and write picPath, the field
 * that the adapter's folder rows load with Glide.
 */
package lorravan.com.componentlibrary.ui.document.data;

import java.util.ArrayList;

public class DocumentNodeEntity implements DocumentBaseEntity {
    public String nodeIdList;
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
    public String id;//id	string
    public String parentId;//parentId	string
    public String name;//name	string
    public String type;//type	string
    public String nodeIds;//nodeIds	string
    public String iconPicId;//iconPicId	string
    public String userId;//userId	string
    public String picPath;//picPath	string

    public DocumentNodeEntity() {
    }

    /**
     * Both URL accessor names map onto the single picPath field.
     */
    public String getNodeIconDownloadURL() {
        return picPath;
    }
    public void setNodeIconDownloadURL(String nodeIconDownloadURL) { this.picPath = nodeIconDownloadURL; }

    /**
     * Always returns TYPE_DOCUMENT_NODE; the String type field is separate and does not affect
     * this tag.
     */
    @Override
    public int getType() {
        return DocumentBaseEntity.TYPE_DOCUMENT_NODE;
    }

}
