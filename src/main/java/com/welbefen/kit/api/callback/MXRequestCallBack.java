package com.welbefen.kit.api.callback;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * 调用openApi获取结果回调
 *
 */
public abstract class MXRequestCallBack extends WBViewCallBack {

    /**
     * @param context
     *            context
     * @param isShowProgressDialog
     *            show progress dialog or not
     * @param progressDialogMessage
     *            progress dialog show message
     * @param toastMessage
     *            toast message
     */
    public MXRequestCallBack(Context context, boolean isShowProgressDialog, String progressDialogMessage,
            String toastMessage) {
        super(context, isShowProgressDialog, progressDialogMessage, toastMessage);
    }

    public MXRequestCallBack(Context context) {
        super(context);
    }

    /**
     * on success
     *
     * @param var
     *            var
     */
    @Override
    public void success(Object var) {
        // The result must be a fastjson JSON object. Any other type throws ClassCastException, and
        // null throws when toJSONString is called.
        onSuccess(((JSON) var).toJSONString());
    }

    public abstract void onSuccess(String var);

    /**
     * on failure
     *
     * @param errorInfo
     *            error info
     */
    @Override
    public void failure(MXError errorInfo) {
        // A null error is dropped, and neither onFailure nor the base handling runs.
        if (errorInfo != null) {
            onFailure(errorInfo);
        }
    }

    /**
     * on failure
     *
     * @param errorInfo
     *            error info
     */
    public void onFailure(MXError errorInfo) {
        // The default routes to WBViewCallBack's failure handling. An override that does not call
        // super replaces that handling.
        super.failure(errorInfo);
    }

}
