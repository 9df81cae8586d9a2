/*
 * An ImageView that turns itself half a circle about its centre on every click, alternating
 * between 0→180 and 180→0 degrees. flipped records which way the next turn goes.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotateTriangle180 extends ImageView {

    boolean flipped = false;

    public RotateTriangle180(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAnimation(RotateTriangle180.this);
                // Toggled after the animation starts, so showAnimation sees the state before this
                // click: the first click turns 0 to 180.
                flipped = !flipped;
            }
        });
    }

    public void showAnimation(View mView) {
        // The pivot uses the view's pixel size at the time of the call.
        final float centerX = mView.getWidth() / 2.0f;
        final float centerY = mView.getHeight() / 2.0f;

        RotateAnimation rotateAnimation = null;

        if (flipped) {
            rotateAnimation = new RotateAnimation(180, 0, centerX, centerY);
        } else {
            rotateAnimation = new RotateAnimation(0, 180, centerX, centerY);
        }
        rotateAnimation.setDuration(500);
        // Keeps the final angle after the half-second animation instead of snapping back.
        rotateAnimation.setFillAfter(true);
        mView.startAnimation(rotateAnimation);
    }

}
