package com.welbefen.kit.api;

/**
 * Gives the kit the host's device-management commands.
 */
public interface MXOperationManagerFactory {

    MXMDMAPI getOperationManager();
}
