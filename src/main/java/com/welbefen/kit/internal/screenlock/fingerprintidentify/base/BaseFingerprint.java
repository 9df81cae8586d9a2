package com.welbefen.kit.internal.screenlock.fingerprintidentify.base;

public abstract class BaseFingerprint {
}
