/*
 * Listener for a helper's fade-out that hides the view when the fade finishes and then signals the
 * helper's end event.
 */
package app.ui.animation;

import android.view.View;
import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {
   final AnimationHelper helper;
   final View view;
   FadeOutListener(AnimationHelper helper, View view) {
      this.helper = helper;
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
      // If the helper was stopped during the fade, the view stays visible and no end event is
      // sent.
      if (!helper.animating) {
         return;
      }
      view.setVisibility(View.INVISIBLE);
      helper.endEvents.dispatch(null);
   }
  }
