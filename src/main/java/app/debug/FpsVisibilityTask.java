package app.debug;

import android.view.View;

/**
 * Hidden means View.INVISIBLE, not GONE, so the view keeps its layout space.
 */
class FpsVisibilityTask implements Runnable {
	final FpsOverlay owner;
	final boolean visible;

	FpsVisibilityTask (FpsOverlay owner, boolean visible) { super();
		this.owner = owner;
		this.visible = visible;
	}

	@Override
	public void run () {
        this.owner.fpsTextView.setVisibility(this.visible ? View.VISIBLE : View.INVISIBLE);
	}
}
