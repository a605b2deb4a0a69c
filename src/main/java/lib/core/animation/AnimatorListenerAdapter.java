/*
 * Makes subclasses implement onTimeChanged while the other callbacks stay empty.
 */
package lib.core.animation;

/**
 * Animator listener that only follows the steps of the animation.
 */
public abstract class AnimatorListenerAdapter extends Animator.AnimatorListener {

	@Override
	public abstract void onTimeChanged(Animator animator);

}
