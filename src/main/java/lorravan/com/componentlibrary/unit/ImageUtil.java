/*
 * Static bitmap helpers that stamp pipe-separated lines of text into the bottom-right corner of a
 * copy of a bitmap, scale a bitmap to exact pixel sizes, convert dp to pixels and write a bitmap
 * to a PNG file. drawTextToRightBottom builds the paint and hands off to drawTextToBitmap. Both of
 * them take their sizes in dp and convert them through dp2px, so they need a Context with the
 * right display density.
 */
package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String text, int textSize, int color, int paddingRight, int paddingBottom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // textSize is in dp: at density 2.0, a value of 14 gives a 28 px font.
        paint.setTextSize(dp2px(context, textSize));
        return drawTextToBitmap(context, bitmap, text, paint, paddingRight, paddingBottom);
    }

    /**
     * A tie goes to the earlier argument: lengths 3, 5 and 5 return title. A null argument throws.
     */
    public static String getMaxLength(String author, String title, String subtitle) {
        String max = "";
        if (author.length() >= title.length()) {
            max = author;
        } else {
            max = title;
        }
        if (max.length() >= subtitle.length()) {
            return max;
        } else {
            return subtitle;
        }

    }

    private static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String text, Paint paint, int paddingRight, int paddingBottom) {
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true); // 获取跟清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // The copy leaves the caller's bitmap unchanged, and it is mutable, which a Canvas needs.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);

        // 每段文字一行，自底向上逐行右对齐绘制
        String[] strArray = text.split("\\|");
        // Segment 0 sits at the bottom and each later segment is drawn one row higher. A row is
        // the segment's own text height plus paddingBottom.
        for (int i = 0; i < strArray.length; i++) {
            Rect textRect = new Rect();
            paint.getTextBounds(strArray[i], 0, strArray[i].length(), textRect);
            canvas.drawText(strArray[i],
                    //向右移
                    bitmap.getWidth() - textRect.width() - dp2px(context, paddingRight)
                    ,
                    //向上移
                    bitmap.getHeight() - dp2px(context, paddingBottom) - (textRect.height() + dp2px(context, paddingBottom)) * i
                    , paint);
        }

        return bitmap;
    }

    public static Bitmap scaleWithWH(Bitmap src, double w, double h) {
        // A zero target or a null source returns src itself, not a copy.
        if (w == 0 || h == 0 || src == null) {
            return src;
        } else {
            // 记录src的宽高
            int width = src.getWidth();
            int height = src.getHeight();
            // 创建一个matrix容器
            Matrix matrix = new Matrix();
            // 计算缩放比例
            float scaleWidth = (float) (w / width);
            float scaleHeight = (float) (h / height);
            // 开始缩放
            matrix.postScale(scaleWidth, scaleHeight);
            // 创建缩放后的图片
            return Bitmap.createBitmap(src, 0, 0, width, height, matrix,
                    true);
        }

    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5 + 0.5, which gives 5.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 保存图片
     *
     * @param file
     * @param bm
     */
    public static void saveBitmap(File file, Bitmap bm) {
        // The existing file is removed first so that the new PNG replaces it.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 does not change the output.
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            // Failures are only printed, so the caller cannot tell whether the file was written.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
