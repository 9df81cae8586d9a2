package com.welbefen.kit.mail;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFilter;

/**
 * Android's Filter hands the filtering an immutable String copy of the constraint (the address
 * completion casts it to String); Robolectric's shadow hands on the text field's Editable itself.
 */
@Implements(Filter.class)
public class StringFilterShadow extends ShadowFilter {
    @Implementation
    @Override
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        super.filter(constraint == null ? null : constraint.toString(), listener);
    }
}
