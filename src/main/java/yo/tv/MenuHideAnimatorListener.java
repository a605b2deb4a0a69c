/*
 * Finishes the menu fade-out: when the animation ends it sets the menu GONE and clears
 * menuAnimating, which updateMenuVisibility set when it started the hide.
 */
package yo.tv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

class MenuHideAnimatorListener extends AnimatorListenerAdapter {
  final NavigationFragment fragment;
  final ViewPropertyAnimator animator;

  MenuHideAnimatorListener(NavigationFragment fragment, ViewPropertyAnimator animator) {
    this.fragment = fragment;
    this.animator = animator;
  }


  @Override public void onAnimationEnd(Animator animator) {
    // A ViewPropertyAnimator keeps its listener for later animations, so it is detached first;
    // otherwise a later fade-in would also end with GONE.
    this.animator.setListener(null);
    this.fragment.menuView.setVisibility(View.GONE);
    this.fragment.menuAnimating = false;
  }
}
