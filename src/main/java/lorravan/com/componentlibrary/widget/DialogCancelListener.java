/*
 * Callback for a dialog's cancel button, given the dialog.
 */
package lorravan.com.componentlibrary.widget;

public interface DialogCancelListener {
    void onCancel(BaseDialog dialog);
}
