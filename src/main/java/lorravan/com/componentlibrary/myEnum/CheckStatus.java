package lorravan.com.componentlibrary.myEnum;

/**
 * 图片选择一个枚举状态
 */
public enum CheckStatus {
    //从系统选择的选中状态
    SYSTEM_CHOOSE_STATUS,
    //从已上传选择的选中状态
    LOCALHOST_CHOOSE_STATUS
}
