package com.welbefen.kit.exception;

/**
 * A kit operation that could not be done (a plugin that cannot be loaded, a device-management
 * command the device refused), with the reason.
 */
public class MXException extends Exception {

    public MXException(String message) {
        super(message);
    }
}
