package com.welbefen.kit.internal.pan.object;

import android.widget.ProgressBar;

/**
 * The upload progress bar of a list row, and whether it is following an upload now.
 */
public class PanUploadProgressWrapper {

    private ProgressBar progressBar;

    private boolean started;

    public PanUploadProgressWrapper(ProgressBar progressBar, boolean started) {
        this.progressBar = progressBar;
        this.started = started;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}
