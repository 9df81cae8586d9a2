package com.welbefen.kit.ui.widget.phasedseekbar;

/**
 * Told the position the user settled on.
 */
public interface PhasedListener {
    void onPositionSelected(int position);
}
