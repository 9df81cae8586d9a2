package com.welbefen.kit.api.callback;

import com.welbefen.kit.api.bean.MXError;

/**
 * Result of an MXAPI call that is reported later: loading, then success or failure.
 */
public interface MXApiCallback {

    void onSuccess();

    void onFail(MXError mxError);

    void onLoading();
}
