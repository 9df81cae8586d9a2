/*
 * Wraps the platform FingerprintManager behind BaseFingerprint. Availability checks guard the
 * calls on the manager, and startIdentify turns the platform callbacks into the listener's
 * succeed, not-matched and failed calls. cancelIdentify stops the pending scan through its
 * CancellationSignal. A SecurityException from the manager goes to the exception listener and then
 * counts as unavailable or failed.
 */
package com.welbefen.kit.internal.screenlock.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.welbefen.kit.internal.screenlock.fingerprintidentify.base.BaseFingerprint;

/**
 * The device's own fingerprint reader (Android 6 and later).
 */
public class FingerprintIdentify extends BaseFingerprint {

    private final FingerprintManager manager;

    private CancellationSignal cancellationSignal;

    public FingerprintIdentify(Context context, FingerprintIdentifyExceptionListener exceptionListener) {
        super(exceptionListener);
        // Stays null below Android 6, where the service does not exist; later calls reach the
        // manager only after isHardwareEnable has checked for null.
        manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE) : null;
    }

    @Override
    public boolean isHardwareEnable() {
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            exceptionListener.onCatchException(e);
            return false;
        }
    }

    @Override
    public boolean isRegisteredFingerprint() {
        try {
            // isHardwareEnable runs first, so manager is non-null by the time
            // hasEnrolledFingerprints is called.
            return isHardwareEnable() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            exceptionListener.onCatchException(e);
            return false;
        }
    }

    /**
     * A touch that does not match is reported as not matched; the reader giving up (too many
     * tries, an error) as failed.
     */
    @Override
    public void startIdentify(final FingerprintIdentifyListener listener) {
        if (!isRegisteredFingerprint()) {
            listener.onFailed();
            return;
        }
        // A fresh signal for each scan; cancelIdentify can cancel only the latest one.
        cancellationSignal = new CancellationSignal();
        try {
            manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    listener.onSucceed();
                }

                @Override
                public void onAuthenticationFailed() {
                    listener.onNotMatch();
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Cancellation also arrives here as an error, and skipping it keeps
                    // cancelIdentify from being reported as a failure.
                    if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        listener.onFailed();
                    }
                }
            }, null);
        } catch (SecurityException e) {
            exceptionListener.onCatchException(e);
            listener.onFailed();
        }
    }

    @Override
    public void cancelIdentify() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Cleared so that a second cancel does nothing.
            cancellationSignal = null;
        }
    }
}
