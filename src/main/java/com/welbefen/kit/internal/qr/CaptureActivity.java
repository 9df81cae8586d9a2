package com.welbefen.kit.internal.qr;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.web.WebManager;

/**
 * The project's QR scanner, opened by the kit. Started for a web page (startJSScan) it hands the
 * scanned text, or the cancel, to the page's scan listener instead of opening it.
 */
public class CaptureActivity extends lorravan.com.componentlibrary.zxing.CaptureActivity {

    private static final String EXTRA_JS_SCAN = "mx_js_scan";

    public static void startJSScan(AppCompatActivity activity, int callbackType) {
        activity.startActivity(new Intent(activity, CaptureActivity.class).putExtra(EXTRA_JS_SCAN, true));
    }

    private WebManager.ScanListener jsScanListener() {
        return getIntent().getBooleanExtra(EXTRA_JS_SCAN, false)
                ? MXUIEngine.getInstance().getWebManager().getScanListener() : null;
    }

    @Override
    public boolean onResultCallback(String text) {
        WebManager.ScanListener listener = jsScanListener();
        if (listener == null) {
            return super.onResultCallback(text);
        }
        listener.onScanResult(text);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        WebManager.ScanListener listener = jsScanListener();
        if (listener != null) {
            listener.onScanCancel();
        }
        super.onBackPressed();
    }
}
