package com.welbefen.kit.internal.common.view;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the image fits the view, pinching zooms it (1x to 4x), a double tap
 * switches between 1x and 2.5x and a zoomed image can be dragged. A single tap is reported to the
 * OnViewClickListener and a long press to the OnLongClickListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnViewClickListener {
        void onViewClick(View view);
    }

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnViewClickListener viewClickListener;
    private View.OnLongClickListener longClickListener;
    private int baseDrawableWidth;
    private int baseDrawableHeight;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        float target = getScale() * factor;
                        if (target < 1f) {
                            factor = 1f / getScale();
                        } else if (target > MAX_SCALE) {
                            factor = MAX_SCALE / getScale();
                        }
                        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewClickListener != null) {
                    viewClickListener.onViewClick(PhotoViewAttacher.this.imageView);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1.01f) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
        updateBaseMatrix();
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        viewClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A zoomed image keeps its gestures; at 1x a parent pager may take horizontal drags.
        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        Drawable drawable = imageView.getDrawable();
        int drawableWidth = drawable != null ? drawable.getIntrinsicWidth() : -1;
        int drawableHeight = drawable != null ? drawable.getIntrinsicHeight() : -1;
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom
                || drawableWidth != baseDrawableWidth || drawableHeight != baseDrawableHeight) {
            updateBaseMatrix();
        }
    }

    /**
     * Fits the drawable into the view, centred.
     */
    private void updateBaseMatrix() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseDrawableWidth = drawable != null ? drawable.getIntrinsicWidth() : -1;
        baseDrawableHeight = drawable != null ? drawable.getIntrinsicHeight() : -1;
        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0 && drawable.getIntrinsicWidth() > 0
                && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        apply();
    }

    /**
     * Keeps the zoomed image over the view (no empty margins while it is larger) and shows it.
     */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float width = imageView.getWidth();
            float height = imageView.getHeight();
            float dx = 0;
            float dy = 0;
            if (rect.width() <= width) {
                dx = (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
            if (rect.height() <= height) {
                dy = (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }
}
