package com.welbefen.kit.internal.mail;

import android.view.View;

/**
 * Asks the screen holding an address box to scroll so that the view shows.
 */
public interface OnScroolListener {
    void scroolTo(View view);
}
