/*
 * Gives the activities that extend it common setup and helpers: onCreate locks portrait
 * orientation and caches the activity, its application object and its resources, and the other
 * methods build on those caches. initTitlebar looks up the shared title bar views and must run
 * after the content view is set and before either button setter, since the setters use the button
 * fields it fills. One Toast and one ProgressDialog are kept in fields and reused across calls.
 * The keyboard helpers go through the input method service of the current window.
 */
package lorravan.com.componentlibrary.client.cms.Manager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;

/**
 * The Toast built in makeToast is stored for reuse, and show is called after it is created or
 * updated.
 */
@SuppressLint("ShowToast")
public class BaseActivity extends BaseFragmentActivity {
    /**
     * Same object as this, set in onCreate, so anonymous classes in subclasses can pass it as the
     * Context.
     */
    protected BaseActivity mActivity;
    protected LorravanApplication app;
    protected Resources res;

    protected ProgressDialog progressDialog;
    protected Toast toast;

    protected RelativeLayout rlTitlebarLayout;
    protected TextView tvTitlebarTitle;
    protected Button btnTitlebarBack;
    protected Button btnTitlebarLeft;
    protected Button btnTitlebarRight;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mActivity = this;
        // The cast holds only when the application class set for the app is LorravanApplication;
        // otherwise onCreate throws ClassCastException.
        app = (LorravanApplication) getApplication();
        res = getResources();

    }

    protected void initTitlebar(String strTitle, boolean isShowBackButton) {
        rlTitlebarLayout = (RelativeLayout) findViewById(R.id.relativeLayout_titlebar_layout);
        tvTitlebarTitle = (TextView) findViewById(R.id.textView_titlebar_title);
        btnTitlebarBack = (Button) findViewById(R.id.button_titlebar_back_arrow);
        btnTitlebarLeft = (Button) findViewById(R.id.button_titlebar_leftBtn);
        btnTitlebarRight = (Button) findViewById(R.id.button_titlebar_rightBtn);

        // A null title falls back to the app_name string; an empty string is shown as given.
        tvTitlebarTitle.setText(strTitle == null ? res.getString(R.string.app_name) : strTitle);
        btnTitlebarBack.setVisibility(isShowBackButton ? View.VISIBLE : View.GONE);
        // Reports RESULT_CANCELED to a caller that started this activity for a result, then closes
        // it.
        btnTitlebarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Needs initTitlebar to have run, or btnTitlebarLeft is null. Null text clears the label, and
     * a null listener keeps whatever listener was set before.
     */
    protected void setTitlebarLeftButton(String strText, View.OnClickListener onClickListener) {
        btnTitlebarLeft.setText(strText == null ? "" : strText);
        btnTitlebarLeft.setVisibility(View.VISIBLE);
        if (onClickListener != null) {
            btnTitlebarLeft.setOnClickListener(onClickListener);
        }
    }

    /**
     * Same rules as the left button: initTitlebar first, null text shows empty, null listener
     * leaves the old one in place.
     */
    protected void setTitlebarRightButton(String strText, View.OnClickListener onClickListener) {
        btnTitlebarRight.setText(strText == null ? "" : strText);
        btnTitlebarRight.setVisibility(View.VISIBLE);
        if (onClickListener != null) {
            btnTitlebarRight.setOnClickListener(onClickListener);
        }
    }

    /**
     * Null or empty text shows nothing. Reusing one Toast means a new message replaces the text of
     * the current one instead of queueing another toast.
     */
    public void makeToast(String value) {
        if (!TextUtils.isEmpty(value)) {
            if (toast == null) {
                toast = Toast.makeText(this, value, Toast.LENGTH_SHORT);
            } else {
                toast.setText(value);
            }
            toast.show();
        }
    }

    public void makeToast(int Rid) {
        makeToast(getString(Rid));
    }

    /**
     * 开启进度框
     *
     */
    public void progressShow(String content, boolean event) {
        // The cancel flags are applied only when the dialog is created, so event is ignored while
        // a dialog already exists; progressHide nulls the field, so the next call applies them
        // again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(event);
            progressDialog.setCanceledOnTouchOutside(event);
        }
        // A null content shows a default loading message.
        progressDialog.setMessage(content == null ? "正在加载中" : content);
        progressDialog.show();
    }

    /**
     * 关闭进度框
     */
    public void progressHide() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 隐藏键盘
     */
    public void keyboardHide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the decor view's window token, so the keyboard is hidden whichever view in this
            // window has focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    0);
        }
    }
    /**
     * 显示键盘
     */
    public void keyboardShow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the current state, so calling this while the keyboard is
            // already showing hides it.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
