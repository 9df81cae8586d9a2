/*
 * Callback invoked with the child fragment when a child entry is clicked.
 */
package lorravan.com.componentlibrary.listener;

import lorravan.com.componentlibrary.fragment.BaseFragment;

public interface AddressListener {
    /**
     * 点击了孩子
     */
    public void onClickChild(BaseFragment fragment);

}
