/*
 * Reports scroll direction for a ScrollView and its layout.
 */
package lorravan.com.componentlibrary.proxy.interfaces;

import android.view.View;
import android.widget.ScrollView;

public interface CallBackCenterOnScroll {
    void onScroll(ScrollView scrollView, View laytout, int upOrDown);
}
