/*
 * Default view callback for the service calls: success does nothing, and failure shows the error
 * message as a short toast when there is something worth showing. It keeps the Context it was
 * built with so that failure has somewhere to toast.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.BaseCallBack;

public class WBViewCallBack extends BaseCallBack {
    public Context context;

    public WBViewCallBack(Context context, boolean isShowProgressDialog, String title, String msg) {
        super(context, isShowProgressDialog, title, msg);
        this.context = context;
    }

    public WBViewCallBack(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void success(Object result) {

    }

    @Override
    public void failure(MXError error) {
        // A toast appears only when the error and its message are non-null, the message is not the
        // literal text "null" and is not blank after trimming, and the error is not silent; for
        // example, a message of "  " shows nothing.
        if (error!=null&&error.getMessage() != null
                && !TextUtils.equals(error.getMessage(), "null")
                && error.getMessage().trim().length() > 0&&!error.isSilent()) {
            WBSysUtils.toast(context, String.valueOf(error.getMessage()),
                    Toast.LENGTH_SHORT);
        }
    }
}
