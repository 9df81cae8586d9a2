/*
 * Static helper that runs a Runnable on the view's next animation frame.
 */
package lorravan.com.componentlibrary.widget;

import android.view.View;

public class SDK16 {
	public static void postOnAnimation(View v , Runnable run){
	    v.postOnAnimation(run);
	}
}
