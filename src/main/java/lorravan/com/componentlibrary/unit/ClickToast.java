/*
 * Shows one shared toast whose custom view can be clicked: a click runs the optional listener,
 * opens an activity by class name through HTActivityUnit, and cancels the toast. get() returns the
 * single instance, setmOnClickLinstener stores the listener, and showToast builds the view once,
 * then reaches into the toast's internal window parameters by reflection to set a custom
 * animation, full width and flags before showing it at the top.
 */
package lorravan.com.componentlibrary.unit;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import lorravan.com.componentlibrary.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * @Description: 自定义可点击的Toast  弹出的View需要写在布局中 然后写一个方法引用该xml文件
 */
public class ClickToast {

    private OnClickLinstener mOnClickLinstener;
    private LinearLayout ll_toast_layout;
    private Toast mToast;
    /**
     * Held weakly so the shared instance does not keep the caller's context alive; replaced on
     * every showToast, so a click uses the latest context.
     */
    private WeakReference<Context> mContextRef;
    private static ClickToast mClickToast;

    private ClickToast() {
    }

    public ClickToast setmOnClickLinstener(OnClickLinstener mOnClickLinstener) {
        this.mOnClickLinstener = mOnClickLinstener;
        // Returns the shared instance so calls can chain, e.g.
        // get().setmOnClickLinstener(l).showToast(ctx, d).
        return mClickToast;
    }

    public static ClickToast get() {
        if (mClickToast == null) {
            mClickToast = new ClickToast();
        }
        return mClickToast;
    }

    public void showToast(final Context context, int duration) {
        // The view and toast are built only once, so the duration from the first call
        // stays in effect afterwards.
        mContextRef = new WeakReference<Context>(context);
        if (mToast == null) {
            // The layout must contain ll_toast_layout and have a background drawable, since
            // setAlpha is called on it directly.
            View v = ((LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.toast_form, null);
            // Alpha 180 of 255 leaves the background about 70% opaque.
            v.getBackground().setAlpha(180);
            ll_toast_layout = (LinearLayout)v.findViewById(R.id.ll_toast_layout);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickLinstener != null) {
                        mOnClickLinstener.onClicks();
                    }
                    try {
                        // The cast needs the most recent context passed to showToast to be an
                        // Activity; otherwise the exception is caught and printed, and the toast
                        // is still cancelled below.
                        HTActivityUnit.switchTo((Activity) mContextRef.get(), "com.lorravan_updown.updownloadmanagement.UpDownLoadActivity", new HashMap<String, Object>());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mToast.cancel();
                }
            });
            mToast = Toast.makeText(context.getApplicationContext(), "", duration);
            mToast.setView(v);
        }
        //修改动画
        try {
            // mTN and mParams are private fields inside the platform Toast; if either is absent,
            // getField throws and the catch below lets the toast show with its default parameters.
            Object mTN = getField(mToast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                if (mParams != null && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.windowAnimations = R.style.ClickToast;
                    // Replaces rather than adds to the existing flags, leaving the window not
                    // focusable and keeping the screen on while it shows.
                    params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // FILL_HORIZONTAL with TOP and zero offsets pins the toast to the top edge across the full
        // width.
        mToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        mToast.show();
    }

    private static Object getField(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses, and
        // setAccessible lets the private field be read.
        Field declaredField = object.getClass().getDeclaredField(fieldName);
        if (declaredField != null) {
            declaredField.setAccessible(true);
            return declaredField.get(object);
        }
        return null;
    }

    public interface OnClickLinstener {
        void onClicks();
    }
}
