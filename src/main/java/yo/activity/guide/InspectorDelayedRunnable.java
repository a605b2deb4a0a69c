/*
 * Runs after the inspector reports ready; shows the inspector tutorial guide unless it has
 * finished or been disposed since the post was made.
 */
package yo.activity.guide;

class InspectorDelayedRunnable implements Runnable {
	final InspectorReadyListener inspector;
	
	InspectorDelayedRunnable(InspectorReadyListener inspector) {
		this.inspector = inspector;
	}
	
	@Override
	public void run() {
		if(inspector.inspector.finished) return;
		if(inspector.inspector.isDisposed()) return;
		inspector.inspector.show();
	}
}
