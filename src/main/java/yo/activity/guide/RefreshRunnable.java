/*
 * Restarts the controller held by the owning GuideRestartListener, then calls getHost() on it.
 */
package yo.activity.guide;

class RefreshRunnable implements Runnable {
	final GuideRestartListener owner;

	RefreshRunnable(GuideRestartListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.controller.restart();
		owner.controller.getHost();
	}
}
