/*
 * Base class for client screens that adds a way to close with a slide animation instead of the
 * platform's default transition.
 */
package lorravan.com.componentlibrary.client;

import lorravan.com.componentlibrary.R;

/**
 * 客户端界面的基类：在组件的 RootActivity 上加带返回动画的关闭
 */
public class RootActivity extends com.welbefen.kit.ui.RootActivity {

    /**
     * 关闭当前界面，上一界面从左侧滑入
     */
    public void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
