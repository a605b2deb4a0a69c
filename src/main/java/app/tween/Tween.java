/*
 * Wraps a float property animator so callers deal only in values, a duration and finish listeners.
 * The constructor builds the animator and hooks one inner listener to it. That listener tracks
 * whether the current run was cancelled and, when a run ends normally, hands a TweenEvent to every
 * tween listener. to() sets values but does not start.
 */
package app.tween;

import java.util.ArrayList;

import lib.core.animation.Animator;
import lib.core.animation.PropertyAnimator;

/**
 * Moves one float property of a display object to the values given, over a duration, stepping
 * with the thread's timer; listeners hear of it when the last value is reached.
 */
public class Tween {

	private final PropertyAnimator myAnimator;
	private final ArrayList<TweenListener> myListeners = new ArrayList<TweenListener>();

	/**
	 * A start clears the cancel flag, so each run is judged on its own, and an end that follows a
	 * cancel tells no listener.
	 */
	private final Animator.AnimatorListener onAnimator = new Animator.AnimatorListener() {
		private boolean myCancelled;

		@Override
		public void onAnimationStart(Animator animator) {
			myCancelled = false;
		}

		@Override
		public void onAnimationCancel(Animator animator) {
			myCancelled = true;
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			if (myCancelled) {
				return;
			}
			TweenEvent e = new TweenEvent(Tween.this);
			// Iterates over a copy, so a listener may add or remove listeners while being told
			// without disturbing this loop.
			for (TweenListener l : new ArrayList<TweenListener>(myListeners)) {
				l.onFinish(e);
			}
		}
	};

	private Tween(Object target, String property) {
		// The animator starts without values; setValues or to() must give them before start().
		myAnimator = PropertyAnimator.ofFloat(target, property);
		myAnimator.addListener(onAnimator);
	}

	public static Tween create(Object target, String property) {
		return new Tween(target, property);
	}

	public static Tween to(Object target, String property, float[] values) {
		Tween t = new Tween(target, property);
		t.setValues(values);
		return t;
	}

	public void setValues(float... values) {
		myAnimator.setValues(values);
	}

	public void setDuration(long ms) {
		myAnimator.setDuration(ms);
	}

	public void addListener(TweenListener listener) {
		myListeners.add(listener);
	}

	/**
	 * Makes the listener the only one.
	 */
	public void setListener(TweenListener listener) {
		myListeners.clear();
		myListeners.add(listener);
	}

	public void start() {
		myAnimator.start();
	}

	public void cancel() {
		myAnimator.cancel();
	}

	public boolean isRunning() {
		return myAnimator.isRunning();
	}

}
