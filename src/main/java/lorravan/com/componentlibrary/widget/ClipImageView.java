/*
 * One Matrix maps the drawable onto the view, and it is the only state the gestures change.
 * fitToFrame() resets it to centre-crop the picture over the frame whenever the drawable or the
 * view size changes. Drags and pinches post changes to it, then keepFrameCovered() pulls it back
 * so the picture covers the frame. onDraw() dims everything outside the frame, and clip() replays
 * the matrix into a bitmap offset by the frame's corner.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture cropper for avatars: a square frame in the middle of the view, the picture moved and
 * zoomed under it with one and two fingers (it always covers the frame); clip() returns the part
 * inside the frame.
 */
public class ClipImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(Color.argb(0x99, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can call this before this class's fields are set, while frame is
        // still null.
        if (frame != null) {
            fitToFrame();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame side is 80% of the shorter view side: 1080×1920 gives an 864 px square from
        // (108, 528) to (972, 1392).
        float side = Math.min(w, h) * 0.8f;
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        fitToFrame();
    }

    private void fitToFrame() {
        Drawable d = getDrawable();
        // Before the first layout the frame is empty, so fitting waits for onSizeChanged.
        if (d == null || frame.isEmpty() || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes the picture cover the frame both ways: a 2000×1000 picture on an
        // 864 frame scales by max(0.432, 0.864) = 0.864 to 1728×864, then is centred.
        float scale = Math.max(frame.width() / d.getIntrinsicWidth(), frame.height() / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - d.getIntrinsicWidth() * scale / 2, frame.centerY() - d.getIntrinsicHeight() * scale / 2);
        setImageMatrix(matrix);
    }

    private void keepFrameCovered() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(image);
        // If a pinch shrank the picture below the frame, it is scaled up about the frame centre
        // until it covers the frame again.
        if (image.width() < frame.width() || image.height() < frame.height()) {
            float scale = Math.max(frame.width() / image.width(), frame.height() / image.height());
            matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            image.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(image);
        }
        // Now at least frame-sized, the picture can have at most one edge per axis inside the
        // frame, and that edge is moved onto the frame's: left at 150 with the frame at 108 gives
        // dx = −42.
        float dx = image.left > frame.left ? frame.left - image.left : image.right < frame.right ? frame.right - image.right : 0;
        float dy = image.top > frame.top ? frame.top - image.top : image.bottom < frame.bottom ? frame.bottom - image.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so it sees both fingers of a pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags apply only with one finger and no pinch in progress; the last position is
                // updated anyway, so the picture does not jump when a drag resumes.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Four rectangles cover the area around the frame and leave the frame itself undimmed.
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
        canvas.drawRect(frame, borderPaint);
    }

    /**
     * The picture inside the frame, at the frame's size on screen.
     */
    public Bitmap clip() {
        // The result has the frame's on-screen pixel size, not the source picture's resolution;
        // with an empty frame before layout, createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
        Drawable d = getDrawable();
        if (d != null) {
            Canvas canvas = new Canvas(bitmap);
            // Shifting by the frame's corner and then applying the matrix draws the picture
            // exactly as it sits under the frame.
            canvas.translate(-frame.left, -frame.top);
            canvas.concat(matrix);
            d.draw(canvas);
        }
        return bitmap;
    }
}
