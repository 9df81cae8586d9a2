package com.welbefen.kit.internal.pan.object;

import com.welbefen.kit.internal.pan.view.CircleProgressBarView;

/**
 * The download ring of a list row, and whether it is following a download now.
 */
public class PanDownLoadProgressWrapper {

    private CircleProgressBarView progressView;

    private boolean started;

    public PanDownLoadProgressWrapper(CircleProgressBarView progressView, boolean started) {
        this.progressView = progressView;
        this.started = started;
    }

    public CircleProgressBarView getProgressView() {
        return progressView;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}
