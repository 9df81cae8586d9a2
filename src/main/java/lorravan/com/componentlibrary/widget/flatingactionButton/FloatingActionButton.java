/*
 * Draws a round button whose background is a state list of two oval colours, rebuilt whenever
 * either colour changes. Measuring ignores the parent's constraints and always produces a square
 * of 56dp, or 40dp for the mini size. The title is kept as a plain field and also set as the
 * content description.
 */
package lorravan.com.componentlibrary.widget.flatingactionButton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round action button with an icon and a title (the action's name), in a normal (56dp) or mini
 * (40dp) size, whose colour changes while pressed.
 */
public class FloatingActionButton extends ImageButton {

    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    private String title;
    /**
     * Default colours, used until a colour resource is set.
     */
    private int colorNormal = 0xFF1E88E5;
    private int colorPressed = 0xFF1565C0;
    private int size = SIZE_NORMAL;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER);
        updateBackground();
    }

    public void setIcon(int iconRes) {
        setImageResource(iconRes);
    }

    public void setTitle(String title) {
        this.title = title;
        // Also used as the accessibility description.
        setContentDescription(title);
    }

    public String getTitle() {
        return title;
    }

    public void setColorNormalResId(int colorRes) {
        // Each colour setter rebuilds the whole background, because the state list holds its own
        // copies of the ovals.
        colorNormal = getResources().getColor(colorRes);
        updateBackground();
    }

    public void setColorPressedResId(int colorRes) {
        colorPressed = getResources().getColor(colorRes);
        updateBackground();
    }

    /**
     * SIZE_NORMAL or SIZE_MINI.
     */
    public void setSize(int size) {
        this.size = size;
        // Triggers a new measure pass, since the diameter comes from the size.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; for example, at density 2.75 a normal button is 154px and
        // a mini one is 110px.
        int diameter = (int) ((size == SIZE_MINI ? 40 : 56) * getResources().getDisplayMetrics().density);
        setMeasuredDimension(diameter, diameter);
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        // The state list uses the first entry that matches, so the pressed state must come before
        // the empty catch-all.
        background.addState(new int[]{android.R.attr.state_pressed}, circle(colorPressed));
        background.addState(new int[0], circle(colorNormal));
        setBackground(background);
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
