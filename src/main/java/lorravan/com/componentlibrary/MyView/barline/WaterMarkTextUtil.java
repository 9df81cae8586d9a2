/*
 * Draws a text string diagonally onto a bitmap and wraps it as a drawable for use as a view
 * background watermark. setWaterMarkTextBg hands a white background colour to drawTextToBitmap.
 * drawTextToBitmap sizes the bitmap from the default display width and falls back to a default
 * text style when none is given. It then picks the drawable's tiling mode from displayType.
 */
package lorravan.com.componentlibrary.MyView.barline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class WaterMarkTextUtil {


	/**
	 * 设置背景水印文字
	 */
	public static void setWaterMarkTextBg(View view, Context gContext,
										   String gText, int displayType, TextStyle mTextStyle) {

		// The drawable passed here is null if drawing threw inside drawTextToBitmap.
		view.setBackgroundDrawable(drawTextToBitmap(gContext, gText,
				displayType, mTextStyle, Color.WHITE));
	}

	/**
	 * 绘制文字
	 */
	@SuppressWarnings("deprecation")
	public static BitmapDrawable drawTextToBitmap(Context gContext,
												   String gText, int displayType, TextStyle mTextStyle, int backColor) {
		WindowManager windowManager = ((WindowManager) gContext.getSystemService(Context.WINDOW_SERVICE));
		Display display = windowManager.getDefaultDisplay();
		// The bitmap is half this width and a fixed 550 px high, e.g. a 1080 px screen gives a 540
		// x 550 bitmap.
		int screenWidth = display.getWidth();
		/**如果文字样式为空 取默认值*/
		if (mTextStyle == null) {
			mTextStyle = new TextStyle();
			mTextStyle.setColor("#CCCCCC");
			mTextStyle.setFontSize(30);
			mTextStyle.setAlign("center");
		}
		DisplayMetrics dm = new DisplayMetrics();
		int width=dm.widthPixels;
		BitmapDrawable bitmapDrawable = null;
		try {
			int bmWidth = screenWidth/2;
			Bitmap bitmap = Bitmap.createBitmap(bmWidth, 550,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(backColor);
			Paint paint = new Paint();
			paint.setColor(Color.parseColor(mTextStyle.getColor()));
			paint.setColor(Color.BLACK);
			paint.setAlpha(80);

			paint.setAntiAlias(true);

			paint.setTextAlign(Paint.Align.CENTER);
			/**是否加粗*/
			if (mTextStyle.getFontWeight().equalsIgnoreCase("bold")) {
				paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
			}
			// The font size is scaled by scaledDensity and then shifted 0.5 away from zero, e.g.
			// size 30 at density 2 gives 60.5.
			float textSize = mTextStyle.getFontSize()*gContext.getResources().getDisplayMetrics().scaledDensity+0.5f*((mTextStyle.getFontSize()>=0?1:-1));
			paint.setTextSize(textSize);
			Path path = new Path();
			path.moveTo(0,550);//文字路径的起点（左下角）
			// Ending at the top-right corner makes the text run along the bitmap's diagonal, drawn
			// 20 px below the path.
			path.lineTo(bmWidth, 0);

			canvas.drawTextOnPath(gText, path, 0,  20, paint);
			canvas.save();

			canvas.restore();

			bitmapDrawable = new BitmapDrawable(bitmap);
			// A displayType of 0 stretches the edge pixels (CLAMP), 1 repeats the bitmap on both
			// axes, and any other value keeps the drawable's default.
			switch (displayType) {

				case 0:
					bitmapDrawable.setTileModeXY(Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);// x,y轴填充方式
					break;

				case 1:
					bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);// x,y轴填充方式
					break;

				default:
					break;
			}
			bitmapDrawable.setDither(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// This stays null when any step inside the try threw.
		return bitmapDrawable;
	}
}
