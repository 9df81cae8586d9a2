/*
 * Callback for a dialog's confirm button, given the dialog.
 */
package lorravan.com.componentlibrary.widget;

public interface DialogConfirmListener {
    void onConfirm(BaseDialog dialog);
}
