/*
 * Same data as the add-row callback, plus the tapped row and its index.
 */
package lorravan.com.componentlibrary.form.listener;

import android.view.View;

import lorravan.com.componentlibrary.entity.EditSubForm;
import lorravan.com.componentlibrary.entity.InfoRegion;

/**
 * 子表某一行的点击回调，带该行数据及其序号
 */
public interface SubFormRowOnclickLisener {

    void onClick(InfoRegion regionHasTable, View view, String editRowTemplateExample, String viewRowTemplateExample, EditSubForm.Row row, int rowIndex);
}
