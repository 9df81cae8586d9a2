/*
 * Serializable shortcut settings row with snake_case public fields. Its flags are mostly strings,
 * while the display order, default flag and status flag are ints defaulting to 0.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

public class ShortcutKeys implements Serializable{
    public String app_id;          /*应用Id*/
    public String has_my_set;      /*是否设置个解*/
    public String showinparent_flag;    /*是否显示父应用*/
    public String showinparent_flag_inserver;   /*是否显示背景应用*/
    public String type;         /*类型*/
    public int display_order;    /*显示顺序*/
    public String parent_app_id;   /*父应用ID*/
    public int default_showinparent_flag;    /*子应用默认不选中*/
    public int status_flag;
    public String app_status_flag;
}
