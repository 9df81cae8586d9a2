/*
 * Callback for a dialog's clear button, taking no argument.
 */
package lorravan.com.componentlibrary.widget;

public interface DialogClearListener {
    void onClear();
}
