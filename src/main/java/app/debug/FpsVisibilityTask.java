package app.debug;

/**
 * The values 0 and 4 are View.VISIBLE and View.INVISIBLE; the view keeps its layout space.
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
        this.owner.fpsTextView.setVisibility(this.visible ? 0 : 4);
	}
}
