package app.animation;

import lib.core.animation.Animator;

/**
 * Listener of the property animators that move controls.
 */
public abstract class AnimatorListener extends Animator.AnimatorListener {
}
