package com.welbefen.kit.internal.common.view.pop;

/**
 * Where PopCenter.show places the popup under its anchor.
 */
public enum VioletPopupLayoutGravity {
    LEFT, CENTER, RIGHT
}
