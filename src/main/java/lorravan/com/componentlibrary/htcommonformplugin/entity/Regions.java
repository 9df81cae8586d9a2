/*
 * Serializable region description read through getters. It holds ids that link it to its parent
 * region and its table, a background colour, split flags, a scroll flag and its field items.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 通用表单详情的一个栏位（区域）：可折叠到上级栏位下，可为分隔条或横向滚动区
 */
public class Regions implements Serializable {
    public String region_id;
    public String parent_region_id;
    public String table_id;
    public int region_backcolor;
    public boolean split_region;
    public int split_action;
    public int scroll_flag;
    public List<Fielditems> fielditems;

    public String getRegion_id() {
        return region_id;
    }

    public String getParent_region_id() {
        return parent_region_id;
    }

    public String getTable_id() {
        return table_id;
    }

    public int getRegion_backcolor() {
        return region_backcolor;
    }

    /**
     * Getter for the boolean split_region, while fielditems has no getter and is reached as a
     * public field.
     */
    public boolean is_split_region() {
        return split_region;
    }

    public int getSplit_action() {
        return split_action;
    }

    public int getScroll_flag() {
        return scroll_flag;
    }
}
