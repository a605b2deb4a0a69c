/*
 * Hides the control at the end of an alpha animation only when the alpha is exactly zero.
 */
package app.ui.control;

import app.animation.AnimatorListener;
import lib.core.animation.Animator;

/**
 * Hides a control once its alpha animation has faded it out completely.
 */
class AlphaAnimatorListener extends AnimatorListener {

	final Control control;

	AlphaAnimatorListener(Control control) {
		this.control = control;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// The comparison is exact: a fade stopped at 0.2 leaves the control visible.
		if (control.getAlpha() == 0) {
			control.setVisible(false);
		}
	}

}
