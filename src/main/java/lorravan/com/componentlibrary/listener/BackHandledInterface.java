/*
 * Receives the fragment that should be recorded as the currently selected one.
 */
package lorravan.com.componentlibrary.listener;

import lorravan.com.componentlibrary.fragment.BaseFragment;

public interface BackHandledInterface {

    public void setSelectedFragment(BaseFragment selectedFragment);

}
