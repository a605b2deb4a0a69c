/*
 * Base type for animations: subclasses implement start, cancel, isRunning and setDuration, and
 * fire the Listener callbacks themselves from the list kept here. AnimatorListener supplies empty
 * bodies plus onTimeChanged, which an animator delivers only if it checks for that subclass.
 */
package lib.core.animation;

import java.util.ArrayList;

/**
 * Something that changes over time once started, telling its listeners when it starts, moves on,
 * is cancelled and ends.
 */
public abstract class Animator {

	public interface Listener {
		void onAnimationStart(Animator animator);

		void onAnimationEnd(Animator animator);

		void onAnimationCancel(Animator animator);

		void onAnimationRepeat(Animator animator);
	}

	/**
	 * Listener with nothing to do by default; onTimeChanged comes with every step of the animation.
	 */
	public static abstract class AnimatorListener implements Listener {
		public void onAnimationStart(Animator animator) {
		}

		public void onAnimationEnd(Animator animator) {
		}

		public void onAnimationCancel(Animator animator) {
		}

		public void onAnimationRepeat(Animator animator) {
		}

		public void onTimeChanged(Animator animator) {
		}
	}

	/**
	 * Kept in the order added, and duplicates are allowed; removeListener takes out only the first
	 * match.
	 */
	protected final ArrayList<Listener> myListeners = new ArrayList<Listener>();

	public void addListener(Listener listener) {
		myListeners.add(listener);
	}

	public void removeListener(Listener listener) {
		myListeners.remove(listener);
	}

	public abstract void start();

	public abstract void cancel();

	public abstract boolean isRunning();

	public abstract void setDuration(long duration);

}
