/*
 * Creates and starts the guide's location button controller and subscribes the guide's button
 * listener to it. It does nothing if the guide is disposed.
 */
package yo.activity.guide;

class ButtonControllerCreator implements Runnable {
	final InitialLocationSearchGuide owner;

	ButtonControllerCreator(InitialLocationSearchGuide owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.disposed) return;
		// Was it created before this moment?
		if (owner.locationControl != null) throw new RuntimeException("unexpected state, myButtonController != null");
		owner.locationControl = owner.getHost().getStageHolder().debugView.getLocationButtonHost().createController();
		owner.locationControl.start();
		owner.locationControl.onAction.add(owner.locationButtonListener);
	}
}
