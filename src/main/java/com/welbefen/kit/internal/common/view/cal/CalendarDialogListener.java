package com.welbefen.kit.internal.common.view.cal;

/**
 * Receives the date picked in CalendarDialog, as its text.
 */
public interface CalendarDialogListener {
    void selectedDate(String date);
}
