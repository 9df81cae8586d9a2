/*
 * A grid that turns a long press into edit mode plus a platform drag, and turns a drop onto
 * another cell into a reorder. Its adapter must be a DragAdapter. A long press flips the adapter's
 * delete flag and notifies CallBackApplicationCenter once per entry into edit mode. The dragged
 * position travels in the drag's local state, and the drop calls exchange. onMeasure drops the
 * parent's height limit so every row is laid out.
 */
package lorravan.com.componentlibrary.ui.applicationcenter;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 应用中心的网格：长按一个应用进入编辑状态并可拖到别的格子上排序。
 * 放在滚动视图里，所以总是按全部行的高度测量。
 */
public class DragGrid extends GridView {
    private CallBackApplicationCenter callBackApplicationCenter;

    public DragGrid(Context context) {
        this(context, null);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast fails unless the adapter set on this grid is a DragAdapter.
                DragAdapter adapter = (DragAdapter) getAdapter();
                // Only the first long press notifies the callback; later presses in edit mode just
                // start another drag.
                if (!adapter.isDelete()) {
                    adapter.setDelete(true);
                    if (callBackApplicationCenter != null) {
                        callBackApplicationCenter.onClickItem();
                    }
                }
                // The position goes in as the drag's local state, which the drop handler reads
                // back as the source index.
                view.startDrag(ClipData.newPlainText("app", String.valueOf(position)), new DragShadowBuilder(view), position, 0);
                return true;
            }
        });
        setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Drags that did not start in this grid carry no Integer state and are refused.
                if (!(event.getLocalState() instanceof Integer)) {
                    return false;
                }
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    int from = (Integer) event.getLocalState();
                    // Maps the drop coordinates to a cell; a drop in a gap between cells or past
                    // the last one gives INVALID_POSITION, and nothing moves.
                    int to = pointToPosition((int) event.getX(), (int) event.getY());
                    if (to != INVALID_POSITION && to != from) {
                        ((DragAdapter) getAdapter()).exchange(from, to);
                    }
                }
                // Returning true, above all for the start event, keeps this view receiving the
                // later drag events, including the drop.
                return true;
            }
        });
    }

    public void setCallBackApplicationCenter(CallBackApplicationCenter callBackApplicationCenter) {
        this.callBackApplicationCenter = callBackApplicationCenter;
    }

    /**
     * 退出编辑状态
     */
    public void refresh() {
        ((DragAdapter) getAdapter()).setDelete(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold. With AT_MOST the grid
        // measures tall enough for all its rows, so inside a scroll view it does not shrink to one
        // row and scroll on its own.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
