package lorravan.com.componentlibrary.unit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * One reused short toast: a new message replaces the one still showing instead of queueing
 * behind it. May be called from any thread.
 */
public class ToastUtils {

    @SuppressLint("StaticFieldLeak")
    private static Toast sToast;

    public static void showToast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sToast == null) {
                    sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                } else {
                    sToast.setText(text);
                }
                sToast.show();
            }
        });
    }
}
