/*
 * Callback interface with one no-argument method, onConfirm, returning nothing.
 */
package lorravan.com.qike.dialog.listener;

public interface OnConfirmListener {
    void onConfirm();
}
