/*
 * Draws a text string diagonally onto an off-screen bitmap sized from the screen width and wraps
 * it as a BitmapDrawable. setWaterMarkTextBg then sets that drawable, on a white fill, as a view's
 * background. drawTextToBitmap does all the work: it supplies a default style when none is given,
 * draws the text along a straight path, and picks tiling from displayType.
 */
package lorravan.com.componentlibrary.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;

import lorravan.com.componentlibrary.MyView.barline.TextStyle;

public class WaterMarkTextUtil {

    public WaterMarkTextUtil() {
        super();
    }

    /**
     * 设置背景
     */
    public static void setWaterMarkTextBg(View view, Context context, String text, int displayType, TextStyle textStyle) {
        // If drawing failed, the drawable is null, and setBackgroundDrawable(null) removes the
        // view's background.
        BitmapDrawable bitmapDrawable = drawTextToBitmap(context, text, displayType, textStyle, Color.WHITE);
        view.setBackgroundDrawable(bitmapDrawable);
    }

    /**
     * Draws the text diagonally onto a bitmap and wraps it as a drawable;
     * displayType 0 clamps, 1 repeats it as a tile.
     */
    public static BitmapDrawable drawTextToBitmap(Context gContext,
                                                  String gText, int displayType, TextStyle textStyle, int bgbgColor) {
        WindowManager wm = (WindowManager) gContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        // A null style falls back to light grey text, size 30, centred.
        if (textStyle == null) {
            textStyle = new TextStyle();
            textStyle.setColor("#CCCCCC");
            textStyle.setFontSize(30);
            textStyle.setAlign("center");
        }

        // Sizes come from the screen width: at width 1080 the bitmap is 864 by 700 pixels, and the
        // text path spans 540 pixels across.
        int mBgWidth = width / 2;
        int mBgHeigth = 700;
        int mbgWidth = 4 * width / 5;

        BitmapDrawable mBitmapDrawable = null;
        try {
            Bitmap bitmap = Bitmap.createBitmap( //
                    mbgWidth, mBgHeigth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            canvas.drawColor(bgbgColor);

            Paint paint = new Paint();

            paint.setColor(Color.parseColor(textStyle.getColor()));
            // The colour actually drawn is black at alpha 80 of 255. The style colour is still
            // parsed first, so a string that Color.parseColor rejects throws into the catch below.
            paint.setColor(Color.BLACK);
            paint.setAlpha(80);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);

            if (textStyle.getFontWeight().equalsIgnoreCase("bold")) {
                paint.setTypeface(Typeface.create(Typeface.SANS_SERIF,
                        Typeface.BOLD));
            }
            // Converts the size from sp to pixels and adds a half unit: scaledDensity 3 and size
            // 30 give 90.5.
            paint.setTextSize(((gContext.getResources().getDisplayMetrics().scaledDensity * textStyle.getFontSize()) + (textStyle.getFontSize() >= 0 ? 0.5f : -0.5f)));

            Path path = new Path();

            // The path rises from 150 pixels above the bottom-left corner to the top edge, and the
            // offset of 20 shifts the glyphs below the line.
            path.moveTo(0, mBgHeigth - 150);
            path.lineTo(mBgWidth, 0);
            canvas.drawTextOnPath(gText, path, 0, 20, paint);

            canvas.save();
            canvas.restore();

            mBitmapDrawable = new BitmapDrawable(bitmap);

            // Any other displayType leaves the tile mode unset.
            switch (displayType) {
                case 0:
                    mBitmapDrawable.setTileModeXY(Shader.TileMode.CLAMP,
                            Shader.TileMode.CLAMP);
                    break;
                case 1:
                    mBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);
                    break;
            }

            mBitmapDrawable.setDither(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBitmapDrawable;
    }
}
