/*
 * Tests the display settings screen: choosing BigX on the font size spinner must store it in the
 * current account's preferences and make it the context's current font style at once. The Before
 * and After hooks set and clear a system property for Robolectric's spinner handling, so the
 * selection callback runs as on a device and only inside this test.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.ui.widget.FontStyle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class UICustomActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** Spinners report a selection after their layout, with the selected view, as on a device. */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void fakeSpinners() {
        // Clearing the property, rather than setting it to false, gives the default back to every
        // test that runs later in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The chosen font size is stored for the account and applied at once. */
    @Test
    public void storesAndAppliesTheChosenFontSize() {
        SignIn.as(host, "zhangsan", "zs123456");
        app.startActivity(new Intent(app, UICustomActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        UICustomActivity screen = host.waitFor(UICustomActivity.class);

        ((Spinner) screen.findViewById(R.id.font_size_setting_value)).setSelection(FontStyle.BigX.ordinal());
        // The spinner position is taken as FontStyle.BigX.ordinal(), so the entries must be in the
        // enum's order; one step lets the selection callback run, since spinners report a
        // selection only after layout.
        host.step();
        // The font size is stored per account, so the check uses the id of the user signed in
        // above.
        int account = MXCacheManager.getInstance().getCurrentUser().getAccount_id();
        assertEquals(FontStyle.BigX, MXPreferenceEngine.getInstance(app).getFontSize(account));
        assertEquals(FontStyle.BigX, MXContext.getInstance().getCurrentFontSizeStyle(app));
    }
}
