/*
 * Callback fired when every user is selected in a dialog.
 */
package lorravan.com.componentlibrary.widget;

public interface DialogSelectAllUserListener {
    void onSelectAllUser();
}
