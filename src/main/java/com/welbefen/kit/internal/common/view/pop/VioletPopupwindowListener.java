package com.welbefen.kit.internal.common.view.pop;

/**
 * Told when PopCenter is shown.
 */
public interface VioletPopupwindowListener {
    void popupWindowIsVisiable(boolean visible);
}
