package lorravan.com.componentlibrary.htcommonformplugin.entity;

import java.io.Serializable;

/**
 * 通用表单待办列表的一行，newtag 为 1 时显示“新”标记
 */
public class Listiteminfo implements Serializable {
    public String id;
    public String title;
    public String time;
    public String otherinfo1;
    public String otherinfo2;
    public String iconurl;
    /**
     * Has no getter and is read as a public field.
     */
    public String newtag;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getOtherinfo1() {
        return otherinfo1;
    }

    public String getOtherinfo2() {
        return otherinfo2;
    }

    public String getIconurl() {
        return iconurl;
    }
}
