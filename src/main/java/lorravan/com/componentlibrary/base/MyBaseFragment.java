package lorravan.com.componentlibrary.base;

/**
 * 业务页面的 Fragment 基类
 */
public abstract class MyBaseFragment extends BaseFragment {
}
