/*
 * Shows a full-screen guide text over a translucent black background and closes on any tap. The
 * text depends on the current_helppage extra.
 */
package lorravan.com.componentlibrary.ui.helppage;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;

/**
 * 登录后第一次进入待办(current_helppage=daiyiban)或表单(form_flow)时的引导页，点击关闭
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView guide = new TextView(this);
        // Only form_flow picks the form text. Any other value, or a missing extra, shows the to-do
        // guide.
        guide.setText("form_flow".equals(getIntent().getStringExtra("current_helppage"))
                ? R.string.help_form_flow : R.string.help_daiyiban);
        guide.setGravity(Gravity.CENTER);
        guide.setTextColor(Color.WHITE);
        // An ARGB colour with alpha 0xCC, about 80% opaque black.
        guide.setBackgroundColor(0xCC000000);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(guide);
    }
}
