package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * Failure of a kit call: an HTTP status (or a shifted server code, or a negative client code),
 * its message, and whether the UI should stay silent about it.
 */
public class MXError implements Serializable {

    private int errorCode;

    private String message;

    private boolean silent;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The same code as getErrorCode, under the name the app-store callers read.
     */
    public int getErrors() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
