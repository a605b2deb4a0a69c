/*
 * When a tooltip alpha tween ends, hides the tooltip if alpha reached zero, then removes it
 * through finish.
 */
package app.ui.control;

import app.tween.TweenEvent;
import app.tween.TweenListener;

class FadeOutListener extends TweenListener {
	final Tooltip owner;

	FadeOutListener(Tooltip owner) {
		this.owner = owner;
	}

	@Override
	public void onFinish(TweenEvent event) {
		owner.setVisible(owner.getAlpha() != 0);
		if (!owner.isVisible())
			owner.finish();
	}
}
