/*
 * One half of the pulse loop: when the scale-up ends, it installs and starts the scale-down
 * animation it holds. It does not check the animating flag, so stopping is decided in
 * ScaleUpListener.
 */
package app.ui.animation;

import android.view.View;
import android.view.animation.Animation;

class ScaleDownListener implements Animation.AnimationListener {
   final AnimationHelper helper;
   final View view;
   final Animation animation;
   ScaleDownListener(AnimationHelper helper, View view, Animation animation) {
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
      view.setAnimation(animation);
      animation.start();
   }
  }
