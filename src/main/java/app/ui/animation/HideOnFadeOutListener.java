/*
 * Hides a view with GONE once its fade-out ends; no helper is involved, so no flag is checked and
 * no events are sent.
 */
package app.ui.animation;

import android.view.View;
import android.view.animation.Animation;

final class HideOnFadeOutListener implements Animation.AnimationListener {
   final View view;
   HideOnFadeOutListener(View view) {
      this.view = view;
   }

   @Override
   public void onAnimationRepeat(Animation anim) {
   }

   @Override
   public void onAnimationStart(Animation anim) {
   }

   @Override
   public void onAnimationEnd(Animation anim) {
      view.setVisibility(View.GONE);
   }
  }
