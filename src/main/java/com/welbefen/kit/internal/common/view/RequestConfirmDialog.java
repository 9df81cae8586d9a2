/*
 * Shows a modal dialog that lets the user approve or reject a pending request, or cancel. Approve
 * and reject each send requestID and messageId through WBNotificationService, with a
 * WBViewCallBack created from the warning title and in-progress text. On success a toast confirms
 * the outcome, the RequestConfirmedListener is told and the dialog closes. On failure the
 * callback's base failure handling runs and the dialog closes without notifying the listener.
 * Cancel only closes the dialog.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBNotificationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

public class RequestConfirmDialog extends Dialog {

    private Button              approve_btn;
    private Button              reject_btn;
    private Button              cancel_btn;
    private Context             mContext;
    /**
     * Called only after a successful approve or reject, never on failure or cancel.
     */
    private RequestConfirmedListener confirmListener;
    private int                 requestID;
    private WBNotificationService mService;
    private int                 messageId;

    public RequestConfirmDialog(Context context, RequestConfirmedListener listen, int requestID, int messageId, int theme) {
        super(context, theme);
        this.mContext = context;
        this.confirmListener = listen;
        this.requestID = requestID;
        // Each dialog creates its own service instance and uses it for both actions.
        this.mService = new WBNotificationService();
        this.messageId = messageId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_request_confirm_dialog);

        // The buttons exist only once the layout is set here, so listeners can be attached only in
        // onCreate.
        approve_btn = (Button) findViewById(R.id.approve_btn);
        reject_btn = (Button) findViewById(R.id.reject_btn);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);

        approve_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new callback is created per tap, so repeated taps each issue a separate
                // request.
                mService.applyRequest(requestID, messageId, new WBViewCallBack(mContext, true,
                        mContext.getResources().getString(R.string.mx_warning_dialog_title),
                        mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                    @Override
                    public void success(Object obj) {
                        WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_already_accept),
                                Toast.LENGTH_SHORT);
                        confirmListener.onConfirmed();
                        RequestConfirmDialog.this.dismiss();
                    }

                    @Override
                    public void failure(MXError error) {
                        // The base class handles the error first; the dialog is dismissed
                        // afterwards either way.
                        super.failure(error);
                        RequestConfirmDialog.this.dismiss();
                    }
                });
            }
        });

        reject_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mService.rejectRequest(requestID, messageId, new WBViewCallBack(mContext, true,
                        mContext.getResources().getString(R.string.mx_warning_dialog_title),
                        mContext.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                    @Override
                    public void success(Object obj) {
                        WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_already_refuse),
                                Toast.LENGTH_SHORT);
                        confirmListener.onConfirmed();
                        RequestConfirmDialog.this.dismiss();
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        RequestConfirmDialog.this.dismiss();
                    }
                });
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                RequestConfirmDialog.this.dismiss();
            }
        });
    }

    /**
     * Lets the caller react once a request has been accepted or refused successfully.
     */
    public interface RequestConfirmedListener {

        void onConfirmed();
    }
}
