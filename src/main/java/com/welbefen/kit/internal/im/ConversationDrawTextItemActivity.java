/*
 * Collects one text and a color for the drawing screen and returns them as "edit_text_str" and
 * "edit_text_color". It starts from any text and color passed in, using the red colour resource
 * when no color is given. It opens the keyboard after a short delay and recolors the text live as
 * the color seek bar moves. OK refuses an empty field with a toast, and both OK and cancel hide
 * the keyboard before finishing.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.im.view.CustomSeekBar;

public class ConversationDrawTextItemActivity extends BaseActivity implements View.OnClickListener {

    private TextView edit_item_cancel;
    private TextView edit_item_ok;
    private EditText editText;
    private CustomSeekBar color_seekbar;

    /**
     * The current color: it starts from the intent or the red resource, then follows the seek bar,
     * and it is the value OK returns.
     */
    private int selectcolor;
    /**
     * The initial text; it is null when the screen is opened to add new text, and TextView.setText
     * treats null as empty.
     */
    private String editTextStr;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_drawtext_item);

        // Intent data must be read before initView, which fills the EditText and sets its color
        // from these fields.
        handleIntentData();
        initView();

        //设置 屏幕常亮
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.flags = (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setAttributes(wl);
    }

    private void handleIntentData() {
        selectcolor = getIntent().getIntExtra("edit_text_color", getResources().getColor(R.color.colorpicker_red));
        editTextStr = getIntent().getStringExtra("edit_text_str");
    }

    private void initView() {

        edit_item_cancel = (TextView) findViewById(R.id.edit_item_cancel);
        edit_item_cancel.setOnClickListener(this);

        edit_item_ok = (TextView) findViewById(R.id.edit_item_ok);
        edit_item_ok.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.edt_text);
        editText.setText(editTextStr);
        editText.setTextColor(selectcolor);
        editText.requestFocus();

        // Asks for the keyboard 500 ms later on the main looper, so the request comes after the
        // field has been focused and the screen set up.
        new Handler(getMainLooper()).postDelayed(new Runnable() {

            @Override public void run() {
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 500);

        color_seekbar = (CustomSeekBar) findViewById(R.id.color_seekbar);
        color_seekbar.setOnColorSeekListener(new CustomSeekBar.OnColorSeekListener() {

            @Override public void onColorSeek(int color) {
                selectcolor = color;
                editText.setTextColor(selectcolor);
            }
        });
    }

    /**
     * Hides the keyboard through the EditText's window token; it does nothing if editText was
     * never assigned.
     */
    private void hiddenWindowSoftpan() {
        if (editText != null) {
            InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override public void onClick(View v) {

        if (v.getId() == R.id.edit_item_cancel) {

            setResult(Activity.RESULT_CANCELED, new Intent());

            // Hides the keyboard while the window is still up, before finish() tears it down.
            hiddenWindowSoftpan();

            finish();

        } else if (v.getId() == R.id.edit_item_ok) {

            // Only a zero-length field is refused; whitespace alone passes TextUtils.isEmpty and
            // is returned as text.
            if (TextUtils.isEmpty(editText.getText().toString())) {
                Toast.makeText(this, "请输入文字", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent resultIntent = new Intent();
            resultIntent.putExtra("edit_text_str", editText.getText().toString());
            resultIntent.putExtra("edit_text_color", selectcolor);

            // The result is set before finish(), so the drawing screen receives RESULT_OK with
            // both extras.
            setResult(Activity.RESULT_OK, resultIntent);

            hiddenWindowSoftpan();

            finish();
        }
    }
}
