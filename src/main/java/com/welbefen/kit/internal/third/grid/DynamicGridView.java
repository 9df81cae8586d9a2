/*
 * Extends GridView so that, in edit mode, touches drive a drag. The pressed cell becomes
 * dragPosition, and each move onto another cell asks the adapter to reorder and tells the drag
 * listener. Outside edit mode touches go to GridView unchanged; inside it they still reach
 * GridView after the drag bookkeeping.
 */
package com.welbefen.kit.internal.third.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.welbefen.kit.internal.app.DynamicGridAdapter;

/**
 * A grid whose cells can be dragged to new places while it is in edit mode: the touched cell
 * moves to the cell under the finger as it goes.
 */
public class DynamicGridView extends GridView {

    /**
     * Used by reorderItems and set only through this class's setAdapter, which must be used before
     * dragging.
     */
    private DynamicGridAdapter adapter;

    private OnDragListener onDragListener;

    /**
     * Gate checked by startEditMode; on by default.
     */
    private boolean editModeEnabled = true;

    private boolean editMode;

    /**
     * Cell being dragged, or INVALID_POSITION when none is.
     */
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public void setAdapter(DynamicGridAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public void setOnDragListener(OnDragListener listener) {
        onDragListener = listener;
    }

    public void setEditModeEnabled(boolean enabled) {
        editModeEnabled = enabled;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void startEditMode() {
        startEditMode(INVALID_POSITION);
    }

    /**
     * Enters edit mode with the cell at position picked up (INVALID_POSITION for none).
     */
    public void startEditMode(int position) {
        if (!editModeEnabled) {
            return;
        }
        editMode = true;
        dragPosition = position;
        if (position != INVALID_POSITION && onDragListener != null) {
            onDragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        // Cell under the finger; INVALID_POSITION over gaps or outside the cells.
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = position;
                if (position != INVALID_POSITION && onDragListener != null) {
                    onDragListener.onDragStarted(position);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Because dragPosition follows the finger, moving from cell 2 onto 3 and then 4
                // reorders (2,3) and then (3,4); over a gap nothing moves.
                if (dragPosition != INVALID_POSITION && position != INVALID_POSITION && position != dragPosition) {
                    adapter.reorderItems(dragPosition, position);
                    if (onDragListener != null) {
                        onDragListener.onDragPositionsChanged(dragPosition, position);
                    }
                    dragPosition = position;
                }
                break;
            default:
                // Up, cancel and other actions end the drag but leave edit mode on.
                dragPosition = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(event);
    }
}
