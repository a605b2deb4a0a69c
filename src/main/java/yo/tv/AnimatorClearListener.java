/*
 * Clears the zoom animator's reference to its alpha animation when that animation ends, so a later
 * animateTo does not cancel a finished animator.
 */
package yo.tv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimatorClearListener extends AnimatorListenerAdapter {
    final ZoomAnimator zoomAnimator;

    AnimatorClearListener(ZoomAnimator zoomAnimator) {
        this.zoomAnimator = zoomAnimator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        zoomAnimator.animator = null;
    }
}
