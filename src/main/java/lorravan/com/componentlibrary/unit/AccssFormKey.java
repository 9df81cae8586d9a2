/*
 * Asks the listener registered on the ComponentInit singleton to find the value linked to a key
 * for a view, and returns whatever that listener answers.
 */
package lorravan.com.componentlibrary.unit;

import android.view.View;

import lorravan.com.componentlibrary.api.ComponentInit;

/**
 * 通过一个key查找另一个关联的value
 */

public class AccssFormKey {

    public static String findKeyToByValue(View view, String key, String value) {
        return ComponentInit.getInstance().getmIFindKeyByValueListener().findKeyByValueListener(view, key,value);
    }

}
