/*
 * Passes the end of a slide-in on to the helper's end events; it reads no helper state, so every
 * slide end is signalled.
 */
package app.ui.animation;

import android.view.animation.Animation;

class SlideEndListener implements Animation.AnimationListener {
   final AnimationHelper helper;
   SlideEndListener(AnimationHelper helper) {
      this.helper = helper;
   }

   @Override
   public void onAnimationStart(Animation anim) {
   }

   @Override
   public void onAnimationRepeat(Animation anim) {
   }

   @Override
   public void onAnimationEnd(Animation anim) {
      helper.endEvents.dispatch(null);
   }
  }
