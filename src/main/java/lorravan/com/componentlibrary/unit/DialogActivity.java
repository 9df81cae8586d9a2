/*
 * Builds its layout in code rather than from a resource: a title, a horizontal bar ranging from 0
 * to 100 and a percentage label. The static instance is set only after these views exist and is
 * cleared by the same screen in onDestroy, so getInstance returns null before the screen is ready
 * or after it is gone.
 */
package lorravan.com.componentlibrary.unit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog-like screen showing the download progress of an app update. UpdateService fills pb and
 * pb_text through getInstance() while this screen is open.
 */
public class DialogActivity extends Activity {

    private static DialogActivity instance;

    public ProgressBar pb;
    public TextView pb_text;

    public static DialogActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the dialog-styled window do not close it, so the progress stays in view.
        setFinishOnTouchOutside(false);
        int padding = DeviceUtils.dip2px(this, 20);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("正在下载新版本");
        pb = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        pb.setMax(100);
        pb_text = new TextView(this);
        pb_text.setGravity(Gravity.END);
        pb_text.setText("0%");
        layout.addView(title);
        layout.addView(pb, new LinearLayout.LayoutParams(DeviceUtils.dip2px(this, 260), LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(pb_text);
        setContentView(layout);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // The check keeps a newer screen's reference when an older one is destroyed after it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
