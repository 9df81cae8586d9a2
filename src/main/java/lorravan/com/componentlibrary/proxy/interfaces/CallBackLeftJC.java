/*
 * Reports which report group was chosen, as an enum value.
 */
package lorravan.com.componentlibrary.proxy.interfaces;

import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;

/**
 * @description: 选择分组报表回调
 */
public interface CallBackLeftJC {
    void onClickLeft(ApplicationAllEnum applicationAllEnum);
}
