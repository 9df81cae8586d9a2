package com.welbefen.kit.ui.chat;

import android.view.View;

/**
 * Handed to the host with a chat's header, so that the host's header can act on the open chat.
 */
public interface ChatController {

    /**
     * Opens the chat's settings (or the official account's page).
     */
    void showSettingView();

    /**
     * Shows the host's view at the top of the chat, in place of any earlier one.
     */
    void setHeaderView(View headerView);

    /**
     * Closes the chat screen.
     */
    void finishChat();
}
