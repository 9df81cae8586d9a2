package com.welbefen.kit.internal.common.util;

/**
 * Which network list WBNetworkService.getNetworks fetches.
 */
public enum NetworkListType {
    NETWORK_OURS, NETWORK_RELETAVE, NETWORK_MINE
}
