package lorravan.com.componentlibrary.listener;

import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Fielditems;

import java.util.ArrayList;

/**
 * Receives the pictures chosen in the photo selector for a form field (a common-form field or a
 * workflow-form field, whichever was handed to the selector).
 */
public interface CallBackImageSelectImpJava {

    void checkImageSelect(ArrayList<PhotoModel> listSelect, Fielditems item, FieldItem workflowItem);
}
