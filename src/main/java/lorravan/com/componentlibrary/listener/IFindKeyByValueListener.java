package lorravan.com.componentlibrary.listener;

import android.view.View;

/**
 * Gives the text to show for a stored value of a form field (for example a dictionary name for
 * its value).
 */
public interface IFindKeyByValueListener {

    String findKeyByValueListener(View view, String key, String value);
}
