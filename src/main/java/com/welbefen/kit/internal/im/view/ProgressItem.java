package com.welbefen.kit.internal.im.view;

/**
 * One colour band of CustomSeekBar: its colour resource and its share of the bar in percent.
 */
public class ProgressItem {
    public int color;
    public float progressItemPercentage;
}
