package com.welbefen.kit.internal.screenlock.fingerprintidentify.base;

/**
 * A fingerprint reader: whether it can be used, and one identification at a time reported to a
 * listener. Errors of the device's reader go to the exception listener instead of being thrown.
 */
public abstract class BaseFingerprint {

    public interface FingerprintIdentifyListener {
        void onSucceed();

        void onNotMatch();

        void onFailed();
    }

    public interface FingerprintIdentifyExceptionListener {
        void onCatchException(Throwable exception);
    }

    protected final FingerprintIdentifyExceptionListener exceptionListener;

    protected BaseFingerprint(FingerprintIdentifyExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    public abstract boolean isHardwareEnable();

    public abstract boolean isRegisteredFingerprint();

    public abstract void startIdentify(FingerprintIdentifyListener listener);

    public abstract void cancelIdentify();
}
