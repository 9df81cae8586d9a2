/*
 * Callback interface with one no-argument method, onCancel, returning nothing.
 */
package lorravan.com.qike.dialog.listener;

public interface OnCancelListener {
    void onCancel();
}
