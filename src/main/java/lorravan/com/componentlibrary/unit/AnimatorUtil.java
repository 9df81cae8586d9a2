/*
 * Fades a view out to GONE or back in to VISIBLE with 300 ms alpha animations, keeping one
 * animator per direction. Each call cancels the opposite running fade first, and a fade already
 * running in the requested direction is left alone instead of restarted.
 */
package lorravan.com.componentlibrary.unit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimatorUtil {
    private ObjectAnimator mAnimatorSetHide;
    private ObjectAnimator mAnimatorSetBack;

    public synchronized void animateHide(final View view) {
        // Android's cancel also fires the fade-in's end listener, which leaves the view VISIBLE
        // before hiding starts.
        if (mAnimatorSetBack != null && mAnimatorSetBack.isRunning()) {
            mAnimatorSetBack.cancel();
        }

        // A fresh animator always starts from alpha 1, whatever the view's current alpha.
        if (mAnimatorSetHide == null || !mAnimatorSetHide.isRunning()) {
            mAnimatorSetHide = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            mAnimatorSetHide.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimatorSetHide.setDuration(300);
            mAnimatorSetHide.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // GONE is applied only at the end, so the view keeps its layout space while
                    // fading.
                    view.setVisibility(View.GONE);
                }
            });
            mAnimatorSetHide.start();
        }
    }

    public synchronized void animateBack(final View view) {
        if (mAnimatorSetHide != null && mAnimatorSetHide.isRunning()) {
            mAnimatorSetHide.cancel();
        }

        if (mAnimatorSetBack == null || !mAnimatorSetBack.isRunning()) {
            mAnimatorSetBack = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            mAnimatorSetBack.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimatorSetBack.setDuration(300);
            mAnimatorSetBack.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            // Set before starting, because a GONE view would not show the fade-in; this also
            // overrides the GONE applied when a cancelled fade-out ends.
            view.setVisibility(View.VISIBLE);
            mAnimatorSetBack.start();
        }
    }
}
