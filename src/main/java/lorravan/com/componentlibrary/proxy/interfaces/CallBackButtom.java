/*
 * Callbacks for hiding the app and a menu action.
 */
package lorravan.com.componentlibrary.proxy.interfaces;

public interface CallBackButtom {
    public void resideMenu();
    public void moveTaskToBack();
}
