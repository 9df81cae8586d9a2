package com.welbefen.kit.internal.common.view;

/**
 * A text view that reports the extra space below its last line.
 */
public interface IGetLineSpaceExtra {
    int getSpaceExtra();
}
