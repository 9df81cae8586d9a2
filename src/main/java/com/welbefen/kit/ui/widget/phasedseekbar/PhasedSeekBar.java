/*
 * SeekBar with two optional callbacks: PhasedInteractionListener hears every touch event after
 * SeekBar has handled it, with the touch point and the resulting progress, and PhasedListener
 * hears the final progress when tracking stops.
 */
package com.welbefen.kit.ui.widget.phasedseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar of fixed positions 0..max (android:max in the layout). Each touch is passed to the
 * interaction listener, and the position is reported when the user lets go.
 */
public class PhasedSeekBar extends SeekBar {

    private PhasedListener listener;

    private PhasedInteractionListener interactionListener;

    public PhasedSeekBar(Context context) {
        this(context, null);
    }

    public PhasedSeekBar(Context context, AttributeSet attrs) {
        // Passing android.R.attr.seekBarStyle keeps the platform seek bar look when the bar is
        // built from code or a layout without a style.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public PhasedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The class installs its own change listener, so a caller's setOnSeekBarChangeListener
        // replaces it and PhasedListener is no longer told.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onPositionSelected(getProgress());
                }
            }
        });
    }

    public void setListener(PhasedListener listener) {
        this.listener = listener;
    }

    public void setInteractionListener(PhasedInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, so getProgress below already reflects this touch.
        boolean handled = super.onTouchEvent(event);
        if (interactionListener != null) {
            interactionListener.onInteracted((int) event.getX(), (int) event.getY(), getProgress(), event);
        }
        return handled;
    }
}
