package lorravan.com.componentlibrary.myEnum;

/**
 * 选择 通讯录或者 系统选择时 的枚举
 */
public enum ChooseSystemBook {
    /**
     * These constants carry no codes, only their names and declaration order.
     */
    SYSTEM,
    ADDRESSBOOK
}
