/*
 * A RelativeLayout that calls its registered CallBackLayout after every layout pass, whether or
 * not anything changed. With no callback set through setValue, it lays out as a plain
 * RelativeLayout.
 */
package lorravan.com.componentlibrary.ui.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import lorravan.com.componentlibrary.callback.CallBackLayout;

/**
 * 详情页的根布局：每次重新布局后通知宿主（CallBackLayout），宿主据此把拖动过的浮动按钮放回原处。
 */
public class DetailActivityLayout extends RelativeLayout {

    private CallBackLayout mCallBackLayout;

    public DetailActivityLayout(Context context) {
        super(context);
    }

    public DetailActivityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailActivityLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValue(CallBackLayout callBackLayout) {
        mCallBackLayout = callBackLayout;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The callback runs only after the children have been positioned, so the host sees their
        // final places.
        super.onLayout(changed, l, t, r, b);
        if (mCallBackLayout != null) {
            mCallBackLayout.callBackLayout();
        }
    }
}
