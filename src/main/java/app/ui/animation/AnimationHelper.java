package app.ui.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.lang.ref.WeakReference;

import app.runtime.event.Signal;
import app2.AnimIds;

/** Plays and chains view animations, signalling their start and end through events. */
public class AnimationHelper {
	/** State var to control looping animations.
	 * Set to true when an animation is started and to false by stop(). */
	boolean animating;
	/** The view to animate. */
	private WeakReference<View> viewRef;
	/** Event signaled when an animation starts, can be used to chain another animation. **/
	public Signal startEvents = new Signal();
	/** Event signaled when an animation ends, can be used to chain another animation. */
	public Signal endEvents = new Signal();
	/**
	 * Constructor.
	 * @param view the view to animate
	 */
	public AnimationHelper(View view) {
		// Held weakly so a pending animation does not keep a detached view alive; callers must
		// expect get() to return null.
		this.viewRef = new WeakReference<>(view);
	}

	private void log(String format, Object... args) {
	}

	/**
	 * Simple scroll reveal of a view.
	 */
   private void slideIn(View targetView) {
      // Must run after layout; before that the height is 0 and the slide has no distance.
      final int height = targetView.getHeight();
      // Moves from one full height above the resting place down to it, e.g. a 120px view starts at
      // y offset -120.
      TranslateAnimation slideAnimation = new TranslateAnimation(0, 0, -height, 0);
      slideAnimation.setDuration(300);
      slideAnimation.setAnimationListener(new SlideEndListener(AnimationHelper.this));
      targetView.startAnimation(slideAnimation);
   }

   /**
    * Fade in a view.
    */
	public void fadeIn() {
	   // Unlike pulse(), there is no null check, so calling this after the view was collected
	   // throws.
	   View targetView = viewRef.get();
      Animation animFade = AnimationUtils.loadAnimation(targetView.getContext(), AnimIds.fade_in);
      animFade.setDuration(200);
      animFade.setInterpolator(new LinearInterpolator());
      animFade.setAnimationListener(new FadeInListener(this, targetView));
      // Invisible before start so the view does not flash at full opacity before the first frame.
      targetView.setVisibility(View.INVISIBLE);
      // Must be true before starting, because FadeInListener ignores the start otherwise.
      animating = true;
      targetView.startAnimation(animFade);

   }

   /**
	 * Repeatedly grows and shrinks the view until stop() is called, by chaining the scale up and scale down animations.
	 */
  public void pulse() {
	 View targetView = viewRef.get();
	 if (targetView == null) return; //view was garbage collected
	 // Prevents a second loop from stacking onto a running one.
	 if (animating) return; //already animating
	 Context ctx = targetView.getContext();
	 Animation animScaleUp = AnimationUtils.loadAnimation(ctx, AnimIds.scale_up);
	 animScaleUp.setInterpolator(new AccelerateInterpolator());
	 Animation animScaleDown = AnimationUtils.loadAnimation(ctx, AnimIds.scale_down);
	 animScaleDown.setInterpolator(new DecelerateInterpolator());

	 animScaleUp.setAnimationListener( //binding the scale down animation to the end of the scale up animation
			 new ScaleDownListener(this, targetView, animScaleDown));
	 animScaleDown.setAnimationListener( //binding the scale up animation to the end of the scale down animation
			 new ScaleUpListener(this, targetView, animScaleUp));

   // setAnimation plus start, not startAnimation, matching how the listeners restart each half.
   targetView.setAnimation(animScaleUp);
   animating = true;
   animScaleUp.start();

	}
  /**
   * Clearing the flag stops a pulse at the end of its current scale-down, not immediately.
   */
  public void stop() {
	  log("stop");
    animating = false;
	  // Only this field is cancelled; collapse() never assigns it, so a running collapse still
	  // completes.
	  if (collapseAnimator != null) {
	  	collapseAnimator.cancel();
	  	collapseAnimator = null;
	  }
  }

  /**
   * Fades in this helper's view with a separate helper while sliding the given view, so the fade's
   * animating flag and end events stay apart from this one's.
   */
  public void showWithSlide(View targetView) {
      AnimationHelper slideHelper = new AnimationHelper(viewRef.get());
      // Only the fade's start is forwarded; this helper's end event comes from the slide.
      slideHelper.startEvents.add(new ForwardEventListener(this)); //forward the fade-in start to this helper's start events
      slideHelper.fadeIn();
      slideIn(targetView);
  }

	private ValueAnimator collapseAnimator;
	public void collapse() {
		final View view = viewRef.get();
		// The height at call time is both the start value and the height restored at the end.
		final int height = view.getHeight();
		ValueAnimator animator = ValueAnimator.ofInt(height, 0);
		animator.addUpdateListener(new HeightUpdateListener(this, view));
		animator.addListener(new CollapseEndListener(this, view, height));
		animator.setDuration(200);
		animator.start();
	}

	public void fadeOut() {
		View targetView = viewRef.get();
		Animation animFade = AnimationUtils.loadAnimation(targetView.getContext(), AnimIds.fade_out);
		animFade.setDuration(200);
		animFade.setInterpolator(new LinearInterpolator());
		animFade.setAnimationListener(new FadeOutListener(this, targetView));
		// Must be set before starting, because FadeOutListener skips hiding when the flag is
		// false.
		animating = true;
		targetView.startAnimation(animFade);
	}

	/**
	 * Static, so callers need no helper; it sends no events and the stop flag does not apply.
	 */
	public static void fadeOutAndHide(View targetView) {
		Animation animFade = AnimationUtils.loadAnimation(targetView.getContext(), AnimIds.fade_out);
		animFade.setDuration(500);
		animFade.setInterpolator(new LinearInterpolator());
		animFade.setAnimationListener(new HideOnFadeOutListener(targetView));
		targetView.startAnimation(animFade);
	}
}
