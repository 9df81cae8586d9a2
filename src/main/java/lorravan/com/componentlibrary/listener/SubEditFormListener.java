package lorravan.com.componentlibrary.listener;

import lorravan.com.componentlibrary.entity.EditSubForm;
import lorravan.com.componentlibrary.entity.InfoTab;

/**
 * Told when a row of a sub-table of the form has been edited.
 */
public interface SubEditFormListener {

    void onEditSubFormListener(EditSubForm edit, InfoTab tab);
}
