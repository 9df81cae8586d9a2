package lorravan.com.componentlibrary.form.listener;

import android.view.View;

/**
 * 意见等单元格的点击回调
 */
public interface YiJianOnclickLisener extends View.OnClickListener {
}
