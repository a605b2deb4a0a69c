/*
 * Unsubscribes the guide's button listener and drops the location button controller reference. It
 * does nothing when the guide is disposed or holds no controller.
 */
package yo.activity.guide;

class ButtonControllerRemover implements Runnable {
	final InitialLocationSearchGuide owner;

	ButtonControllerRemover(InitialLocationSearchGuide owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.disposed) return;
		// Was it created before this moment?
		if (owner.locationControl != null) {
			owner.locationControl.onAction.remove(owner.locationButtonListener);
			owner.locationControl = null;
		}
	}
}
