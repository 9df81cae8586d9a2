package com.welbefen.kit.internal.screenlock.fingerprintidentify;

public class FingerprintIdentify {
}
