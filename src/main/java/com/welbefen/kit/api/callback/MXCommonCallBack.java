package com.welbefen.kit.api.callback;

/**
 * Untyped result of a kit call: the result on success, the error (an MXError) on failure.
 */
public interface MXCommonCallBack {

    void onSuccess(Object object);

    void mxError(Object object);
}
