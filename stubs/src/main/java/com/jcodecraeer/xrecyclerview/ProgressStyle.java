/*
 * Small working replacement of XRecyclerView's ProgressStyle, written from the project's callers (one
 * caller passes this constant, another the same value 22 as a number).
 */
package com.jcodecraeer.xrecyclerview;

public class ProgressStyle {
    public static final int BallSpinFadeLoader = 22;
}
