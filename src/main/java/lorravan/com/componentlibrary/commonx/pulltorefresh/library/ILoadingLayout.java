/*
 * Setters for a pull-to-refresh loading view: the last-updated label, the loading drawable, the
 * text for the pull, release and refreshing states, and the text typeface.
 */
package lorravan.com.componentlibrary.commonx.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    public void setLastUpdatedLabel( CharSequence label );

    public void setLoadingDrawable( Drawable drawable );

    public void setPullLabel( CharSequence pullLabel );


    public void setReleaseLabel( CharSequence releaseLabel );

    public void setRefreshingLabel( CharSequence refreshingLabel );

    public void setTextTypeface( Typeface tf );

}
