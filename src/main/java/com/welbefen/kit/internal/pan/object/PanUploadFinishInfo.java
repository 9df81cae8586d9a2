/*
 * Carries the result of one finished upload: an error flag with its message, a uniqueness string,
 * and an untyped payload object that callers must cast themselves.
 */
package com.welbefen.kit.internal.pan.object;

public class PanUploadFinishInfo {
    private boolean isError;
    private String errorMsg;
    private String uniqueness;
    private Object object;

    public void setObject(Object object) {
        this.object = object;
    }

    public void setUniqueness(String uniqueness) {
        this.uniqueness = uniqueness;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public Object getObject() {
        return object;
    }

    public String getUniqueness() {
        return uniqueness;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isError() {
        return isError;
    }
}
