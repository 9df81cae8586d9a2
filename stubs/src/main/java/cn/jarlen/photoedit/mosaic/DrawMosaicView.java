/*
 * Small working replacement of photoedit (cn.jarlen.photoedit), written from the project's callers: shows the picture; where the finger passes, the mosaic layer is painted over it with the brush
 * width (in the picture's pixels). getMosaicBitmap gives the painted picture at its full size.
 */
package cn.jarlen.photoedit.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawMosaicView extends View {
    private Bitmap result;
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();
    private Path path;

    public DrawMosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setStrokeWidth(30);
    }

    /** The picture to paint on, read from its file. */
    public void setMosaicBackgroundResource(String path) {
        Bitmap src = BitmapFactory.decodeFile(path);
        result = src == null ? null : src.copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    public void setMosaicResource(Bitmap mosaic) {
        brush.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public void setMosaicBrushWidth(int width) {
        brush.setStrokeWidth(width);
    }

    public Bitmap getMosaicBitmap() {
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (result == null) {
            return;
        }
        toView.setRectToRect(new RectF(0, 0, result.getWidth(), result.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        toView.invert(toBitmap);
        canvas.drawBitmap(result, toView, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (result == null || brush.getShader() == null) {
            return false;
        }
        float[] p = {e.getX(), e.getY()};
        toBitmap.mapPoints(p);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                path.moveTo(p[0], p[1]);
                path.lineTo(p[0] + 0.1f, p[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (path != null) {
                    path.lineTo(p[0], p[1]);
                }
                break;
            default:
                break;
        }
        if (path != null) {
            new Canvas(result).drawPath(path, brush);
        }
        invalidate();
        return true;
    }
}
