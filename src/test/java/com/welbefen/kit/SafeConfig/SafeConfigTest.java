/*
 * Drives the kit's network-safety check by faking connectivity changes under Robolectric. connect
 * makes a connected NetworkInfo the shadow ConnectivityManager's active network and broadcasts
 * CONNECTIVITY_ACTION. The test then watches whether SafeDialogActivity appears and whether its
 * positive button fires the kit's force-exit listener.
 */
package com.welbefen.kit.SafeConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welbefen.kit.KitLogin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SafeConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** Joining a Wi-Fi network brings the warning, whose "exit" asks the app to quit; a listed APN brings none. */
    @Test
    public void anUnsafeNetworkBringsTheWarningAndItsExit() {
        assertEquals("ready", KitLogin.prepare(host));
        final boolean[] exit = new boolean[1];
        MXKit.getInstance().setForceExitListener(() -> exit[0] = true);

        // A mobile network whose APN extra is cmnet brings no warning screen.
        connect(ConnectivityManager.TYPE_MOBILE, "cmnet");
        assertFalse(host.created.contains(SafeDialogActivity.class));

        connect(ConnectivityManager.TYPE_WIFI, null);
        SafeDialogActivity warning = host.waitFor(SafeDialogActivity.class);
        // Clicking the positive button both calls the force-exit listener and finishes the warning
        // screen.
        warning.findViewById(R.id.positiveButton).performClick();
        host.step();
        assertTrue(exit[0]);
        assertTrue(warning.isFinishing());
    }

    /**
     * Builds a connected NetworkInfo of the given type, puts the APN in its extra info, makes it
     * the active network and broadcasts the change. host.step runs before the caller checks the
     * result.
     */
    private void connect(int type, String apn) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(apn);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.step();
    }
}
