/*
 * Event listener that asks the inspector touch controller to refresh its visibility whenever its
 * event fires.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class GuideRefreshListener implements EventListener {
	final InspectorTouchController guide;
	
	GuideRefreshListener(InspectorTouchController guide) {
		this.guide = guide;
	}
	
	@Override
	public void onEvent(Event event) {
		guide.updateVisibility();
	}
}
