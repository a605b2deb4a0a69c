/*
 * Runs on the GL thread after DeferredCreateListener posts it. It creates, starts and subscribes
 * the guide's location button controller unless the guide is disposed.
 */
package yo.activity.guide;

class DeferredButtonCreator implements Runnable {
	final DeferredCreateListener parent;

	DeferredButtonCreator(DeferredCreateListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		if (parent.host.disposed) return;
		// An existing controller is kept silently, so repeated posts build at most one.
		if (parent.host.locationControl != null) return;
		parent.host.locationControl = parent.host.getHost().getStageHolder().debugView.getLocationButtonHost().createController();
		parent.host.locationControl.start();
		parent.host.locationControl.onAction.add(parent.host.locationButtonListener);
	}
}
