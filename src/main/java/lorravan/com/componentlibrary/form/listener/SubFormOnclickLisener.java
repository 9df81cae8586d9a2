/*
 * Carries the sub-form region, the tapped view and the row edit and display template strings.
 */
package lorravan.com.componentlibrary.form.listener;

import android.view.View;

import lorravan.com.componentlibrary.entity.InfoRegion;

/**
 * 子表“添加行”点击回调，带行编辑模板和行显示模板
 */
public interface SubFormOnclickLisener {

    void onClick(InfoRegion regionHasTable, View view, String editRowTemplateExample, String viewRowTemplateExample);
}
