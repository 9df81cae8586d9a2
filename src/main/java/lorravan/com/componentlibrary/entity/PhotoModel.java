/*
 * Links a chosen picture's path to the form field it belongs to, which is either a workflow
 * FieldItem or a common-form Fielditems, and records whether it is checked in the picker.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Fielditems;

/**
 * A picture chosen for a form field.
 */
public class PhotoModel implements Serializable {

    private String originalPath;
    private boolean isChecked;
    /**
     * Has a getter but no setter here, so it stays false.
     */
    private boolean isNet;
    /**
     * The two field links are set independently; setting one does not clear the other, so either
     * or both may be null.
     */
    private FieldItem item_workflow;
    private Fielditems item_common;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public FieldItem getItem_workflow() {
        return item_workflow;
    }

    public void setItem_workflow(FieldItem item_workflow) {
        this.item_workflow = item_workflow;
    }

    public Fielditems getItem_common() {
        return item_common;
    }

    public void setItem_common(Fielditems item_common) {
        this.item_common = item_common;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isNet() {
        return isNet;
    }
}
