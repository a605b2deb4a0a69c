/*
 * Re-runs the overlay's updateVisibility unless stop has set stopped, so refreshes queued before
 * stop are dropped.
 */
package app.debug;

class FpsRefreshTask implements Runnable {
	final FpsEventListener owner;

	FpsRefreshTask (FpsEventListener owner) { super();
		this.owner = owner;
	}

	@Override
	public void run () {
		if (this.owner.owner.stopped) {
			return;
		}
		this.owner.owner.updateVisibility();
	}
}
