/*
 * Lets the user draw freehand strokes over a photo and export the result. initBitmap must run
 * first: until then bitmap is null, and drawing, touch and saving do nothing. Strokes are kept as
 * Paths in the photo's own pixel coordinates. onDraw fits the photo into the view and keeps the
 * inverse of that mapping, which onTouchEvent uses to turn finger positions back into photo
 * coordinates. Because of this, saveBitmap can replay the same paths on a full-size copy. paths
 * and undone act as two stacks for undo and redo.
 */
package lorravan.com.componentlibrary.MyView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lorravan.com.componentlibrary.unit.FileSizeUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws red strokes with the finger over a photo, with undo, redo and clear; saveBitmap writes
 * the photo with the strokes to a new file.
 */
public class PaintView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> paths = new ArrayList<>();
    private final List<Path> undone = new ArrayList<>();
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private Bitmap bitmap;
    private Path current;
    private String userId;
    private String portalId;
    private String appId;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * The photo to draw on; the ids name the saved file.
     */
    public void initBitmap(Bitmap bitmap, String userId, String portalId, String appId) {
        this.bitmap = bitmap;
        this.userId = userId;
        this.portalId = portalId;
        this.appId = appId;
        // Stroke width scales with the photo, so a 3000×2000 photo gets 3000/150 = 20px strokes
        // and lines keep their look after fitting.
        paint.setStrokeWidth(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 150f);
        // A new photo starts with no strokes and nothing to redo.
        paths.clear();
        undone.clear();
        requestLayout();
        invalidate();
    }

    public void undo() {
        if (!paths.isEmpty()) {
            // Moves the newest stroke onto the redo stack; with no strokes, undo changes nothing
            // and skips the redraw.
            undone.add(paths.remove(paths.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            paths.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void removeAllPaint() {
        paths.clear();
        undone.clear();
        invalidate();
    }

    /**
     * Writes the photo with its strokes as a JPEG and returns the file path, or null when there
     * is no photo or it cannot be written.
     */
    public String saveBitmap() {
        if (bitmap == null) {
            return null;
        }
        // Draws on a new mutable ARGB_8888 copy, so the shown photo never gets the strokes baked
        // in and undo still works after saving.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
        String filePath = FileSizeUtil.getTempPhotoFileName(userId, portalId, appId);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            // JPEG at quality 90; the returned path is the file just written, named from the ids
            // given to initBitmap.
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return filePath;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream whether compress succeeded or the open failed; a failed close is
            // only logged and does not change the returned value.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // The photo is fitted into the view; strokes are kept in photo coordinates.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // The inverse is refreshed on each draw, so touches map back through the fit of the latest
        // size. Before the first draw it is still the identity matrix.
        matrix.invert(inverse);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // Example: a 2000px-wide photo fitted into a 1000px-wide view with no horizontal margin
        // has a scale of 0.5, so a touch at x=100 maps back to photo x=200.
        inverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(point[0], point[1]);
                // The new stroke is added at once so it shows while being drawn, and starting a
                // stroke discards the redo stack.
                paths.add(current);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(point[0], point[1]);
                }
                break;
            // Up, cancel and any other action end the stroke; moves that come later without a new
            // down are ignored.
            default:
                current = null;
                break;
        }
        invalidate();
        return true;
    }
}
