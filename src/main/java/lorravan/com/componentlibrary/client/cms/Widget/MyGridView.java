/*
 * GridView that lays out every row at full height instead of scrolling, for use inside a scroll
 * container.
 */
package lorravan.com.componentlibrary.client.cms.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按全部内容撑开高度的 GridView，可放进滚动容器
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, since its top two
        // bits store the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
