/*
 * Serializable row of the common-form list. GeneralFormMineListFragment builds these from the list
 * task's Result array and opens the detail page with form_id as "id" and title as "title".
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

import java.io.Serializable;

/**
 * 通用表单/报表列表的一行
 */
public class CommonFormResult implements Serializable {
    public String form_id;
    public String title;
    public String time;
    public String otherinfo1;
    public String otherinfo2;
    public String iconurl;

    public String getForm_id() {
        return form_id;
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
