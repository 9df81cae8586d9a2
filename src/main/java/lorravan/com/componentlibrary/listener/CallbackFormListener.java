/*
 * Callback for form UI events: a click on a form element, delivered with its tab, and a change
 * inside a sub-table, delivered with the changed item.
 */
package lorravan.com.componentlibrary.listener;

import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoRegion;
import lorravan.com.componentlibrary.entity.InfoTab;

/**
 * 表单事件回调（相当于表单UI元件具备多个按钮，可点击选时操作）
 */
public interface CallbackFormListener {

    /**
     * 表单元件点击回调
     */
    void onFormClick(EditField sourceEditField, InfoTab infoform);

    /**
     * 子表单内容改变回调
     */
    void onSubTableContentChanged(InfoRegion subTable, FieldItem sourceEditField);


    /**
     * 默认实现
     */
    class DefaultCallbackFormListener implements CallbackFormListener{

        /**
         * No-op, so DefaultCallbackFormListener can be supplied when clicks need no handling.
         */
        @Override
        public void onFormClick(EditField sourceEditField, InfoTab infoform) {

        }

        /**
         * No-op; sub-table changes are ignored by the default listener.
         */
        @Override
        public void onSubTableContentChanged(InfoRegion subTable, FieldItem sourceEditField) {

        }
    }

}
