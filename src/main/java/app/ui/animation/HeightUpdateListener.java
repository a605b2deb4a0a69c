/*
 * Drives a collapse frame by frame by writing each animated value into the view's layout height.
 */
package app.ui.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final AnimationHelper helper;
    final View view;
    HeightUpdateListener(AnimationHelper helper, View view) {
      this.helper = helper;
      this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
      // The collapse animator is built with ValueAnimator.ofInt, so the boxed value is an Integer.
      int val = (Integer) valueAnimator.getAnimatedValue();
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.height = val;
      // Reapplying the params requests a new layout, so the new height takes effect.
      view.setLayoutParams(layoutParams);
    }
  }
