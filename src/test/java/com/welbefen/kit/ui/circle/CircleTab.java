package com.welbefen.kit.ui.circle;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.SignIn;

/** The circle tab as the main screen's tab bar opens it (MenuTabItemFactory: an Intent for MXCircleActivity). */
public final class CircleTab {
    private CircleTab() {
    }

    /** Signs the user in and opens the circle tab. */
    public static MXCircleActivity open(AppHost host, String loginName, String password) {
        SignIn.as(host, loginName, password);
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(new Intent(app, MXCircleActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return host.waitFor(MXCircleActivity.class);
    }
}
