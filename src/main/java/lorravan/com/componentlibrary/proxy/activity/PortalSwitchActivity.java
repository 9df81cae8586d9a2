/*
 * Opens the portal list popup over an empty screen. The activity finishes when the popup is
 * dismissed, whether or not a portal was chosen.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.widget.PortalSwitchPopwindow;

/**
 * 门户切换：弹出门户列表，选定后切换门户(主界面随 portalSwitch 事件重建标签)，关掉列表即返回
 */
public class PortalSwitchActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout root = new FrameLayout(this);
        setContentView(root);
        // Posting waits until the root view is attached to a window; showing a PopupWindow before
        // the window token exists fails.
        root.post(() -> {
            PortalSwitchPopwindow popwindow = new PortalSwitchPopwindow(PortalSwitchActivity.this);
            popwindow.setView();
            // Dismissal is the only exit path, so any way of closing the list also closes this
            // activity.
            popwindow.setOnDismissListener(PortalSwitchActivity.this::finish);
            popwindow.showAsDropDown(root);
        });
    }
}
