/*
 * Small working replacement of photoedit (cn.jarlen.photoedit), written from the project's callers: shows the image fitted in the view with a crop frame that the corners resize and a drag inside
 * moves; getCroppedImage cuts the framed part out of the image at its full size. Guidelines: 0 never,
 * 1 while touching, 2 always.
 */
package cn.jarlen.photoedit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private Bitmap bitmap;
    private Bitmap cornerBitmap;
    private int guidelines = 1;
    private boolean fixedAspectRatio;
    private final RectF imageRect = new RectF();
    private final RectF crop = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dragCorner = -1; // 0..3 corners, 4 whole frame
    private float lastX, lastY;
    private boolean touching;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        crop.setEmpty();
        invalidate();
    }

    public void setCropOverlayCornerBitmap(Bitmap bitmap) {
        cornerBitmap = bitmap;
        invalidate();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        crop.setEmpty();
        invalidate();
    }

    /** The framed part of the image, in the image's own pixels; null without an image. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int x = Math.max(0, (int) ((crop.left - imageRect.left) * scale));
        int y = Math.max(0, (int) ((crop.top - imageRect.top) * scale));
        int w = Math.min(bitmap.getWidth() - x, (int) (crop.width() * scale));
        int h = Math.min(bitmap.getHeight() - y, (int) (crop.height() * scale));
        if (w <= 0 || h <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    private void layoutImage() {
        float scale = Math.min(getWidth() * 1f / bitmap.getWidth(), getHeight() * 1f / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        if (crop.isEmpty()) {
            crop.set(imageRect);
            crop.inset(imageRect.width() / 10, imageRect.height() / 10);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        layoutImage();
        canvas.drawBitmap(bitmap, null, imageRect, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(150, 0, 0, 0));
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, crop.top, paint);
        canvas.drawRect(imageRect.left, crop.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, crop.top, crop.left, crop.bottom, paint);
        canvas.drawRect(crop.right, crop.top, imageRect.right, crop.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        canvas.drawRect(crop, paint);
        if (guidelines == 2 || (guidelines == 1 && touching)) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = crop.left + crop.width() * i / 3, y = crop.top + crop.height() * i / 3;
                canvas.drawLine(x, crop.top, x, crop.bottom, paint);
                canvas.drawLine(crop.left, y, crop.right, y, paint);
            }
        }
        if (cornerBitmap != null) {
            float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
            for (float[] c : corners) {
                canvas.drawBitmap(cornerBitmap, c[0] - cornerBitmap.getWidth() / 2f, c[1] - cornerBitmap.getHeight() / 2f, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bitmap == null) {
            return false;
        }
        float x = e.getX(), y = e.getY();
        float reach = 30 * getResources().getDisplayMetrics().density;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
                dragCorner = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[i][0], y - corners[i][1]) < reach) {
                        dragCorner = i;
                    }
                }
                if (dragCorner < 0 && crop.contains(x, y)) {
                    dragCorner = 4;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY;
                float ratio = crop.width() / crop.height();
                if (dragCorner == 4) {
                    dx = Math.max(imageRect.left - crop.left, Math.min(imageRect.right - crop.right, dx));
                    dy = Math.max(imageRect.top - crop.top, Math.min(imageRect.bottom - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else if (dragCorner >= 0) {
                    float min = reach;
                    if (dragCorner == 0 || dragCorner == 2) {
                        crop.left = Math.max(imageRect.left, Math.min(crop.right - min, crop.left + dx));
                    } else {
                        crop.right = Math.min(imageRect.right, Math.max(crop.left + min, crop.right + dx));
                    }
                    if (fixedAspectRatio) {
                        float h = crop.width() / ratio;
                        if (dragCorner < 2) {
                            crop.top = Math.max(imageRect.top, crop.bottom - h);
                        } else {
                            crop.bottom = Math.min(imageRect.bottom, crop.top + h);
                        }
                    } else if (dragCorner < 2) {
                        crop.top = Math.max(imageRect.top, Math.min(crop.bottom - min, crop.top + dy));
                    } else {
                        crop.bottom = Math.min(imageRect.bottom, Math.max(crop.top + min, crop.bottom + dy));
                    }
                }
                break;
            default:
                touching = false;
                dragCorner = -1;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
