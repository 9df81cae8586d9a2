/*
 * Animates three bars by posting a Runnable every 150 ms while playing; each run increments frame
 * and redraws, and onDraw turns frame into bar heights. start only posts when not already playing,
 * so runs are never doubled. stop cancels the pending run and resets the frame. Detaching from the
 * window calls stop, so nothing stays queued.
 */
package lorravan.com.componentlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three bars that rise and fall while audio plays (start) and rest when it stops (stop).
 */
public class VoisePlayingIcon extends View {

    private static final int BARS = 3;
    private static final long FRAME_MS = 150;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int frame;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            frame++;
            invalidate();
            if (playing) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public VoisePlayingIcon(Context context) {
        this(context, null);
    }

    public VoisePlayingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3A8EE6"));
    }

    public void start() {
        if (!playing) {
            playing = true;
            post(step);
        }
    }

    public void stop() {
        playing = false;
        removeCallbacks(step);
        frame = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars and gaps share the width equally, giving five slots: a 50px view gets 10px bars at
        // x = 0, 20 and 40.
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // Resting bars are a third of the height; playing bars cycle through four heights.
            int phase = playing ? (frame + i * 2) % 4 : 0;
            // Neighbouring bars are two phases apart: at frame 1, bars 0, 1 and 2 have phases 1, 3
            // and 1, so heights of 2/4, 4/4 and 2/4 of the view.
            float height = getHeight() * (phase + 1) / 4f;
            if (!playing) {
                height = getHeight() / 3f;
            }
            float left = i * barWidth * 2;
            canvas.drawRect(left, getHeight() - height, left + barWidth, getHeight(), paint);
        }
    }
}
