/*
 * Callback receiving a combo view along with its chosen text, value and id.
 */
package lorravan.com.componentlibrary.commonx.base.view.combo;

import android.view.View;

public interface IValueChagedEvent {
	    public void ValueChanged(View v, String s, String value, String id);
}
