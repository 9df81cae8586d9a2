/*
 * Serializable form detail that holds the region list together with the edited fields.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用表单详情：各栏位及已修改的字段
 */
public class Formdetail implements Serializable {
    public List<Regions> regions;
    /**
     * Starts as an empty list, so getEditfields returns a list unless the field is reassigned.
     */
    public List<Editfields> editfields = new ArrayList<>();

    public List<Editfields> getEditfields() {
        return editfields;
    }
}
