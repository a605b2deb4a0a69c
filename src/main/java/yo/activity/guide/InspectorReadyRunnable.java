/*
 * Posted by InspectorTutorialGuide.onLaunch. Unless the guide is disposed, it adds the guide's
 * readyListener to the inspector controller's touch dispatcher before starting that controller, so
 * an event dispatched during start is caught.
 */
package yo.activity.guide;

class InspectorReadyRunnable implements Runnable {
	final GuideManager.InspectorTutorialGuide inspector;
	
	InspectorReadyRunnable(GuideManager.InspectorTutorialGuide inspector) {
		this.inspector = inspector;
	}
	
	@Override
	public void run() {
		if(inspector.isDisposed()) return;
		InspectorTouchController c = inspector.getActivity().getWeatherController().getInspectorController();
		c.touchDispatcher.addListener(inspector.readyListener);
		c.start();
	}
}
