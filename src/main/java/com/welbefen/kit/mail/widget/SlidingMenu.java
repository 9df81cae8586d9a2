package com.welbefen.kit.mail.widget;

/**
 * A side menu. The circle screen keeps a field of this type that it never sets.
 */
public class SlidingMenu {
}
