/*
 * Waits for a touch event from the inspector controller. It removes itself so it fires once, then
 * posts InspectorDelayedRunnable so the guide shows on a later handler turn. When the guide is
 * disposed, it returns before removing itself and stays registered.
 */
package yo.activity.guide;

import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class InspectorReadyListener implements EventListener {
	final GuideManager.InspectorTutorialGuide inspector;
	
	InspectorReadyListener(GuideManager.InspectorTutorialGuide inspector) {
		this.inspector = inspector;
	}
    @Override
    public void onEvent(Event event) {
        if(inspector.isDisposed()) return;
        InspectorTouchController c = inspector.getActivity().getWeatherController().getInspectorController();
        c.touchDispatcher.removeListener(this);
        App.getInstance().getHandler().post(new InspectorDelayedRunnable(this));
    }
}
