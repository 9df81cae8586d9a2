package com.welbefen.kit.ui.widget.phasedseekbar;

import android.view.MotionEvent;

/**
 * Told each touch on the bar with the position under it.
 */
public interface PhasedInteractionListener {
    void onInteracted(int x, int y, int position, MotionEvent motionEvent);
}
