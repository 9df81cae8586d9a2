package com.welbefen.kit.internal.pan.utils;

/**
 * Links the cloud drive's parts to the drive screen that is open: the adapter, the queues and the
 * plugin ask it to reload, forward or move a file through the listener it set.
 */
public class PanUtils {

    private static PanUtils instance;

    private PanUiChangeListener panUiChangeListener;

    /**
     * Set by a successful move, so the screen the move started from reloads when it shows again.
     */
    private boolean moveRefreshMark;

    public static synchronized PanUtils getInstance() {
        if (instance == null) {
            instance = new PanUtils();
        }
        return instance;
    }

    public PanUiChangeListener getPanUiChangeListener() {
        return panUiChangeListener;
    }

    public void setPanUiChangeListener(PanUiChangeListener panUiChangeListener) {
        this.panUiChangeListener = panUiChangeListener;
    }

    public void saveMoveRefreshMark() {
        moveRefreshMark = true;
    }

    public boolean checkMoveRefreshMark() {
        return moveRefreshMark;
    }

    public void clearMoveRefreshMark() {
        moveRefreshMark = false;
    }

    public interface PanUiChangeListener {
        /**
         * Reload the list shown; may be called from any thread.
         */
        void refreshData();

        /**
         * Send the file at the list position to a chat.
         */
        void transmit(int position);

        /**
         * Open the folder chooser to move the file at the list position.
         */
        void move(int position, String moveFileId, String moveFileParent);
    }
}
