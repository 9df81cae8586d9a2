/*
 * Callback that receives the EditField of a form control when it is clicked.
 */
package lorravan.com.componentlibrary.htnativestartformplugin;

import lorravan.com.componentlibrary.entity.EditField;

/**
 * 监听控件点击
 */

public interface CallbackFormListener {
    void onFormClick(EditField editField);
}
