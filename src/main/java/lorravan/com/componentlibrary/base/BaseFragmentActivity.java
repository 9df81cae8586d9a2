/*
 * Base activity for the component's screens. onCreate colors the status bar from BookInit's color
 * style, prepares a cancelable loading dialog, locks portrait orientation except on API 26, and
 * registers a home-key receiver that onDestroy unregisters. onStart may open a password screen
 * through BookInit's callback and reports the start to BackgroundDetector; onPause reports the
 * pause. onResume posts an APP_RESUME EventBus event once after a return from the background and
 * records this activity as current. Touch dispatch hides the soft keyboard when a press lands
 * outside the focused EditText.
 */
package lorravan.com.componentlibrary.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.dialog.LoadingDialog;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.receive.RegistOrUnRegisterReceive;
import lorravan.com.componentlibrary.unit.BackgroundDetector;

import org.greenrobot.eventbus.EventBus;

public class BaseFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The try also covers super.onCreate; a failure is printed and the receiver below is still
        // registered.
        try {
            super.onCreate(savedInstanceState);
            handleStatusBarColor();
            mLoadingDialog = new LoadingDialog(BaseFragmentActivity.this);
            mLoadingDialog.setCancelable(true);//加载框可取消
            mLoadingDialog.setCanceledOnTouchOutside(true);
            // Portrait is requested on every Android version except O.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered outside the try so it always runs; paired with the unregister in onDestroy.
        RegistOrUnRegisterReceive.registerHomeKeyEventReceive(this);
    }

    LoadingDialog mLoadingDialog;

    /**
     * 设置加载时Dialog
     */
    public void showDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 关闭加载时Dialog
     */
    public void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Requires onCreate to have created mLoadingDialog.
     */
    public void setDialogValue(String value) {
        mLoadingDialog.setValue(value);
    }

    public void setCanceledOnTouchOutside(boolean value) {
        mLoadingDialog.setCanceledOnTouchOutside(value);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press of a gesture is checked, so the keyboard is hidden at most once
        // per touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // 如果不是落在EditText区域，则需要关闭输入法
            if (isShouldHideInput(v, ev)) {
                // v is non-null here because isShouldHideInput returns false for a null view.
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            // Builds the EditText's box in window coordinates; for example left 100, top 200,
            // width 300, height 50 gives (100,200)-(400,250), and a press at x 450 lies outside,
            // so this returns true. A press exactly on an edge also counts as outside.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        // With no focused view or a focused view that is not an EditText, the keyboard is left
        // alone.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        BackgroundDetector.getInstance().onAppPause(BaseFragmentActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after posting so the resume event is sent once per return.
        if (LorravanApplication.isHomeBack) {//从后台返回时发送恢复事件
            ClassEvent classEvent = new ClassEvent();
            classEvent.msg = LogManagerEnum.APP_RESUME.functionCode;
            EventBus.getDefault().post(classEvent);
            LorravanApplication.isHomeBack = false;
        }
        LorravanApplication.getInstance().setCurrentActivity(BaseFragmentActivity.this);
        LorravanApplication.getApplication().appIsFrontGround = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RegistOrUnRegisterReceive.unRegisterHomeKeyEventReceive(this);
    }

    @Override
    protected void onStart() {
        // Runs before super.onStart; the first flag takes priority, so when both are enabled only
        // code 1 is passed.
        if (BackgroundDetector.getInstance().isGesturePwdViewEnabled()) {
            BookInit.getInstance().getmCallbackMX().setIntent(BaseFragmentActivity.this, 1);
            BackgroundDetector.getInstance().setPasswordCheckActive(true);
        } else if (BackgroundDetector.getInstance().isGestureZWPwdViewEnabled()) {
            BookInit.getInstance().getmCallbackMX().setIntent(BaseFragmentActivity.this, 3);
            BackgroundDetector.getInstance().setPasswordCheckActive(true);
        }
        // The detector is re-enabled before onAppStart is reported.
        BackgroundDetector.getInstance().setDetectorStop(false);
        BackgroundDetector.getInstance().onAppStart(BaseFragmentActivity.this);
        super.onStart();
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void handleStatusBarColor() {
        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            switch (BookInit.getInstance().getColor_style()) {
                // Styles 0 and 2 share one color; any value outside 0 to 3 leaves the status bar
                // color unchanged.
                case 0:
                    window.setStatusBarColor(getResources().getColor(R.color.windowbackgroundcolor));
                    break;
                case 1://白色
                    window.setStatusBarColor(getResources().getColor(R.color.white_bar_color));
                    break;
                case 2:
                    window.setStatusBarColor(getResources().getColor(R.color.windowbackgroundcolor));
                    break;
                case 3:
                    window.setStatusBarColor(getResources().getColor(R.color.red_bar_color));
                    break;
            }
        }
    }
}
