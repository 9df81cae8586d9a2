/*
 * Signs a user in, makes the Robolectric fingerprint shadow report hardware with one enrolled
 * fingerprint, and turns fingerprint unlock on for that user. It then forces the password entry
 * and drives the shadow's authentication results. A failure must leave the lock screen open, and a
 * success must finish it and clear the active password check.
 */
package com.welbefen.kit.internal.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.welbefen.kit.KitLogin;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintIdentifyActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** With fingerprint unlock on, the lock asks for a finger; the enrolled one unlocks the app. */
    @Test
    public void theEnrolledFingerUnlocksTheApp() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // The shadow is configured before the lock opens, so the screen sees detected hardware and
        // one enrolled fingerprint from the start.
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        // The user's fingerprint preference is set before showPasswordEntry, which in this test is
        // expected to open FingerPrintIdentifyActivity.
        MXSharePreferenceEngine.reSetFingerPrintIdentify(app, "zhangsan", true);

        MXKit.getInstance().showPasswordEntry(app, "zhangsan", MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE, -1);
        FingerPrintIdentifyActivity lock = host.waitFor(FingerPrintIdentifyActivity.class);
        assertTrue(MXKit.getInstance().isPasswordCheckActive());
        reader.authenticationFails();
        // host.step runs after each simulated result and before isFinishing is read.
        host.step();
        assertFalse(lock.isFinishing());

        reader.authenticationSucceeds();
        host.step();
        assertTrue(lock.isFinishing());
        // A success must both finish the screen and turn the password check off; the flag was
        // asserted on before any attempt.
        assertFalse(MXKit.getInstance().isPasswordCheckActive());
    }
}
