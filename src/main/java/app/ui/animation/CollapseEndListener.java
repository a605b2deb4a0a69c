/*
 * Finishes a height collapse: once the animator ends, it hides the view, puts back the height
 * captured before the collapse, and signals the helper's end event.
 */
package app.ui.animation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

class CollapseEndListener implements Animator.AnimatorListener {
    final AnimationHelper helper;
    final View view;
    /**
     * Layout height the view had before the animator drove it down to zero.
     */
    final int height;
    CollapseEndListener(AnimationHelper helper, View view, int height) {
      this.helper = helper;
      this.view = view;
      this.height = height;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
      // The view is set to GONE before the full height is restored, so it takes no layout space at
      // that height.
      view.setVisibility(View.GONE);
      // restore the original height so the view can be shown again later
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.height = height;
      view.setLayoutParams(layoutParams);
      helper.endEvents.dispatch(null);
    }
  }
