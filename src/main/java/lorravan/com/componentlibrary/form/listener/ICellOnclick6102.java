package lorravan.com.componentlibrary.form.listener;

import android.view.View;

/**
 * 表单单元格点击回调：onClick(View) 接收弹窗按钮点击，onClick(View, T) 接收单元格点击及其数据
 */
public interface ICellOnclick6102 extends View.OnClickListener {

    <T> void onClick(View v, T t);
}
