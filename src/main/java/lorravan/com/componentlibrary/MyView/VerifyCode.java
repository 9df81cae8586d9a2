package lorravan.com.componentlibrary.MyView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Picture captcha: four random letters and digits drawn over noise lines; a tap draws a new code.
 */
public class VerifyCode extends View {

    private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String code;

    public VerifyCode(Context context) {
        this(context, null);
    }

    public VerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        code = newCode();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                code = newCode();
                invalidate();
            }
        });
    }

    /**
     * True when the input matches the shown code, ignoring case.
     */
    public boolean isEqualsIgnoreCase(String input) {
        // Null input gives false.
        return code.equalsIgnoreCase(input);
    }

    private String newCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            // nextInt(width + 1) lets endpoints reach the far edge, and it avoids the exception
            // nextInt(0) would throw while the view has zero size.
            canvas.drawLine(random.nextInt(width + 1), random.nextInt(height + 1), random.nextInt(width + 1), random.nextInt(height + 1), paint);
        }
        paint.setTextSize(height * 0.6f);
        // Splits the width into length + 1 steps and starts each character half a step in: with
        // width 200 and four characters the step is 40, so glyphs start at x = 20, 60, 100 and
        // 140.
        float step = width / (code.length() + 1f);
        for (int i = 0; i < code.length(); i++) {
            // Each text channel stays below 150, darker than the lines' limit of 200, against the
            // light grey background.
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.5f), height * 0.7f, paint);
        }
    }
}
