/*
 * Event listener that asks the inspector touch controller to recompute its layout whenever the
 * event it is registered for fires.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class GuideStartListener implements EventListener {
	final InspectorTouchController guide;
	
	GuideStartListener(InspectorTouchController guide) {
		this.guide = guide;
	}
	
	@Override
	public void onEvent(Event event) {
		guide.updateLayout();
	}
}
