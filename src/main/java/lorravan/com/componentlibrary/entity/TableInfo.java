/*
 * Serializable settings for one sub-table. Its strings start empty rather than null, mustInput
 * starts true and editRowBehavor starts at 0.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * 表格信息
 *
 */
public class TableInfo implements Serializable {
    /**
     * Fixed version id; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 58209713041086852L;

    /****
     * 是否允许编辑
     */
    public String editable = "";

    /*****
     * 子表名称
     */
    public String tableName = "";

    /*****
     * 子表Id
     */
    public String subFormId = "";

    /*****
     * 子表在数据库中的真实表名
     */
    public String subFormTabelNameInDB = "";

    /*********
     * 编辑/查询的行布局内容样板
     */
    public String editRowTemplate = "";

    /****
     * 展示表单中当前子表数据的行布局样板
     */
    public String viewRowTemplate="";

    /****
     * 是否必填
     */
    public boolean mustInput=true;

    /*****
     * 行的默认行为
     */
    public int editRowBehavor=0;

}
