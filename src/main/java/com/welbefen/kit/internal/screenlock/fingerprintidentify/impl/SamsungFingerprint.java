/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.welbefen.kit.internal.screenlock.fingerprintidentify.impl;

public class SamsungFingerprint {
}
