/*
 * Passes the tapped SelectPoisition7001 control itself to the receiver.
 */
package lorravan.com.componentlibrary.form.listener;

import lorravan.com.componentlibrary.form.SelectPoisition7001;

/**
 * 7001 位置控件的定位按钮点击回调
 */
public interface PositionOnclickListener {

    void onClick(SelectPoisition7001 mSelectPoisition);
}
