/*
 * A HorizontalScrollView subclass that only passes its two constructors through to the parent, so
 * a list row can scroll sideways when its content is wider than the row.
 */
package lorravan.com.componentlibrary.ui.daiban.minewidget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可横向滑动的列表行容器（“我关注的”列表项记有其行视图）
 */
public class SlideView extends HorizontalScrollView {

    public SlideView(Context context) {
        super(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
