package lorravan.com.componentlibrary.myEnum;

/**
 * The wheels of the date and time pickers: which ones to show and in what order their text is
 * joined.
 */
public enum TimeEnum {
    YEAR, MONTH, DAY, HOUR, SEX, SECONDS, TIME, AMPM, WEEK, Y_WEEK
}
