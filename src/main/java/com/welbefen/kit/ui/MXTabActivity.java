/*
 * Tab host activity that forwards its create, destroy and activity-result events to the
 * tab-activity status listener, and its resume event to the main-page status listener. Both
 * listeners are taken from the MXKit singleton and skipped when unset.
 */
package com.welbefen.kit.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.MXKit;

public class MXTabActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MXKit.MXTabActivityStatusListener tabActivityStatusListener = MXKit.getInstance().getTabActivityStatusListener();
        if (tabActivityStatusListener != null) {
            tabActivityStatusListener.onCreate(this);
        }
    }

    @Override
    protected void onResume() {
        // The main-page listener is told before super.onResume runs, and it receives this
        // activity.
        if (MXKit.getInstance().getMxMainPageStatusListener() != null)
            MXKit.getInstance().getMxMainPageStatusListener().onDisplayed(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The listener is told only after the platform teardown has run.
        super.onDestroy();

        MXKit.MXTabActivityStatusListener tabActivityStatusListener = MXKit.getInstance().getTabActivityStatusListener();
        if (tabActivityStatusListener != null) {
            tabActivityStatusListener.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MXKit.MXTabActivityStatusListener tabActivityStatusListener = MXKit.getInstance().getTabActivityStatusListener();
        if (tabActivityStatusListener != null) {
            tabActivityStatusListener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
