package com.welbefen.kit.internal.core.proxy;

/**
 * The host's socket tunnel, handed to the kit with MXKit.setSocksSocket for the app tunnel
 * (VPN) to use.
 */
public interface ISocksSocket {
}
