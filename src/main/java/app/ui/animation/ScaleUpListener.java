/*
 * Other half of the pulse loop: when the scale-down ends, it either restarts the scale-up it holds
 * or, if the helper was stopped, ends the loop.
 */
package app.ui.animation;

import android.view.View;
import android.view.animation.Animation;

class ScaleUpListener implements Animation.AnimationListener {
   final AnimationHelper helper;
   final View view;
   final Animation animation;
   ScaleUpListener(AnimationHelper helper, View view, Animation animation) {
     this.helper = helper;
     this.view = view;
     this.animation = animation;
   }

   @Override
   public void onAnimationRepeat(Animation anim) {
   }

   @Override
   public void onAnimationStart(Animation anim) {
   }

   @Override
   public void onAnimationEnd(Animation anim) {
      // stop() takes effect only here, after a full grow-and-shrink cycle, and the end event is
      // sent once with nothing restarted.
      if (!helper.animating) {
         helper.endEvents.dispatch(null);
      } else {
         // keep pulsing until stopped
         view.setAnimation(animation);
         animation.start();
      }
   }
  }
