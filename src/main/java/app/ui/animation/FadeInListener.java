/*
 * Listener for a helper's fade-in that reveals the view when the fade begins and passes the start
 * and end on to the helper's events.
 */
package app.ui.animation;

import android.view.View;
import android.view.animation.Animation;

class FadeInListener implements Animation.AnimationListener {
   final AnimationHelper helper;
   final View view;
   FadeInListener(AnimationHelper helper, View view) {
     this.helper = helper;
     this.view = view;
   }

   @Override
   public void onAnimationRepeat(Animation anim) {
   }

   @Override
   public void onAnimationEnd(Animation anim) {
      helper.endEvents.dispatch(null);
   }

   @Override
   public void onAnimationStart(Animation anim) {
      // If the helper was stopped before the fade begins, the view stays invisible and no start
      // event is sent, but the end event is still sent.
      if (!helper.animating) {
         return;
      }
      view.setVisibility(View.VISIBLE);
      helper.startEvents.dispatch(null);
   }
  }
