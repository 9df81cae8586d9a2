package lorravan.com.componentlibrary.myEnum;

/**
 *    选择方式
 */
public enum ChooseWay {
    /*无需选择  但可以点击跳转*/
    NOT_CHECK,
    /*单选*/
    SINGLE_CHOOSE,
    /*多选*/
    MORE_CHOOSE
}
